// Stand-in for the host IDE's TreeElement: a node of a built syntax tree, linked to its parent and
// siblings, with no children unless it is a composite. Offsets are set by the tree builder.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myPrev;
  TreeElement myNext;
  int myStartOffset;

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  @Override
  public int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return new TextRange(myStartOffset, myStartOffset + getTextLength());
  }

  @Override
  public @Nullable ASTNode getTreeParent() {
    return myParent;
  }

  @Override
  public @Nullable ASTNode getTreeNext() {
    return myNext;
  }

  @Override
  public @Nullable ASTNode getTreePrev() {
    return myPrev;
  }

  @Override
  public @Nullable ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public @Nullable ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    return new ASTNode[0];
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type) {
    return findChildByType(TokenSet.create(type));
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet types) {
    ASTNode[] found = getChildren(types);
    return found.length == 0 ? null : found[0];
  }

  /**
   * Sets the offsets of this subtree, which starts at the given offset, and returns its end.
   */
  public int setStartOffset(int offset) {
    myStartOffset = offset;
    return offset + getTextLength();
  }

  /**
   * Moves the nodes that start at or after from. A reparse builds a new tree, but the host's
   * incremental one keeps the elements after an edit valid at their new offsets, and callers
   * holding them from before a commit rely on that.
   */
  public void shiftOffsets(int from, int delta) {
    if (myStartOffset >= from) myStartOffset += delta;
  }
}
