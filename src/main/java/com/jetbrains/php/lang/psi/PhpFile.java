/*
 * Type of the PHP file's PSI, also a PHP element.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

public interface PhpFile extends PsiFile, PhpPsiElement {
}
