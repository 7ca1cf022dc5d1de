// Stand-in for the host IDE's StringUtil: the string helpers used here.
package com.intellij.openapi.util.text;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtil {
  private StringUtil() {
  }

  public static @NotNull String toLowerCase(@NotNull String s) {
    return s.toLowerCase(Locale.ROOT);
  }

  /**
   * The text before the first occurrence of the subString, or null when it does not occur.
   */
  public static @Nullable String substringBefore(@NotNull String text, @NotNull String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(0, i);
  }

  /**
   * The text after the first occurrence of the subString, or null when it does not occur.
   */
  public static @Nullable String substringAfter(@NotNull String text, @NotNull String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }
}
