/*
 * A static helper that cannot be instantiated; its one check answers false for every element, null
 * included.
 */
package com.jetbrains.php.lang.documentation.phpdoc;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public final class BasicPhpDocUtil {
  private BasicPhpDocUtil() {
  }

  /**
   * Attribute lists in doc comments are not parsed, so nothing is ever inside one.
   */
  public static boolean isInsidePhpDocAttributeList(@Nullable PsiElement element) {
    return false;
  }
}
