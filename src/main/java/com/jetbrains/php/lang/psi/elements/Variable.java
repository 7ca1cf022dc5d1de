/*
 * Variable element type that tells a declaring occurrence from a use.
 */
package com.jetbrains.php.lang.psi.elements;

public interface Variable extends PhpPsiElement {
  /**
   * True where the variable is declared, as a foreach's key and value are.
   */
  boolean isDeclaration();
}
