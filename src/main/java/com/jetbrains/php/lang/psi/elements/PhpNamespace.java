/*
 * Marker element type for namespaces, adding no members.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpNamespace extends PhpPsiElement {
}
