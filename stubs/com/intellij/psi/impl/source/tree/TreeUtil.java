// Stand-in for the host IDE's TreeUtil: walks over the leaves of a syntax tree in text order.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.Nullable;

public final class TreeUtil {
  private TreeUtil() {
  }

  /**
   * The first leaf of the subtree, or null when it holds none (an empty node).
   */
  public static @Nullable LeafElement findFirstLeaf(@Nullable ASTNode node) {
    return edgeLeaf(node, true);
  }

  public static @Nullable LeafElement nextLeaf(@Nullable ASTNode node) {
    return siblingLeaf(node, true);
  }

  public static @Nullable LeafElement prevLeaf(@Nullable ASTNode node) {
    return siblingLeaf(node, false);
  }

  private static @Nullable LeafElement edgeLeaf(@Nullable ASTNode node, boolean first) {
    if (node instanceof LeafElement) return (LeafElement)node;
    for (ASTNode child = node == null ? null : first ? node.getFirstChildNode() : node.getLastChildNode(); child != null;
         child = first ? child.getTreeNext() : child.getTreePrev()) {
      LeafElement leaf = edgeLeaf(child, first);
      if (leaf != null) return leaf;
    }
    return null;
  }

  private static @Nullable LeafElement siblingLeaf(@Nullable ASTNode node, boolean next) {
    for (ASTNode n = node; n != null; n = n.getTreeParent()) {
      for (ASTNode sibling = next ? n.getTreeNext() : n.getTreePrev(); sibling != null; sibling = next ? sibling.getTreeNext() : sibling.getTreePrev()) {
        LeafElement leaf = edgeLeaf(sibling, next);
        if (leaf != null) return leaf;
      }
    }
    return null;
  }
}
