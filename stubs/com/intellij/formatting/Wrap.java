// Stand-in for the host IDE's Wrap: a wrap type shared by the blocks that break together.
package com.intellij.formatting;

import com.intellij.psi.formatter.WrappingUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Wrap {
  private final WrapType myType;
  private final @Nullable Wrap myParent;

  private Wrap(@NotNull WrapType type, @Nullable Wrap parent) {
    myType = type;
    myParent = parent;
  }

  /**
   * The flag is accepted for the callers' sake; here the first block of a wrap may break too, and
   * callers that must not wrap a first item give it a NONE wrap.
   */
  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, null);
  }

  /**
   * A code style setting value (DO_NOT_WRAP, WRAP_AS_NEEDED, ...), read as WrappingUtil reads it.
   */
  public static @NotNull Wrap createWrap(int type, boolean wrapFirstElement) {
    return new Wrap(WrappingUtil.getWrapType(type), null);
  }

  /**
   * A wrap whose parent wrap, where it is on the same line, breaks first.
   */
  public static @NotNull Wrap createChildWrap(@Nullable Wrap parentWrap, @NotNull WrapType type, boolean wrapFirstElement) {
    // wrapFirstElement is ignored here as well, while the host's child wrap keeps it.
    return new Wrap(type, parentWrap);
  }

  public @NotNull WrapType getType() {
    return myType;
  }

  public @Nullable Wrap getParent() {
    return myParent;
  }
}
