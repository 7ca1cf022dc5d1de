// Stand-in for the host IDE's ObjectUtils: casts that answer null instead of failing.
package com.intellij.util;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> @Nullable T tryCast(@Nullable Object object, @NotNull Class<T> type) {
    return type.isInstance(object) ? type.cast(object) : null;
  }

  /**
   * The convertor's answer for an object of the type, null for anything else.
   */
  public static <T, V> @Nullable V doIfCast(@Nullable Object object, @NotNull Class<T> type, @NotNull Function<? super T, ? extends V> convertor) {
    return type.isInstance(object) ? convertor.apply(type.cast(object)) : null;
  }
}
