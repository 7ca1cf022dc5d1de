/*
 * Marker statement type for foreach loops, adding no members.
 */
package com.jetbrains.php.lang.psi.elements;

public interface ForeachStatement extends Statement {
}
