/*
 * Base statement type, a PHP element with no added members.
 */
package com.jetbrains.php.lang.psi.elements;

public interface Statement extends PhpPsiElement {
}
