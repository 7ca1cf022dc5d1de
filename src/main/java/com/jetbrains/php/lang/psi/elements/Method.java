/*
 * Method element type that can report a static declaration.
 */
package com.jetbrains.php.lang.psi.elements;

public interface Method extends PhpPsiElement {
  boolean isStatic();
}
