/*
 * Variable element that decides whether it is a declaration from its position in a foreach. It
 * names itself through a reference built from its own text.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.BasicPhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;

public class VariableImpl extends PhpPsiElementImpl implements Variable {
  public VariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * A foreach's key and value, which come after its "as".
   */
  @Override
  public boolean isDeclaration() {
    // With any parent other than FOREACH, the answer is false at once.
    if (!BasicPhpPsiUtil.isOfType(getParent(), PhpElementTypes.FOREACH)) return false;
    // Walks back over raw siblings, and any "as" before the variable makes it a declaration. In
    // "foreach ($b as $k => $v)", $k and $v are declarations and $b is not.
    for (PsiElement e = getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (BasicPhpPsiUtil.isOfType(e, PhpTokenTypes.kwAS)) return true;
    }
    return false;
  }

  /**
   * Names the variable as written, "$name".
   */
  @Override
  public @NotNull PsiReference getReference() {
    return this::getText;
  }
}
