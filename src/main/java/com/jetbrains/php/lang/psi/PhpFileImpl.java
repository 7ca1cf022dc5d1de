/*
 * PSI file for PHP code built from a parser definition, with the PhpPsiElement walks of its own.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileImpl extends PsiFileBase implements PhpFile {
  public PhpFileImpl(@NotNull Project project, @NotNull ParserDefinition definition) {
    super(project, definition);
  }

  /**
   * A file is the tree's root, so it has no PHP sibling.
   */
  @Override
  public @Nullable PhpPsiElement getNextPsiSibling() {
    return null;
  }

  /**
   * The file's GROUP_STATEMENT.
   */
  @Override
  public @Nullable PhpPsiElement getFirstPsiChild() {
    // firstPsi skips any leading white space, comments or plain tokens before the first PHP
    // element.
    return PhpPsiElementImpl.firstPsi(getFirstChild());
  }
}
