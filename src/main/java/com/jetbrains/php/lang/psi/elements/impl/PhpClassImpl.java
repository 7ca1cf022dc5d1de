/*
 * Class element that decides whether it is anonymous from its direct child tokens.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpClassImpl extends PhpPsiElementImpl implements PhpClass {
  public PhpClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * "new class {...}" has no name.
   */
  @Override
  public boolean isAnonymous() {
    // Only the class node's direct children are searched, not deeper nodes.
    return getNode().findChildByType(PhpTokenTypes.IDENTIFIER) == null;
  }
}
