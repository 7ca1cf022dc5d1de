/*
 * Namespace element, a plain node wrapper with nothing beyond PhpPsiElementImpl.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceImpl extends PhpPsiElementImpl implements PhpNamespace {
  public PhpNamespaceImpl(@NotNull ASTNode node) {
    super(node);
  }
}
