// Stand-in for the host IDE's BlockWithParent: a block that knows the block holding it.
package com.intellij.formatting.templateLanguages;

import org.jetbrains.annotations.Nullable;

public interface BlockWithParent {
  @Nullable BlockWithParent getParent();

  void setParent(@Nullable BlockWithParent parent);
}
