/*
 * Base PHP element type. A caller walks the PHP elements by calling getFirstPsiChild and then
 * getNextPsiSibling repeatedly.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A PHP element. Its PSI siblings and children skip white space, comments and plain tokens.
 */
public interface PhpPsiElement extends PsiElement {
  @Nullable PhpPsiElement getNextPsiSibling();

  @Nullable PhpPsiElement getFirstPsiChild();
}
