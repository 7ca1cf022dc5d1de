/*
 * Assignment element, which finds its target by position among its children.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssignmentExpressionImpl extends PhpPsiElementImpl implements AssignmentExpression {
  public AssignmentExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PhpPsiElement getVariable() {
    // The first PHP child is the target, because firstPsi skips white space and the plain tokens
    // before it.
    return getFirstPsiChild();
  }
}
