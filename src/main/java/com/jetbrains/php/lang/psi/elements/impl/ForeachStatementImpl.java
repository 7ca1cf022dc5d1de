/*
 * Foreach statement element, adding nothing to StatementImpl's node wrapper.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;

import org.jetbrains.annotations.NotNull;

public class ForeachStatementImpl extends StatementImpl implements ForeachStatement {
  public ForeachStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
