// Stand-in for the host IDE's PsiElement: the program-structure view of a tree node. Everything
// but the node is answered from the node by default, as the host's base classes do.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  PsiElement @NotNull [] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  default @NotNull Project getProject() {
    return getContainingFile().getProject();
  }

  default PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent instanceof PsiFile ? (PsiFile)parent : parent == null ? null : parent.getContainingFile();
  }

  default PsiElement getParent() {
    return psi(getNode().getTreeParent());
  }

  default PsiElement getFirstChild() {
    return psi(getNode().getFirstChildNode());
  }

  default PsiElement getNextSibling() {
    return psi(getNode().getTreeNext());
  }

  default PsiElement getPrevSibling() {
    return psi(getNode().getTreePrev());
  }

  default TextRange getTextRange() {
    return getNode().getTextRange();
  }

  default int getTextOffset() {
    return getNode().getStartOffset();
  }

  default String getText() {
    return getNode().getText();
  }

  default @Nullable PsiReference getReference() {
    return null;
  }

  private static PsiElement psi(@Nullable ASTNode node) {
    return node == null ? null : node.getPsi();
  }
}
