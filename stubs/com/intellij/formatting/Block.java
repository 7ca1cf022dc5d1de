// Stand-in for the host IDE's Block: one node of the formatting model, a text range with the
// spacing, wrap and indent rules the formatter applies to it.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Block {
  @NotNull TextRange getTextRange();

  /**
   * Empty for a leaf block, whose text the formatter never changes.
   */
  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  /**
   * The spacing between two adjacent sub-blocks; null leaves the white space as it is.
   */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);
}
