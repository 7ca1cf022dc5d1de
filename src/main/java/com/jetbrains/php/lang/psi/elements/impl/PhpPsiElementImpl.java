/*
 * Base of the PHP elements, wrapping an AST node. Both PSI walks go through firstPsi, which scans
 * forward from a starting sibling until it meets a PHP element that is not a comment.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPsiElementImpl extends ASTWrapperPsiElement implements PhpPsiElement {
  public PhpPsiElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PhpPsiElement getNextPsiSibling() {
    // The scan starts at the next raw sibling, so this element itself is never returned. Null
    // comes back when no PHP element follows.
    return firstPsi(getNextSibling());
  }

  @Override
  public @Nullable PhpPsiElement getFirstPsiChild() {
    return firstPsi(getFirstChild());
  }

  /**
   * The first PHP element from the given one on, skipping white space, comments and plain tokens.
   */
  public static @Nullable PhpPsiElement firstPsi(@Nullable PsiElement from) {
    for (PsiElement e = from; e != null; e = e.getNextSibling()) {
      // The PsiComment test skips comments that are also PhpPsiElements. A plain token fails the
      // first test and is passed over.
      if (e instanceof PhpPsiElement && !(e instanceof PsiComment)) return (PhpPsiElement)e;
    }
    return null;
  }
}
