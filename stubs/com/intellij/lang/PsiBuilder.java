// Stand-in for the host IDE's PsiBuilder: the token stream a parser reads and marks up. White space
// and comments are skipped, and they stay outside the edges of a marked node.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder {
  /**
   * Null at the end.
   */
  @Nullable IElementType getTokenType();

  @Nullable String getTokenText();

  void advanceLexer();

  boolean eof();

  /**
   * The type of the token that many steps ahead (0 is the current one), or null past the end.
   */
  @Nullable IElementType lookAhead(int steps);

  @NotNull Marker mark();

  /**
   * An empty error element here.
   */
  void error(@NotNull String message);

  /**
   * The tree, once the first marker, which covers the whole text, is done.
   */
  @NotNull ASTNode getTreeBuilt();

  interface Marker {
    /**
     * A new marker that starts where this one starts and encloses it.
     */
    @NotNull Marker precede();

    void drop();

    void done(@NotNull IElementType type);

    /**
     * Done as an error element holding what was read since the marker.
     */
    void error(@NotNull String message);
  }
}
