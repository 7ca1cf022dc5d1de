// Stand-in for the host IDE's CompositeElement: a node with children. Its PSI is set by whoever
// builds it (the parser definition's element, or the file for the root).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeElement extends TreeElement {
  private TreeElement myFirst;
  private TreeElement myLast;
  private int myLength;
  private PsiElement myPsi;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Appends a finished subtree; the text length grows by its length.
   */
  public void rawAddChild(@NotNull TreeElement child) {
    child.myParent = this;
    child.myPrev = myLast;
    if (myLast == null) {
      myFirst = child;
    }
    else {
      myLast.myNext = child;
    }
    myLast = child;
    // The offsets of the added child stay as they were until setStartOffset runs, whereas the host
    // IDE works offsets out from the node's place in the tree.
    myLength += child.getTextLength();
  }

  /**
   * Until setPsi runs, getPsi gives null in this stub; the host IDE instead creates a node's PSI
   * when it is first asked for.
   */
  public void setPsi(@NotNull PsiElement psi) {
    myPsi = psi;
  }

  @Override
  public PsiElement getPsi() {
    return myPsi;
  }

  @Override
  public @NotNull CharSequence getChars() {
    StringBuilder text = new StringBuilder(myLength);
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      text.append(child.getChars());
    }
    return text;
  }

  @Override
  public int getTextLength() {
    return myLength;
  }

  @Override
  public int setStartOffset(int offset) {
    myStartOffset = offset;
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      offset = child.setStartOffset(offset);
    }
    return offset;
  }

  @Override
  public void shiftOffsets(int from, int delta) {
    super.shiftOffsets(from, delta);
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      child.shiftOffsets(from, delta);
    }
  }

  @Override
  public @Nullable ASTNode getFirstChildNode() {
    return myFirst;
  }

  @Override
  public @Nullable ASTNode getLastChildNode() {
    return myLast;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) {
        result.add(child);
      }
    }
    return result.toArray(new ASTNode[0]);
  }
}
