/*
 * Use-list element that tells its kind from keyword tokens among its direct children.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

import org.jetbrains.annotations.NotNull;

public class PhpUseListImpl extends PhpPsiElementImpl implements PhpUseList {
  public PhpUseListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isOfConst() {
    // "use const" and "use function" lists hold their keyword as a direct child. A plain "use"
    // holds neither, so both methods return false.
    return getNode().findChildByType(PhpTokenTypes.kwCONST) != null;
  }

  @Override
  public boolean isOfFunction() {
    return getNode().findChildByType(PhpTokenTypes.kwFUNCTION) != null;
  }
}
