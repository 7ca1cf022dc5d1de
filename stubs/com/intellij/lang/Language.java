// Stand-in for the host IDE's Language: a named language that element types belong to.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  private final String myId;

  protected Language(@NotNull String id) {
    myId = id;
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
