// Stand-in for the host IDE's LeafElement: a token of the syntax tree, holding its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public abstract class LeafElement extends TreeElement {
  private final CharSequence myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  public @NotNull CharSequence getChars() {
    return myText;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }
}
