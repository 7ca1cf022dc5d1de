/*
 * Gives the spacing a strategy assigns between a parent block and one child.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
interface SpacingStrategy {
  /**
   * Null means this strategy sets no spacing.
   */
  @Nullable Spacing getSpacing(@Nullable Block parent, @NotNull Block child);
}
