package com.jetbrains.php.lang.psi.elements;

/**
 * A declared type: a parameter's, a field's or a return type.
 */
public interface PhpTypeDeclaration extends PhpPsiElement {
}
