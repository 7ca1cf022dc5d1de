/*
 * Group statement element, adding nothing to StatementImpl's node wrapper.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.GroupStatement;

import org.jetbrains.annotations.NotNull;

public class GroupStatementImpl extends StatementImpl implements GroupStatement {
  public GroupStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
