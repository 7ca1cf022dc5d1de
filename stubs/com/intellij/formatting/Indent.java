// Stand-in for the host IDE's Indent: how far a block that starts a line is shifted from the
// block holding it.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Indent {
  public enum Type { NONE, NORMAL, CONTINUATION, SPACES }

  private static final Indent NONE = new Indent(Type.NONE, 0);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0);
  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0);

  private final Type myType;
  private final int mySpaces;

  private Indent(@NotNull Type type, int spaces) {
    myType = type;
    mySpaces = spaces;
  }

  public static @NotNull Indent getNoneIndent() {
    return NONE;
  }

  public static @NotNull Indent getNormalIndent() {
    return NORMAL;
  }

  public static @NotNull Indent getContinuationIndent() {
    return CONTINUATION;
  }

  public static @NotNull Indent getSpaceIndent(int spaces) {
    return new Indent(Type.SPACES, spaces);
  }

  public @NotNull Type getType() {
    return myType;
  }

  /**
   * The space count of a SPACES indent; the others take theirs from the settings.
   */
  public int getSpaces() {
    return mySpaces;
  }
}
