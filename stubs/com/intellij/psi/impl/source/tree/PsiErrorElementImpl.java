// Stand-in for the host IDE's PsiErrorElementImpl: the PSI of an error node, with its message.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends ASTWrapperPsiElement implements PsiErrorElement {
  private final String myDescription;

  public PsiErrorElementImpl(@NotNull ASTNode node, @NotNull String description) {
    super(node);
    myDescription = description;
  }

  @Override
  public @NotNull String getErrorDescription() {
    return myDescription;
  }
}
