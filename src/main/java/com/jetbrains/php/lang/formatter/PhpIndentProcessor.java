/*
 * Computes the indent of one child node against its parent from the two element types, their place
 * in the tree and a few code style flags. getChildIndent runs a fixed chain of checks where the
 * first match returns, so moving a check changes which rule wins. Anything no rule claims gets a
 * continuation indent. isRParenAfterUnfinishedParamList is a separate public query on a closing
 * parenthesis.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;

import org.jetbrains.annotations.NotNull;

/**
 * The indent of each child block against its parent. It counts only where the child starts a
 * line: the host adds up the indents of the blocks that start lines on the way down to a leaf.
 */
public final class PhpIndentProcessor extends PhpFormatterUtil {
  /**
   * Closers, semicolons and alternative-syntax end keywords such as endif never add indent,
   * whatever their parent, because they line up with the construct they close.
   */
  private static final TokenSet NO_INDENT = TokenSet.orSet(ALT_SYNTAX_END_KEYWORDS,
                                                           TokenSet.create(chLBRACE, chRBRACE, chRPAREN, chRBRACKET, opSEMICOLON));
  private static final TokenSet SEPARATE_BRANCHES = TokenSet.create(ELSE, ELSE_IF, CATCH, FINALLY);

  private PhpIndentProcessor() {
  }

  static @NotNull Indent getChildIndent(@NotNull ASTNode parent, @NotNull ASTNode child, @NotNull CommonCodeStyleSettings settings) {
    IElementType parentType = parent.getElementType();
    IElementType type = child.getElementType();
    // The file and the group that holds the file's tags and statements stay at the left edge.
    if (parent.getTreeParent() == null || parent.getTreeParent().getTreeParent() == null) {
      return Indent.getNoneIndent();
    }
    if (parentType == PhpDocStubElementTypes.DOC_COMMENT) {
      // The asterisks and the end sit one space in, under the first asterisk of `/**`.
      return type == PhpDocTokenTypes.DOC_COMMENT_START ? Indent.getNoneIndent() : Indent.getSpaceIndent(1);
    }
    if (NO_INDENT.contains(type)) {
      return Indent.getNoneIndent();
    }
    if (ANY_GROUP_STATEMENT.contains(parentType)) {
      // An unbraced namespace holds its statements in a group that adds no indent.
      // A case's statements stand in a group without braces that indents them.
      if (!isBlockGroupStatement(parent) && !isCaseBlock(parent.getTreeParent().getElementType()) ||
          isUnindentedBreak(parent.getTreeParent(), type, settings)) {
        return Indent.getNoneIndent();
      }
      return Indent.getNormalIndent();
    }
    // Only children after the switch's opening brace or colon are its cases, so the switch keyword
    // and its condition fall through to the later rules.
    if (parentType == SWITCH && (isAfter(child, chLBRACE) || isAfter(child, opCOLON))) {
      return settings.INDENT_CASE_FROM_SWITCH ? Indent.getNormalIndent() : Indent.getNoneIndent();
    }
    if ((parentType == CLASS || parentType == MATCH_EXPRESSION || parentType == PROPERTY_HOOKS) && isAfter(child, chLBRACE)) {
      return Indent.getNormalIndent();
    }
    // Statements after a case's colon, or the semicolon PHP also allows there, get a normal
    // indent. A group child gets none here because its own statements are indented by the group
    // rule above, which avoids indenting twice.
    if (isCaseBlock(parentType) && (isAfter(child, opCOLON) || isAfter(child, opSEMICOLON))) {
      return ANY_GROUP_STATEMENT.contains(type) ? Indent.getNoneIndent() : Indent.getNormalIndent();
    }
    // Reached only by children not caught above, so a list's closing parenthesis stays unindented
    // while each parameter wrapped onto its own line gets a continuation indent.
    if (parentType == PARAMETER_LIST) {
      return Indent.getContinuationIndent();
    }
    // A declaration's attributes and what follows them start at its indent; a parameter's go on
    // by a continuation indent.
    ASTNode prev = getPreviousNonWhitespaceSibling(child);
    // A null prev means the child is its parent's first non-whitespace child, so it starts at the
    // parent's own indent; for example, the `if` keyword of an if statement is never shifted.
    if (prev == null || prev.getElementType() == ATTRIBUTES_LIST && parentType != PARAMETER) {
      return Indent.getNoneIndent();
    }
    if (tsARRAY_EXPRESSIONS.contains(parentType)) {
      return Indent.getNormalIndent();
    }
    // A body of a control statement without braces is indented; its braced body, its else and
    // catch branches and its keywords (`while` of do-while), and a field's hooks stay in line with it.
    if (ANY_GROUP_STATEMENT.contains(type) || SEPARATE_BRANCHES.contains(type) || tsKEYWORDS.contains(type) || type == PROPERTY_HOOKS) {
      return Indent.getNoneIndent();
    }
    if (someStatementLevel(type)) {
      return Indent.getNormalIndent();
    }
    // Fallback for everything else, such as the operands of an expression wrapped over several
    // lines.
    return Indent.getContinuationIndent();
  }

  /**
   * A `break` in a case's group sits at the case's indent when INDENT_BREAK_FROM_CASE is off.
   */
  private static boolean isUnindentedBreak(ASTNode caseNode, IElementType type, CommonCodeStyleSettings settings) {
    return type == BREAK && !settings.INDENT_BREAK_FROM_CASE && caseNode != null && isCaseBlock(caseNode.getElementType());
  }

  private static boolean isAfter(@NotNull ASTNode child, IElementType type) {
    // Scans every earlier sibling, not only the nearest one, so every child after the first
    // matching token counts as after it.
    for (ASTNode prev = child.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == type) return true;
    }
    return false;
  }

  /**
   * Whether the `)` closes a parameter list that ends with a comma, so one more parameter is still
   * to come.
   */
  public static boolean isRParenAfterUnfinishedParamList(@NotNull ASTNode rParen) {
    // Example: in `function f($a, )` the sibling before `)` is the parameter list, whose last
    // non-whitespace child is the comma, so the result is true. When the previous sibling is not a
    // parameter list, that sibling itself is tested for a comma.
    ASTNode prev = getPreviousNonWhitespaceSibling(rParen);
    if (prev != null && prev.getElementType() == PARAMETER_LIST) {
      prev = prev.getLastChildNode();
      while (prev != null && prev.getElementType() == TokenType.WHITE_SPACE) {
        prev = prev.getTreePrev();
      }
    }
    return prev != null && prev.getElementType() == opCOMMA;
  }
}
