package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiComment;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/**
 * A doc comment: a composite comment holding its asterisks, tags, HTML tags and text.
 */
public interface PhpDocComment extends PsiComment, PhpPsiElement {
}
