// Stand-in for the host IDE's ILazyParseableElementType: a token whose text is parsed into a subtree
// of its own, as a doc comment is. Here the tree builder parses it at once and puts the subtree where
// the token would be.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ILazyParseableElementType extends IElementType {
  protected ILazyParseableElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  /**
   * A subtree whose root has this type and whose text is the given token text.
   */
  public abstract @NotNull ASTNode parseContents(@NotNull CharSequence text);
}
