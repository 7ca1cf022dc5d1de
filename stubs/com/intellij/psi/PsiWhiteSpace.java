// Stand-in for the host IDE's PsiWhiteSpace: a white space leaf.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
