/*
 * Array-creation element, a plain node wrapper on PhpPsiElementImpl with no behaviour of its own.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;

import org.jetbrains.annotations.NotNull;

public class ArrayCreationExpressionImpl extends PhpPsiElementImpl implements ArrayCreationExpression {
  public ArrayCreationExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }
}
