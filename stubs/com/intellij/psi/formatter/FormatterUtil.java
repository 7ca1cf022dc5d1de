// Stand-in for the host IDE's FormatterUtil: tree questions that formatters of all languages ask.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public final class FormatterUtil {
  private FormatterUtil() {
  }

  /**
   * Whether the nearest sibling before the node, white space skipped, is of the type. Comments
   * are not skipped, so callers can ask for them.
   */
  public static boolean isPrecededBy(@Nullable ASTNode node, IElementType type) {
    ASTNode prev = node == null ? null : node.getTreePrev();
    // Only white space is passed over here, unlike the host, which also skips nodes of empty text.
    while (prev != null && prev.getElementType() == TokenType.WHITE_SPACE) {
      prev = prev.getTreePrev();
    }
    return prev != null && prev.getElementType() == type;
  }

  /**
   * A node is incomplete when the parser ended it with an error, that is when its last child, or
   * that child's last child and so on, is an error element.
   */
  public static boolean isIncomplete(@Nullable ASTNode node) {
    ASTNode last = node;
    while (last != null) {
      if (last.getElementType() == TokenType.ERROR_ELEMENT || last.getPsi() instanceof PsiErrorElement) {
        return true;
      }
      ASTNode child = last.getLastChildNode();
      while (child != null && child.getElementType() == TokenType.WHITE_SPACE) {
        child = child.getTreePrev();
      }
      last = child;
    }
    return false;
  }
}
