/*
 * Groups the children of one method reference, from its arrow to the end, into a single block that
 * PhpBlock places among its own sub-blocks. PhpBlock creates the chain with the link's wrap and
 * feeds it each child through add. Spacing between the link's children is answered by the owner,
 * so it follows the same rules as spacing outside the link. The range comes from the first and
 * last children, and PhpBlock always adds the arrow's block in the same step that creates the
 * chain, so the list is never empty when the range is asked for.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One link `->name(args)` of a method-call chain: the arrow (or `?->`), the name, the parentheses
 * and the arguments of one METHOD_REFERENCE, grouped so the link wraps and is indented as a whole.
 * Spacing inside it is the method reference's.
 */
public class PhpChainBlock implements Block, BlockWithParent {
  private final PhpBlock myOwner;
  private final Wrap myWrap;
  private final List<Block> mySubBlocks = new ArrayList<>();
  private BlockWithParent myParent;

  PhpChainBlock(@NotNull PhpBlock owner, @Nullable Wrap wrap) {
    myOwner = owner;
    myWrap = wrap;
    // The owner is the parent until setParent replaces it.
    myParent = owner;
  }

  void add(@NotNull PhpBlock block) {
    // The chain becomes the block's parent, so when that block builds its own sub-blocks it takes
    // the chain's wrap as the preferred wrap.
    block.setParent(this);
    mySubBlocks.add(block);
  }

  @Override
  public @NotNull TextRange getTextRange() {
    // Spans from the start of the first added block to the end of the last; for "$a->b(1)" at
    // offset 0 the link covers offsets 2 to 8.
    return new TextRange(mySubBlocks.get(0).getTextRange().getStartOffset(),
                         mySubBlocks.get(mySubBlocks.size() - 1).getTextRange().getEndOffset());
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    // A read-only view, so only add can change the link's children.
    return Collections.unmodifiableList(mySubBlocks);
  }

  @Override
  public @Nullable Wrap getWrap() {
    return myWrap;
  }

  /**
   * A link that starts a line is a continuation of the call before it.
   */
  @Override
  public @NotNull Indent getIndent() {
    return Indent.getContinuationIndent();
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // The chain adds no spacing rule of its own: the method reference's block answers, through its
    // processor, as if these were its own children.
    return myOwner.getSpacing(child1, child2);
  }

  @Override
  public @Nullable BlockWithParent getParent() {
    return myParent;
  }

  @Override
  public void setParent(@Nullable BlockWithParent parent) {
    myParent = parent;
  }
}
