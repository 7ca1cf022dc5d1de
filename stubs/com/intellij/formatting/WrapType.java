// Stand-in for the host IDE's WrapType: when a wrap breaks the line before its blocks.
package com.intellij.formatting;

public enum WrapType {
  NONE,
  /** Breaks before a block that would pass the right margin. */
  NORMAL,
  ALWAYS,
  /** Breaks before every block of the wrap once one of them would pass the right margin. */
  CHOP_DOWN_IF_LONG
}
