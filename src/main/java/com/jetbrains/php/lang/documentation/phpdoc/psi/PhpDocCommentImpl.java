/*
 * The PSI element of a doc comment node. As a PsiComment it must report a token type, and it
 * reports the node's own element type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

import org.jetbrains.annotations.NotNull;

public class PhpDocCommentImpl extends PhpPsiElementImpl implements PhpDocComment {
  public PhpDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return getNode().getElementType();
  }
}
