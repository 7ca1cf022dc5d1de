// Stand-in for the host IDE's WrappingUtil: reads a wrap setting value as a wrap type.
package com.intellij.psi.formatter;

import com.intellij.formatting.WrapType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public final class WrappingUtil {
  private WrappingUtil() {
  }

  /**
   * The on-every-item bit wins over the others, so 5 (as needed, every item) and 6 (always, every
   * item) both chop down.
   */
  public static @NotNull WrapType getWrapType(int setting) {
    if ((setting & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0) return WrapType.CHOP_DOWN_IF_LONG;
    // A setting of 3 gives ALWAYS in this stub; the host chops down for every value other than 0,
    // 1 and 2.
    if ((setting & CommonCodeStyleSettings.WRAP_ALWAYS) != 0) return WrapType.ALWAYS;
    if ((setting & CommonCodeStyleSettings.WRAP_AS_NEEDED) != 0) return WrapType.NORMAL;
    return WrapType.NONE;
  }
}
