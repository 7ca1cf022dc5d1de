// Stand-in for the host IDE's DataKey: a typed key for a value of a DataContext.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public final class DataKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  /**
   * Makes a new key on every call; the host's create returns one shared key for each name.
   */
  public static <T> @NotNull DataKey<T> create(@NotNull String name) {
    return new DataKey<>(name);
  }

  public @NotNull String getName() {
    return myName;
  }
}
