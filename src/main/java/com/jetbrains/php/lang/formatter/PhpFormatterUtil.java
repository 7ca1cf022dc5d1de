/*
 * Static tree queries that the formatter's spacing, wrapping and indent rules ask about PHP nodes.
 * The sibling walks skip only WHITE_SPACE nodes, so a comment counts as a neighbour. The other
 * queries go down through first or last children or up through parents, which is how chains of
 * method references are followed, since each call holds its receiver as a child. The operator
 * queries are plain type tests over BINARY_OPERATORS and subsets of it.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.DependentSpacingRule;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.WrappingUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the formatter's processors share: the element and token types, readable unqualified
 * because this implements PhpElementTypes, and the questions they ask about the tree.
 */
public abstract class PhpFormatterUtil implements PhpElementTypes {
  /**
   * Holds every operator that the group tests below cover, plus the spaceship, concatenation,
   * coalesce, instanceof and opPIPE, so isBinaryOperator is wider than those groups together.
   */
  public static final TokenSet BINARY_OPERATORS = TokenSet.create(
    opAND, opOR, opLIT_AND, opLIT_OR, opLIT_XOR, opBIT_AND, opBIT_OR, opBIT_XOR, opEQUAL, opNOT_EQUAL, opIDENTICAL,
    opNOT_IDENTICAL, opLESS, opGREATER, opLESS_OR_EQUAL, opGREATER_OR_EQUAL, opSPACESHIP, opSHIFT_LEFT, opSHIFT_RIGHT,
    opPLUS, opMINUS, opMUL, opDIV, opREM, opPOW, opCONCAT, opCOALESCE, kwINSTANCEOF, opPIPE);

  /**
   * This parser gives the language constructs written like calls (isset, empty, unset) the
   * FUNCTION_CALL type, so no type is left for this set.
   */
  public static final TokenSet BUILT_IN_FUNCTIONS = TokenSet.EMPTY;

  /**
   * For the `{` after a parameter list: a line break only while the range holds none, so a `)`
   * already on a line of its own keeps the brace beside it.
   */
  public static final DependentSpacingRule LINE_BREAK_IF_NO_OTHER_LINE_BREAK =
    new DependentSpacingRule(DependentSpacingRule.Trigger.DOES_NOT_HAVE_LINE_FEEDS);

  /**
   * The keywords that may precede a member; kwVAR counts as a modifier here.
   */
  private static final TokenSet MODIFIERS = TokenSet.create(kwPUBLIC, kwPROTECTED, kwPRIVATE, kwSTATIC, kwABSTRACT, kwFINAL,
                                                            kwREADONLY, kwVAR);
  /**
   * STATEMENTS widened by GROUP_STATEMENT, so braced blocks are statement level too.
   */
  private static final TokenSet STATEMENT_LEVEL = TokenSet.orSet(STATEMENTS, TokenSet.create(GROUP_STATEMENT));
  private static final TokenSet LEFT_BRACES = TokenSet.create(chLPAREN, chLBRACKET, chLBRACE);

  public static boolean isPrecededBy(@Nullable ASTNode node, IElementType type) {
    // The single-type form is answered by the platform's FormatterUtil.
    return FormatterUtil.isPrecededBy(node, type);
  }

  public static boolean isPrecededBy(@Nullable ASTNode node, @NotNull TokenSet types) {
    ASTNode prev = node == null ? null : getPreviousNonWhitespaceSibling(node);
    return prev != null && types.contains(prev.getElementType());
  }

  public static @Nullable ASTNode getPreviousNonWhitespaceSibling(@NotNull ASTNode node) {
    // Walks siblings only, so at a first child the answer is null even when the parent has a
    // sibling before it.
    ASTNode prev = node.getTreePrev();
    while (prev != null && prev.getElementType() == TokenType.WHITE_SPACE) {
      prev = prev.getTreePrev();
    }
    return prev;
  }

  private static @Nullable ASTNode getNextNonWhitespaceSibling(@NotNull ASTNode node) {
    ASTNode next = node.getTreeNext();
    while (next != null && next.getElementType() == TokenType.WHITE_SPACE) {
      next = next.getTreeNext();
    }
    return next;
  }

  public static boolean isBinaryOperator(IElementType type) {
    return BINARY_OPERATORS.contains(type);
  }

  public static boolean isAssignmentOperator(IElementType type) {
    return tsASGN_OPS.contains(type);
  }

  /**
   * Tests an expression node's type, while isAssignmentOperator tests an operator token against
   * tsASGN_OPS.
   */
  public static boolean isAssignment(IElementType type) {
    return type == ASSIGNMENT_EXPRESSION || type == SELF_ASSIGNMENT_EXPRESSION || type == MULTIASSIGNMENT_EXPRESSION;
  }

  public static boolean isLogicalOperator(IElementType type) {
    // Both the symbol and the word forms count, and xor as well; these are all binary, so a
    // negation is not among them.
    return type == opAND || type == opOR || type == opLIT_AND || type == opLIT_OR || type == opLIT_XOR;
  }

  public static boolean isEqualityOperator(IElementType type) {
    return type == opEQUAL || type == opNOT_EQUAL || type == opIDENTICAL || type == opNOT_IDENTICAL;
  }

  public static boolean isComparisonOperator(IElementType type) {
    return type == opLESS || type == opGREATER || type == opLESS_OR_EQUAL || type == opGREATER_OR_EQUAL;
  }

  public static boolean isBitwiseOperator(IElementType type) {
    return type == opBIT_AND || type == opBIT_OR || type == opBIT_XOR;
  }

  public static boolean isAdditiveOperator(IElementType type) {
    return type == opPLUS || type == opMINUS;
  }

  public static boolean isMultiplicativeOperator(IElementType type) {
    // opPOW is grouped with the multiplicative operators here.
    return type == opMUL || type == opDIV || type == opREM || type == opPOW;
  }

  public static boolean isShiftOperator(IElementType type) {
    return type == opSHIFT_LEFT || type == opSHIFT_RIGHT;
  }

  /**
   * The signs of unary expressions that the unary operator spacing covers: `-$a`, `++$i`, `$i--`.
   */
  public static boolean isPlusMinusUnaryOperator(IElementType type) {
    // opPLUS and opMINUS are also binary tokens, and this looks at the type alone, so a caller
    // must already know that the node is in a unary expression.
    return type == opPLUS || type == opMINUS || type == opINCREMENT || type == opDECREMENT;
  }

  public static boolean isCastOperator(IElementType type) {
    return CAST_OPERATORS.contains(type);
  }

  public static boolean isModifier(IElementType type) {
    return MODIFIERS.contains(type);
  }

  public static boolean isComment(IElementType type) {
    return tsCOMMENTS.contains(type);
  }

  /**
   * A block comment right after the opening tag that starts the file, one that does not document
   * the class or function after it: a license or file header.
   */
  public static boolean isFileHeader(@Nullable PsiElement element) {
    // Only a C-style or doc comment qualifies, and only when the sibling just before it, white
    // space skipped, is the opening tag at offset 0 of the file.
    if (!(element instanceof PsiComment) || element.getNode() == null) return false;
    ASTNode node = element.getNode();
    if (node.getElementType() != C_STYLE_COMMENT && node.getElementType() != PhpDocStubElementTypes.DOC_COMMENT) return false;
    ASTNode prev = getPreviousNonWhitespaceSibling(node);
    if (prev == null || prev.getElementType() != PHP_OPENING_TAG || prev.getStartOffset() != 0) return false;
    ASTNode next = getNextNonWhitespaceSibling(node);
    return next == null || next.getElementType() != CLASS && next.getElementType() != FUNCTION;
  }

  /**
   * A braced node (a group statement or a class) whose braces and what is between them stand on
   * one line.
   */
  public static boolean isSimpleGroup(@Nullable ASTNode node) {
    ASTNode lBrace = node == null ? null : node.findChildByType(chLBRACE);
    ASTNode rBrace = node == null ? null : node.findChildByType(chRBRACE);
    if (lBrace == null || rBrace == null) return false;
    // Walks from '{' up to, but not including, '}'; a newline in any child, white space included,
    // answers false, so "{ return 1; }" is simple and "{\n}" is not.
    for (ASTNode child = lBrace; child != rBrace; child = child.getTreeNext()) {
      if (child.textContains('\n')) return false;
    }
    return true;
  }

  /**
   * A braced node with nothing but white space between its braces.
   */
  public static boolean isEmptyGroup(@Nullable ASTNode node) {
    ASTNode lBrace = node == null ? null : node.findChildByType(chLBRACE);
    if (lBrace == null) return false;
    ASTNode next = getNextNonWhitespaceSibling(lBrace);
    return next != null && next.getElementType() == chRBRACE;
  }

  public static boolean isEmptyClass(@Nullable ASTNode node) {
    return node != null && node.getElementType() == CLASS && isEmptyGroup(node);
  }

  /**
   * A braced block, as opposed to the group that holds a whole file or an unbraced namespace.
   */
  public static boolean isBlockGroupStatement(@Nullable ASTNode node) {
    // Looks only at the first child node, which must be the '{' itself.
    return node != null && ANY_GROUP_STATEMENT.contains(node.getElementType()) && node.getFirstChildNode() != null &&
           node.getFirstChildNode().getElementType() == chLBRACE;
  }

  public static boolean isCaseBlock(IElementType type) {
    return type == CASE || type == CASE_DEFAULT;
  }

  public static boolean isGlobalDeclaration(IElementType type) {
    return type == GLOBAL;
  }

  public static boolean isClassField(IElementType type) {
    return type == CLASS_FIELDS;
  }

  /**
   * The members a class body holds, each with its blank line settings.
   */
  public static boolean isClassMember(IElementType type) {
    return type == CLASS_FIELDS || type == CLASS_CONSTANTS || type == CLASS_METHOD || type == USE_LIST || type == ENUM_CASE;
  }

  /**
   * Statements and blocks, which each take a line of their own.
   */
  public static boolean someStatementLevel(IElementType type) {
    return STATEMENT_LEVEL.contains(type);
  }

  /**
   * Whether the node's parent is of one of the types; only the direct parent counts.
   */
  public static boolean isUnderParentOfType(@NotNull ASTNode node, IElementType... types) {
    // An empty list of types answers false.
    ASTNode parent = node.getTreeParent();
    if (parent == null) return false;
    for (IElementType type : types) {
      if (parent.getElementType() == type) return true;
    }
    return false;
  }

  /**
   * Whether the node, or the last child of it, of that child and so on down, is of the type.
   */
  public static boolean endsWith(@Nullable ASTNode node, IElementType type) {
    // Only the rightmost path down is searched, and the node itself counts; a matching type in any
    // other child is not found.
    for (ASTNode n = node; n != null; n = n.getLastChildNode()) {
      if (n.getElementType() == type) return true;
    }
    return false;
  }

  public static boolean startsWith(@Nullable ASTNode node, IElementType type) {
    // The same walk down the leftmost path, through first children.
    for (ASTNode n = node; n != null; n = n.getFirstChildNode()) {
      if (n.getElementType() == type) return true;
    }
    return false;
  }

  /**
   * Whether the sibling before the node, white space skipped, is `(`, `[` or `{`.
   */
  public static boolean isAfterLeftBrace(@NotNull ASTNode node) {
    return isPrecededBy(node, LEFT_BRACES);
  }

  /**
   * The `=>` of an `fn` closure whose body spans lines.
   */
  public static boolean isShortMultilineClosure(@NotNull ASTNode hashArrow) {
    ASTNode parent = hashArrow.getTreeParent();
    // Only a '=>' that is a direct child of a FUNCTION node holding the `fn` keyword qualifies.
    if (parent == null || parent.getElementType() != FUNCTION || parent.findChildByType(kwFN) == null) return false;
    ASTNode body = getNextNonWhitespaceSibling(hashArrow);
    // Any newline in the body's text counts, so a one-line body holding a multi-line string counts
    // too.
    return body != null && body.textContains('\n');
  }

  /**
   * A chain of two calls or more that is laid out on several lines: wrapped always, or with a line
   * break before one of its arrows.
   */
  public static boolean isMultilineChainedCall(@Nullable ASTNode methodRef, @NotNull CommonCodeStyleSettings settings) {
    // A method reference must hold another method reference as a child: "$a->b()" alone is no
    // chain, while "$a->b()->c()" is one.
    if (methodRef == null || methodRef.getElementType() != METHOD_REFERENCE ||
        methodRef.findChildByType(METHOD_REFERENCE) == null) {
      return false;
    }
    // With METHOD_CALL_CHAIN_WRAP set to wrap always, every chain is multi-line, whatever its
    // text.
    if (WrappingUtil.getWrapType(settings.METHOD_CALL_CHAIN_WRAP) == WrapType.ALWAYS) return true;
    // Walks from the outer call inward through each call's method reference child. In
    // "$a\n->b()->c()" the outer arrow follows the inner call directly, but the inner arrow
    // follows "\n", so the answer is true.
    for (ASTNode ref = methodRef; ref != null; ref = ref.findChildByType(METHOD_REFERENCE)) {
      ASTNode arrow = getArrowOrQuestBeforeMethodRef(ref);
      ASTNode prev = arrow == null ? null : arrow.getTreePrev();
      // For "?->" the white space is looked for before the '?', which is the node the arrow search
      // answers.
      if (prev != null && prev.getElementType() == TokenType.WHITE_SPACE && prev.textContains('\n')) return true;
    }
    return false;
  }

  /**
   * The outermost method reference of the chain the node belongs to.
   */
  public static @Nullable ASTNode getLastMethodCall(@Nullable ASTNode node) {
    // Climbs first to the nearest method reference at or above the node, then on up while the
    // parent is a method reference too; the answer is null when none encloses the node.
    ASTNode ref = node;
    while (ref != null && ref.getElementType() != METHOD_REFERENCE) {
      ref = ref.getTreeParent();
    }
    while (ref != null && ref.getTreeParent() != null && ref.getTreeParent().getElementType() == METHOD_REFERENCE) {
      ref = ref.getTreeParent();
    }
    return ref;
  }

  /**
   * The method reference that the text before the node ends with, as the call of `$a->b();` before
   * its `;`, looking into the last part of an assignment or similar.
   */
  public static @Nullable ASTNode getEndingMethodRef(@NotNull ASTNode node) {
    // Goes down through the last child of each node, white space skipped, until it reaches a
    // method reference; when the rightmost path ends at a leaf without one, the answer is null.
    ASTNode prev = getPreviousNonWhitespaceSibling(node);
    while (prev != null && prev.getElementType() != METHOD_REFERENCE) {
      ASTNode last = prev.getLastChildNode();
      while (last != null && last.getElementType() == TokenType.WHITE_SPACE) {
        last = last.getTreePrev();
      }
      prev = last;
    }
    return prev;
  }

  /**
   * The `->` of the method reference, or the `?` of its `?->`.
   */
  public static @Nullable ASTNode getArrowOrQuestBeforeMethodRef(@Nullable ASTNode methodRef) {
    if (methodRef == null) return null;
    // Answers the first child that passes the test, so for "?->" it is the '?'.
    for (ASTNode child = methodRef.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (PhpAlignmentProcessor.isArrowOrNullsafeQuestOp(child)) return child;
    }
    return null;
  }

  /**
   * Whether the arrow belongs to a call of a chain: one whose receiver is a call, or that is the
   * receiver of another.
   */
  public static boolean isAtChainedCall(@NotNull ASTNode arrow) {
    ASTNode ref = arrow.getTreeParent();
    if (ref == null || ref.getElementType() != METHOD_REFERENCE) return false;
    ASTNode parent = ref.getTreeParent();
    // In "$a->b()->c()" both arrows qualify: the outer call's receiver is a call, and the inner
    // call is the receiver of the outer one. In "$a->b()" alone neither test holds.
    return ref.getFirstChildNode().getElementType() == METHOD_REFERENCE ||
           parent != null && parent.getElementType() == METHOD_REFERENCE && parent.getFirstChildNode() == ref;
  }

  /**
   * Whether the arrow belongs to the first call of its chain, the one whose receiver is no call.
   */
  public static boolean isAtFirstMethodReference(@NotNull ASTNode arrow) {
    ASTNode ref = arrow.getTreeParent();
    // Only the first child of the arrow's parent is looked at: for the inner arrow of
    // "$a->b()->c()" it is "$a", so true, and for the outer arrow it is the inner call, so false.
    return ref != null && ref.getFirstChildNode() != null && ref.getFirstChildNode().getElementType() != METHOD_REFERENCE;
  }

  /**
   * Property hooks none of which has a body, as in `{ get; set; }`.
   */
  public static boolean isAbstractOnlyPropertyHooks(@NotNull ASTNode hooks) {
    for (ASTNode hook : hooks.getChildren(TokenSet.create(PROPERTY_HOOK))) {
      // A hook with a group statement or an opHASH_ARRAY child counts as having a body; with no
      // PROPERTY_HOOK children at all, the answer is true.
      if (hook.findChildByType(ANY_GROUP_STATEMENT) != null || hook.findChildByType(opHASH_ARRAY) != null) return false;
    }
    return true;
  }
}
