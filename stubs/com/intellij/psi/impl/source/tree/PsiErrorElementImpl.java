// Stand-in for the host IDE's PsiErrorElementImpl: the PSI of an error node.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends ASTWrapperPsiElement implements PsiErrorElement {
  public PsiErrorElementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
