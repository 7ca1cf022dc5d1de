/*
 * Marker statement type for statement groups, adding no members.
 */
package com.jetbrains.php.lang.psi.elements;

public interface GroupStatement extends Statement {
}
