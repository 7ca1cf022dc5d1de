/*
 * Type declaration element, a node wrapper that FieldImpl looks up as a child and reads as text.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;

import org.jetbrains.annotations.NotNull;

public class PhpTypeDeclarationImpl extends PhpPsiElementImpl implements PhpTypeDeclaration {
  public PhpTypeDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
