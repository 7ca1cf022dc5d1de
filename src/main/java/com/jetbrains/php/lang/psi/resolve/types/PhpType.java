/*
 * A mutable, ordered set of type names. add ignores null and empty names and returns this for
 * chaining, and toString joins the names with "|".
 */
package com.jetbrains.php.lang.psi.resolve.types;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set of types, such as "int" or a signed type. It prints as its types joined by "|", in the
 * order they were added.
 */
public class PhpType {
  /**
   * LinkedHashSet keeps insertion order and drops duplicates, so adding int, null, int prints
   * "int|null".
   */
  private final Set<String> myTypes = new LinkedHashSet<>();

  /**
   * A null or empty type adds nothing.
   */
  public @NotNull PhpType add(@Nullable String type) {
    if (type != null && !type.isEmpty()) {
      myTypes.add(type);
    }
    return this;
  }

  public @NotNull Set<String> getTypes() {
    // The live set is returned, so a change made through it shows in this type.
    return myTypes;
  }

  @Override
  public String toString() {
    return String.join("|", myTypes);
  }
}
