/*
 * Class element type that tells named classes from anonymous ones.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpClass extends PhpPsiElement {
  boolean isAnonymous();
}
