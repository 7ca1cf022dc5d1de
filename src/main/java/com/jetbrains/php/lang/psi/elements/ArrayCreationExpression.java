/*
 * Marker type for array-creation elements, adding no members.
 */
package com.jetbrains.php.lang.psi.elements;

public interface ArrayCreationExpression extends PhpPsiElement {
}
