// Stand-in for the host IDE's DataContext: what the host knows where a key was typed.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface DataContext {
  @Nullable Object getData(@NotNull String dataId);

  @SuppressWarnings("unchecked")
  default <T> @Nullable T getData(@NotNull DataKey<T> key) {
    return (T)getData(key.getName());
  }
}
