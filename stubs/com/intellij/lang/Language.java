// Stand-in for the host IDE's Language: a named language that element types belong to.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  /**
   * The id is dropped, while the host's Language stores and registers it.
   */
  protected Language(@NotNull String id) {
  }
}
