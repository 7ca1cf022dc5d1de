/*
 * Static helpers that the formatter's blocks and utilities share: the PARAMETER set, and the test
 * for where a call's arrow starts. PhpBlock uses that test to begin a chain link at the first
 * arrow of a method reference, and PhpFormatterUtil uses it to find the arrow of a method
 * reference. A nullsafe arrow is two tree nodes here, '?' and '->', so the test must look past the
 * '?'.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;

import org.jetbrains.annotations.Nullable;

/**
 * What the formatter's rules share about parameters and call arrows.
 */
public final class PhpAlignmentProcessor {
  /**
   * The element types of one declared parameter.
   */
  public static final TokenSet PARAMETER = TokenSet.create(PhpStubElementTypes.PARAMETER);

  private PhpAlignmentProcessor() {
  }

  /**
   * True for `->`, and for the `?` that starts a nullsafe `?->`.
   */
  public static boolean isArrowOrNullsafeQuestOp(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getElementType() == PhpTokenTypes.ARROW) return true;
    // Any node other than '?' and '->' answers false here, and null has already answered false.
    if (node.getElementType() != PhpTokenTypes.opQUEST) return false;
    ASTNode next = node.getTreeNext();
    // A '?' counts only when its next sibling other than white space is '->', so a ternary '?'
    // does not count, and for "?->" the '?' is the node taken as the start of the arrow.
    while (next != null && next.getElementType() == TokenType.WHITE_SPACE) {
      next = next.getTreeNext();
    }
    return next != null && next.getElementType() == PhpTokenTypes.ARROW;
  }
}
