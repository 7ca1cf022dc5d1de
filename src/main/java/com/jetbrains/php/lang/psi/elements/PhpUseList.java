/*
 * Use-list element type that tells const and function imports apart.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpUseList extends PhpPsiElement {
  boolean isOfConst();

  boolean isOfFunction();
}
