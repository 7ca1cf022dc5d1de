/*
 * Type of a field or constant: its declared type element and a type derived from it.
 */
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Field extends PhpPsiElement {
  /**
   * The declared type, else the type of a literal default, else an empty type.
   */
  @NotNull PhpType getType();

  @Nullable PhpTypeDeclaration getTypeDeclaration();
}
