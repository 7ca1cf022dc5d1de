/*
 * The PSI element of a doc comment tag node; it adds nothing to PhpPsiElementImpl beyond the
 * PhpDocTag type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

import org.jetbrains.annotations.NotNull;

public class PhpDocTagImpl extends PhpPsiElementImpl implements PhpDocTag {
  public PhpDocTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
