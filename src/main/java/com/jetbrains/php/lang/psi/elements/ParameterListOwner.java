/*
 * An element that hands out its arguments or parameters as an ordered array.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface ParameterListOwner extends PsiElement {
  /**
   * The arguments of a call or the parameters of a declaration, in order.
   */
  PsiElement @NotNull [] getParameters();
}
