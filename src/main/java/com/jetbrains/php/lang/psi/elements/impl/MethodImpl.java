/*
 * Method element, built on the parameter-list owner so it also lists its parameters. It reads
 * modifiers from its node's children.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;

public class MethodImpl extends ParameterListOwnerImpl implements Method {
  public MethodImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isStatic() {
    // Only a static keyword directly inside the MODIFIER_LIST counts. A method without a modifier
    // list is not static.
    ASTNode modifiers = getNode().findChildByType(PhpElementTypes.MODIFIER_LIST);
    return modifiers != null && modifiers.findChildByType(PhpTokenTypes.kwSTATIC) != null;
  }
}
