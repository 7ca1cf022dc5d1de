// Stand-in for the host IDE's PsiComment: a comment, a leaf or (a doc comment) a composite.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface PsiComment extends PsiElement {
  @NotNull IElementType getTokenType();
}
