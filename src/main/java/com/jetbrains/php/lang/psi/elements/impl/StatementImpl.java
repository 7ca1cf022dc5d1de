/*
 * Base implementation for statements, extended by the foreach and group statement elements.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

public class StatementImpl extends PhpPsiElementImpl implements Statement {
  public StatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
