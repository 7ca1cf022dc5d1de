/*
 * Lists the arguments or parameters of a call, "new" or function. It finds the PARAMETER_LIST
 * child node and keeps that node's PHP element children.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.BasicPhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A call, "new" or a function: its PARAMETER_LIST holds the arguments or parameters.
 */
public class ParameterListOwnerImpl extends PhpPsiElementImpl implements ParameterListOwner {
  public ParameterListOwnerImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    ASTNode list = getNode().findChildByType(PhpElementTypes.PARAMETER_LIST);
    // Only PhpPsiElement children are kept, so commas and white space are left out and "f($a, $b)"
    // gives two entries. With no list, the shared EMPTY_ARRAY is returned.
    return list == null ? EMPTY_ARRAY : BasicPhpPsiUtil.getChildren(list.getPsi(), e -> e instanceof PhpPsiElement).toArray(EMPTY_ARRAY);
  }
}
