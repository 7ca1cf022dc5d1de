// Stand-in for the host IDE's ASTBlock: a block made for one tree node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.Nullable;

public interface ASTBlock extends Block {
  @Nullable ASTNode getNode();
}
