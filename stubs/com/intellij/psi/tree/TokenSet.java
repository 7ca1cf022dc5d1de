// Stand-in for the host IDE's TokenSet: an immutable set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(Set.of());

  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  public static @NotNull TokenSet create(IElementType... types) {
    return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)));
  }

  public static @NotNull TokenSet orSet(TokenSet... sets) {
    Set<IElementType> all = new LinkedHashSet<>();
    for (TokenSet set : sets) {
      all.addAll(set.myTypes);
    }
    return new TokenSet(all);
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && myTypes.contains(type);
  }

  public IElementType @NotNull [] getTypes() {
    // This stub returns the types in the order they were added, so create(b, a) gives b first; the
    // host IDE returns them ordered by type index.
    return myTypes.toArray(new IElementType[0]);
  }
}
