/*
 * Assignment element type that exposes its assigned-to side.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface AssignmentExpression extends PhpPsiElement {
  /**
   * The left side, the element assigned to.
   */
  @Nullable PhpPsiElement getVariable();
}
