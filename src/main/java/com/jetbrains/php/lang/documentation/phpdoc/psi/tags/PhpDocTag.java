package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/**
 * One tag of a doc comment, such as "@param int $a the first".
 */
public interface PhpDocTag extends PhpPsiElement {
}
