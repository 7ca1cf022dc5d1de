/*
 * Each constant holds one key character and tests whether a type string starts with "#" followed
 * by that character.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import org.jetbrains.annotations.Nullable;

/**
 * The kinds of signed types. A signed type is "#", the key's character, then what it signs, so
 * "#sFoo" is the class Foo seen as self.
 */
public enum PhpTypeSignatureKey {
  SELF_CLASS('s'),
  POLYMORPHIC_CLASS('p');

  private final char myKey;

  PhpTypeSignatureKey(char key) {
    myKey = key;
  }

  public boolean isSigned(@Nullable String type) {
    // Only the first two characters are checked. "#sFoo" and "#s" are signed for SELF_CLASS; "s",
    // "#" and "#pFoo" are not.
    return type != null && type.length() > 1 && type.charAt(0) == '#' && type.charAt(1) == myKey;
  }
}
