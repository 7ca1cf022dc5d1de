// Stand-in for the host IDE's Lexer: splits a text into tokens, one at a time.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no getTokenEnd, getState or getBufferEnd, which the host's Lexer has; a token's end is taken
 * from the next token's start.
 */
public abstract class Lexer {
  /**
   * Starts over on buffer[startOffset, endOffset) in the given state (0 is the initial one).
   */
  public abstract void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState);

  public final void start(@NotNull CharSequence buffer) {
    start(buffer, 0, buffer.length(), 0);
  }

  /**
   * Null past the end.
   */
  public abstract @Nullable IElementType getTokenType();

  public abstract int getTokenStart();

  public abstract void advance();
}
