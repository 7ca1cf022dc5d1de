/*
 * Computes the spacing the IntelliJ formatter puts between two adjacent blocks inside one PHP
 * parent node, using the common and PHP code style settings plus an XML policy for template
 * markup. getSpacing is the entry point: it tests a long, ordered chain of cases on the parent
 * type and the two child types and returns the first Spacing that matches. Helpers handle
 * parentheses, braces, binary operators, commas, keywords and blank-line counts. Several helpers
 * build dependent line-feed spacings over text ranges, so a break is added only when a range such
 * as an argument list already spans lines; for calls, closure and array bodies can be cut out of
 * those ranges. One instance serves one parent node, and once an incomplete child is seen it keeps
 * returning read-only spacing on every later call.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.WrappingUtil;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.template.formatter.TemplateXmlBlock;
import com.intellij.xml.template.formatter.TemplateXmlTagBlock;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.BasicPhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.TypeDeclaration;
import com.jetbrains.php.lang.psi.BasicPhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSpacingProcessor extends PhpFormatterUtil implements SpacingStrategy {
  /**
   * Variadic and pipe tokens inside parameters; pairs touching them are kept out of the forced
   * single space that the final parameter rule applies.
   */
  private static final TokenSet PHPDOC_PARAMETERS_PARTS = TokenSet.create(PhpTokenTypes.opVARIADIC, PhpTokenTypes.opBIT_OR);

  /**
   * Owner types whose parameter list is judged by the declaration trailing-comma feature rather
   * than the function-call one in isIncompleteParameterList.
   */
  private static final TokenSet FUNCTION_DECLARATIONS = TokenSet.create(FUNCTION, CLASS_METHOD, PhpDocStubElementTypes.phpDocMethod);

  /**
   * Common code style settings; the source of most of the flags and blank-line counts read below.
   */
  private final CommonCodeStyleSettings mySettings;
  private final PhpCodeStyleSettings myPhpSettings;
  /**
   * The parent node whose two children are being spaced; getSpacing reads its type, its parent and
   * its text range.
   */
  private final ASTNode myNode;

  /**
   * Gives the line-break and blank-line policy used next to template XML blocks and between a
   * closing and an opening PHP tag.
   */
  private final XmlFormattingPolicy myXmlFormattingPolicy;
  /**
   * True only when the parent is a heredoc; addLineFeedsAfter then uses zero as the minimum line
   * feeds, so no breaks are pushed into heredoc content.
   */
  private final boolean myDoNotAddChildLFs;
  /**
   * Sticky flag: set by the first incomplete pair, after which every later call on this instance
   * returns read-only spacing without looking at the children.
   */
  private boolean isIncomplete;

  PhpSpacingProcessor(@NotNull ASTNode node,
                      CommonCodeStyleSettings settings,
                      PhpCodeStyleSettings phpSettings,
                      @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    mySettings = settings;
    myPhpSettings = phpSettings;
    myNode = node;
    myXmlFormattingPolicy = xmlFormattingPolicy;
    // The heredoc check is made once here because myNode never changes for the life of the
    // instance.
    myDoNotAddChildLFs = node.getElementType() == PhpElementTypes.HEREDOC;
  }

  @Override
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    // A null left block means child2 is the first block of the parent, and no spacing is defined
    // before it.
    if (child1 == null) {
      return null;
    }

    // A chain block is judged by the node of its first sub-block, which is the arrow or
    // scope-resolution token that starts that link of the chain.
    if (child2 instanceof PhpChainBlock) {
      // doIfCast gives null when there are no sub-blocks or the first one is not an ASTBlock,
      // which skips both checks below.
      ASTNode node = ObjectUtils.doIfCast(ContainerUtil.getFirstItem(child2.getSubBlocks()), ASTBlock.class, o -> o.getNode());

      if (BasicPhpPsiUtil.isOfType(node, PhpTokenTypes.ARROW)) {
        // With the first-call-on-new-line option, an arrow in a multiline chain gets a mandatory
        // line feed and no spaces; line breaks are not kept, so the break is exact.
        if (myPhpSettings.MULTILINE_CHAINED_CALLS_FIRST_CALL_ON_NEW_LINE) {
          if (isMultilineChainedCall(getLastMethodCall(node), mySettings)) {
            return Spacing.createSpacing(0, 0, 1, false, 0);
          }
        }
      }

      // A line comment as the first sub-block falls through to the general rules, which give it a
      // line feed.
      if (node != null && node.getElementType() != PhpTokenTypes.LINE_COMMENT) {
        if (BasicPhpPsiUtil.isOfType(node, PhpTokenTypes.SCOPE_RESOLUTION)) {
          // "::" links never get spaces, whatever SPACES_AROUND_ARROW says.
          return Spacing.createSpacing(0, 0, 0, mySettings.KEEP_LINE_BREAKS, 0);
        }

        // For example, SPACES_AROUND_ARROW true gives exactly one space before "->", false gives
        // none; existing line breaks are kept per KEEP_LINE_BREAKS.
        int spacesBefore = myPhpSettings.SPACES_AROUND_ARROW ? 1 : 0;
        return Spacing.createSpacing(spacesBefore, spacesBefore, 0, mySettings.KEEP_LINE_BREAKS, 0);
      }
    }

    // Any template XML neighbour gets zero to unlimited spaces, so the spaces already in the
    // markup are left as they are.
    if (child1 instanceof TemplateXmlTagBlock || child1 instanceof TemplateXmlBlock ||
        child2 instanceof TemplateXmlTagBlock || child2 instanceof TemplateXmlBlock) {

      // Line breaks are always kept when one side is a PHP block, whatever the XML policy says.
      boolean keepLineBreaks = child1 instanceof PhpBlock || child2 instanceof PhpBlock ||
                               myXmlFormattingPolicy.getShouldKeepLineBreaks();
      return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, keepLineBreaks, myXmlFormattingPolicy.getKeepBlankLines());
    }

    // myNode's own type and its parent's type drive most of the case selection below.
    IElementType type = myNode.getElementType();
    ASTNode parent = myNode.getTreeParent();
    IElementType parentType = parent != null ? parent.getElementType() : null;

    // Non-AST blocks carry no node to inspect, so the formatter default applies.
    if (!(child1 instanceof ASTBlock) || !(child2 instanceof ASTBlock)) {
      return null;
    }

    ASTNode node1 = ((ASTBlock)child1).getNode();
    ASTNode node2 = ((ASTBlock)child2).getNode();

    if (node1 == null || node2 == null) {
      // Without nodes nothing can be decided, so the text between them is kept as is.
      return Spacing.getReadOnlySpacing();
    }

    // kwAS is treated as an identifier outside use and foreach, so the keepSpaceAround rule below
    // does not force a space around an "as" that is not the keyword.
    IElementType child1Type = replaceAsWithIdentifierConditionally(type, node1.getElementType());
    IElementType child2Type = replaceAsWithIdentifierConditionally(type, node2.getElementType());

    // Checked before every style rule: an incomplete node or an unfinished parameter list freezes
    // this pair and, through the flag, all later pairs of this parent.
    if (isIncomplete || FormatterUtil.isIncomplete(node1) || isIncompleteParameterList(type, node1, node2)) {
      isIncomplete = true;
      return Spacing.getReadOnlySpacing();
    }

    // String and shell-command parts are literal content, so their spacing is never changed.
    if (type == PhpElementTypes.STRING || type == PhpElementTypes.SHELL_COMMAND) {
      return Spacing.getReadOnlySpacing();
    }

    // With the option set, "=>" of a short closure that isShortMultilineClosure accepts is put on
    // a new line with an exact single line feed.
    if (myPhpSettings.MULTILINE_CLOSURE_LAMBDA_ON_NEW_LINE &&
        child2Type == PhpTokenTypes.opHASH_ARRAY &&
        isShortMultilineClosure(node2)) {
      return Spacing.createSpacing(0, 0, 1, false, 0);
    }

    // "declare(...);" where the statement is only a semicolon gets no space before that semicolon.
    if (type == PhpElementTypes.DECLARE && child1Type == PhpTokenTypes.chRPAREN && child2Type == STATEMENT) {
      final ASTNode firstChild = node2.getFirstChildNode();
      if (firstChild != null && firstChild.getElementType() == PhpTokenTypes.opSEMICOLON) {
        return addSingleSpaceIf(false);
      }
    }

    // Spaces around "=" in a declare directive follow their own setting, apart from ordinary
    // assignments.
    if (type == DECLARE_DIRECTIVE && (child1Type == PhpTokenTypes.opASGN || child2Type == PhpTokenTypes.opASGN)) {
      return addSingleSpaceIf(myPhpSettings.SPACE_AROUND_ASSIGNMENT_IN_DECLARE);
    }

    // Handled before the generic tag rules so short echo tags use SPACES_WITHIN_SHORT_ECHO_TAGS on
    // both sides.
    if (child1Type == PhpTokenTypes.PHP_ECHO_OPENING_TAG || isEchoClosingTag(node2)) {
      return createEchoTagSpacing();
    }

    // "?>" directly followed by "<?php" keeps line breaks and blank lines only as the XML policy
    // allows, with no spaces.
    if (child1Type == PhpTokenTypes.PHP_CLOSING_TAG && child2Type == PhpTokenTypes.PHP_OPENING_TAG) {
      return Spacing.createSpacing(0, 0, 0, myXmlFormattingPolicy.getShouldKeepLineBreaks(), myXmlFormattingPolicy.getKeepBlankLines());
    }

    // An opening tag not already followed by a line break gets either one line feed or exactly one
    // space, by NEW_LINE_AFTER_PHP_OPENING_TAG.
    if (endsWith(node1, PhpTokenTypes.PHP_OPENING_TAG) && !isBeforeLineBreak(node1)) {
      return myPhpSettings.NEW_LINE_AFTER_PHP_OPENING_TAG ? addLineFeedsAfter(node1, 1) : addSingleSpaceIf(true);
    }

    // A closing tag on the same line as code gets one space; after a line comment the text is left
    // untouched instead.
    if (startsWith(node2, PhpTokenTypes.PHP_CLOSING_TAG) && !isAfterLineBreak(node2)) {
      if (isPrecededBy(node2, PhpTokenTypes.LINE_COMMENT)) {
        return Spacing.getReadOnlySpacing();
      }
      return addSingleSpaceIf(true);
    }

    // A use list inside a non-function parent. Before the "}" of a group use, a line feed is
    // required only if the whole group already spans lines.
    if (child1Type == USE_LIST && type != FUNCTION) {
      if (child2Type == PhpTokenTypes.chRBRACE) {
        // group use declaration
        return Spacing.createDependentLFSpacing(1, 1, myNode.getTextRange(), false, 0);
      }
      // For example, BLANK_LINES_AFTER_IMPORTS of 1 gives two line feeds, one blank line; between
      // two use lists the count comes from getBlankLinesBetweenImports.
      if (!BasicPhpPsiUtil.isOfType(BasicPhpPsiUtil.getNextSiblingIgnoreWhitespace(node1.getPsi(), false), PhpTokenTypes.chRBRACE)) {
        return addLineFeedsAfter(node1, child2Type == USE_LIST ? getBlankLinesBetweenImports(node1, node2) : mySettings.BLANK_LINES_AFTER_IMPORTS + 1);
      }
    }

    // Skipped for "(" after a method name and for the pair after "::" in method or constant
    // references, so a method named like instanceof or and gets normal call spacing.
    if (!(child2Type == PhpTokenTypes.chLPAREN && (type == CLASS_METHOD || type == METHOD_REFERENCE) ||
          child1Type == PhpTokenTypes.SCOPE_RESOLUTION && (type == METHOD_REFERENCE || type == CLASS_CONSTANT_REFERENCE))) {
      Spacing spacing = keepSpaceAround(child1Type, child2Type, PhpTokenTypes.kwINSTANCEOF, PhpTokenTypes.opLIT_AND,
                                        PhpTokenTypes.opLIT_OR, PhpTokenTypes.opLIT_XOR, PhpTokenTypes.kwAS);
      // A non-null result means one side is one of the keyword operators, which always get one
      // space.
      if (spacing != null) {
        return spacing;
      }
    }

    // A line comment needs a line feed after it, except in a class (handled by the class branch),
    // before a doc comment, and before a return unless the comment itself starts a line.
    if ((child1Type == PhpTokenTypes.LINE_COMMENT) &&
        type != CLASS && !(node2.getPsi() instanceof PhpDocComment) && (child2Type != RETURN ||
        (node1.getTreePrev() != null && node1.getTreePrev().textContains('\n')))) {
      return addLineFeedsAfter(node1, 1);
    }

    // After the heredoc closing marker, a semicolon gets no space; otherwise one line feed, or
    // none when flexible heredocs let code follow the marker.
    if (child1Type == PhpElementTypes.HEREDOC) {
      final ASTNode next = node1.getTreeNext();
      if (next != null && next.getElementType() == PhpTokenTypes.opSEMICOLON) {
        return addSingleSpaceIf(false);
      }

      boolean flexibleDocs = PhpLanguageFeature.FLEXIBLE_HEREDOCS.isSupported(node1.getPsi().getProject());

      return addLineFeedsAfter(node1, flexibleDocs ? 0 : 1);
    }
    // Nothing may separate "$" from the part that follows it.
    if (child1Type == PhpTokenTypes.DOLLAR) {
      return addSingleSpaceIf(false);
    }

    // Only for comments that are not the file header. An end-of-line comment keeps whatever spaces
    // precede it, from zero up to any number.
    if (isComment(child2Type) && !isFileHeader(node2.getPsi())) {
      if (!(node2.getPsi() instanceof PhpDocComment)) {
        ASTNode prevNode = node2.getTreePrev();

        if (prevNode != null && (!(prevNode.getPsi() instanceof PsiWhiteSpace) || !prevNode.textContains('\n'))) {
          return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
        }
      }

      // For other comments node2 is replaced by the next non-comment sibling, so the rules below
      // space against the statement after the comment; getNonCommentSibling returns null when a
      // comment follows, leaving node2 unchanged.
      ASTNode nextSibling = getNonCommentSibling(node2, true);
      if (nextSibling != null) {
        node2 = nextSibling;
        child2Type = nextSibling.getElementType();
      }
    }

    // Only the opening tag that is the first child of its parent is spaced by the opening-tag
    // blank-line settings; the cast is valid because the first child here is a leaf.
    if (child1Type == PhpTokenTypes.PHP_OPENING_TAG &&
        !isFileHeader(node2.getPsi()) &&
        ((LeafPsiElement)node1).getParent().getFirstChild().equals(node1.getPsi())) {
      return getLineFeedsAfterOpeningTag(node1, node2);
    }
    // After a file header the same opening-tag line counts apply.
    if (isFileHeader(node1.getPsi())) {
      return getLineFeedsAfterOpeningTag(node1, node2);
    }
    if (child1Type == PhpTokenTypes.kwGLOBAL && child2Type == PhpElementTypes.GLOBAL) {
      return addSingleSpaceIf(true);
    }

    // Spacing among the direct children of a class.
    if (type == CLASS) {
      if (myPhpSettings.FORCE_EMPTY_CLASSES_IN_ONE_LINE &&
          child2Type == PhpTokenTypes.chRBRACE &&
          isEmptyClass(node1.getTreeParent())) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }

      // A simple class kept on one line just gets the class-brace space between all its parts.
      if (isSimpleGroup(myNode) && mySettings.KEEP_SIMPLE_CLASSES_IN_ONE_LINE) {
        return addSingleSpaceIf(mySettings.SPACE_BEFORE_CLASS_LBRACE);
      }

      // Doc and block comments, and line comments on their own line not followed by a doc comment,
      // are followed by one line feed.
      if (child1Type == PhpDocStubElementTypes.DOC_COMMENT || child1Type == PhpTokenTypes.C_STYLE_COMMENT ||
          (child1Type == PhpTokenTypes.LINE_COMMENT &&
           !isEndOfLineComment(node1) &&
           !(((ASTBlock)child2).getNode().getPsi() instanceof PhpDocComment))) {
        return addLineFeedsAfter(node1, 1);
      }

      // -1 means no member rule matched, so the general rules below still apply to this class
      // pair.
      int minBlankLines = getBlankLinesBetweenClassMembers(node1, node2);
      if (minBlankLines >= 0) {
        return getDeclarationBlankLines(minBlankLines);
      }
    }

    // A namespace inside a statement group gets BLANK_LINES_BEFORE_PACKAGE + 1 line feeds before
    // it; with 1, that is one blank line.
    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(type)) {
      ASTNode node = ((ASTBlock)child2).getNode();

      if (node.getElementType() == NAMESPACE) {
        return addLineFeedsAfter(node, mySettings.BLANK_LINES_BEFORE_PACKAGE + 1);
      }
    }

    if (type == NAMESPACE) {
      if (child1Type == PhpTokenTypes.kwNAMESPACE && (child2Type == PhpTokenTypes.IDENTIFIER || child2Type == NS_REFERENCE)) {
        return addSingleSpaceIf(true);
      }

      // After the ";" of "namespace X;" the blank lines depend on whether a use list comes first
      // in the following node.
      if (child1Type == PhpTokenTypes.opSEMICOLON) {
        return getSpacingAfterNamespaceDeclaration(node1, node2.getFirstChildNode());
      }
    }
    // In a braced namespace the same rule applies after "{".
    if (ANY_GROUP_STATEMENT.contains(type) && parentType == NAMESPACE && child1Type == PhpTokenTypes.chLBRACE) {
      return getSpacingAfterNamespaceDeclaration(node1, node2);
    }

    int blankLinesBeforeMethodBody = getBlankLinesBeforeMethodBody(parentType, type, child1Type, child2Type);
    // Only positive values count; the helper returns -1 when the pair is not "{" and the first
    // statement of a function or method body.
    if (blankLinesBeforeMethodBody > 0) {
      return addLineFeedsAfter(node1, blankLinesBeforeMethodBody, myPhpSettings.KEEP_BLANK_LINES_AFTER_LBRACE);
    }

    // Pairs with an opening brace on the left or a closing brace on the right.
    if (child1Type == PhpTokenTypes.chLBRACE || child2Type == PhpTokenTypes.chRBRACE) {
      boolean collapseAbstractHooks = myPhpSettings.COLLAPSE_ABSTRACT_PROPERTY_HOOKS && type == PhpElementTypes.PROPERTY_HOOKS;

      // Property hooks that are all abstract collapse to single spaces inside the braces when the
      // option is set.
      if (collapseAbstractHooks && isAbstractOnlyPropertyHooks(myNode)) {
        return forceSingleSpaceIf(true);
      }
      // An empty function or method body becomes "{}" with no space or break when the option is
      // set.
      if (myPhpSettings.FORCE_EMPTY_METHODS_IN_ONE_LINE && child2Type == PhpTokenTypes.chRBRACE &&
          (parentType == FUNCTION || parentType == CLASS_METHOD)) {

        final ASTNode groupStatement = node1.getTreeParent();
        if (isEmptyGroup(groupStatement)) {
          return Spacing.createSpacing(0, 0, 0, false, 0);
        }
      }
      // Structural braces get one line feed; braces in references, heredoc interpolation,
      // variables, group uses and arrays do not.
      if (type != PhpElementTypes.METHOD_REFERENCE && type != PhpElementTypes.FIELD_REFERENCE &&
          type != PhpElementTypes.CLASS_CONSTANT_REFERENCE && type != PhpElementTypes.HEREDOC && type != VARIABLE &&
          type != USE_BRACES && !PhpElementTypes.tsARRAY_EXPRESSIONS.contains(type)) {

        if (child1Type == PhpTokenTypes.chLBRACE) {
          return addLineFeedsAfter(node1, 1, myPhpSettings.KEEP_BLANK_LINES_AFTER_LBRACE);
        }
        return addLineFeedsAfter(node1, 1, mySettings.KEEP_BLANK_LINES_BEFORE_RBRACE);
      }
      // In a group use, "}" goes on a new line only when the text of myNode's parent contains a
      // line break.
      if ((type == USE_BRACES) && child2Type == PhpTokenTypes.chRBRACE && parent.getText().contains("\n")) {
        return addLineFeedsAfter(node1, 1);
      }

      return addSingleSpaceIf(false);
    }
    else if (child1Type != CONSTANTS && child2Type != CONSTANTS) {
      // A binary or unary expression starting with "!" gets a space before it when
      // SPACE_BEFORE_UNARY_NOT is set.
      if ((PhpElementTypes.BINARY_EXPRESSIONS.contains(child2Type) || PhpElementTypes.UNARY_EXPRESSIONS.contains(child2Type)) &&
          startsWith(node2, PhpTokenTypes.opNOT) && myPhpSettings.SPACE_BEFORE_UNARY_NOT) {
        return addSingleSpaceIf(true);
      }
      // Only used by the single-parameter cases below, to apply the method-parentheses space
      // setting to both sides of a forced break.
      final boolean space = mySettings.SPACE_WITHIN_METHOD_PARENTHESES;

      if (type == CLASS_REFERENCES_GROUP) {
        // Parentheses of a compound type group (such as a DNF type) follow their own inner-space
        // setting.
        if (child1Type == PhpTokenTypes.chLPAREN || child2Type == PhpTokenTypes.chRPAREN) {
          return forceSingleSpaceIf(myPhpSettings.SPACES_WITHIN_COMPOUND_TYPE_PARENS);
        }
      }

      // Pairs right after "(".
      if (child1Type == PhpTokenTypes.chLPAREN) {
        if (child2Type == PhpTokenTypes.kwSET) {
          return addSingleSpaceIf(false);
        }
        // Empty parentheses "()" never get a space or a line break inside.
        if (child2Type == PhpTokenTypes.chRPAREN) {
          return forceSingleSpaceIf(false);
        }
        // A function whose parameter list block has exactly one sub-block, with wrap-always and
        // "(" on next line, gets a mandatory line feed after "(".
        if ((mySettings.METHOD_PARAMETERS_WRAP == CommonCodeStyleSettings.WRAP_ALWAYS) &&
            mySettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE && oneArgumentFunction(type, child2)) {
          return Spacing.createSpacing(space ? 1 : 0, space ? 1 : 0, 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
        }

        // Other "(" cases depend on the owner type in getParenSpacing.
        return getParenSpacing(myNode, type, child1Type);
      }

      if (child2Type == PhpTokenTypes.chRPAREN) {
        if (child1Type == PhpTokenTypes.kwSET) {
          return addSingleSpaceIf(false);
        }
        // A ")" after a heredoc goes on the next line, away from the closing marker.
        if (endsWith(node1, HEREDOC)) {
          return addLineFeedsAfter(node1, 1);
        }

        // Mirror of the single-parameter rule for ")" on the next line.
        if ((mySettings.METHOD_PARAMETERS_WRAP == CommonCodeStyleSettings.WRAP_ALWAYS) &&
            mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE && oneArgumentFunction(type, child1)) {
          return Spacing.createSpacing(space ? 1 : 0, space ? 1 : 0, 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
        }
        return getParenSpacing(myNode, type, child2Type);
      }

      // In type declarations "?" sticks to its type, and "|" and "&" follow their own space
      // settings with line breaks removed.
      if (TypeDeclaration.isTypeDeclaration(type)) {
        if (child1Type == PhpTokenTypes.opQUEST) {
          return forceSingleSpaceIf(false);
        }
        if (child1Type == PhpTokenTypes.opBIT_OR || child2Type == PhpTokenTypes.opBIT_OR) {
          return forceSingleSpaceIf(myPhpSettings.SPACES_AROUND_PIPE_IN_UNION_TYPE);
        }
        if (child1Type == PhpTokenTypes.opBIT_AND || child2Type == PhpTokenTypes.opBIT_AND) {
          return forceSingleSpaceIf(myPhpSettings.SPACES_AROUND_AMPERSAND_IN_INTERSECTION_TYPE);
        }
      }

      if (type == CLASS_REFERENCES_GROUP && (child1Type == PhpTokenTypes.opBIT_AND || child2Type == PhpTokenTypes.opBIT_AND)) {
        return forceSingleSpaceIf(myPhpSettings.SPACES_AROUND_AMPERSAND_IN_INTERSECTION_TYPE);
      }

      // "&" and "..." in a parameter are joined to what follows, as in "&$x" and "...$args".
      if (child1Type == PhpTokenTypes.opBIT_AND && PhpAlignmentProcessor.PARAMETER.contains(type)) {
        return forceSingleSpaceIf(false);
      }

      if (child1Type == PhpTokenTypes.opVARIADIC && PhpAlignmentProcessor.PARAMETER.contains(type)) {
        return forceSingleSpaceIf(false);
      }

      // Ternary expression: "?" and ":" each get spaces per setting, with "?:" handled as a pair.
      if (type == TERNARY_EXPRESSION) {
        if (child1Type == PhpTokenTypes.opQUEST) {
          if (child2Type == PhpTokenTypes.opCOLON) {
            return forceSingleSpaceIf(myPhpSettings.SPACE_BETWEEN_TERNARY_QUEST_AND_COLON);
          }

          // When the signs go on the next line, the space after them is forced, so a line break is
          // only ever placed before the sign.
          return mySettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE ? forceSingleSpaceIf(mySettings.SPACE_AFTER_QUEST):
                 addSingleSpaceIf(mySettings.SPACE_AFTER_QUEST);
        }

        if (child2Type == PhpTokenTypes.opQUEST) {
          // Before "?" a line feed is added only if the ternary already spans lines and signs go
          // on the next line.
          return addConditionalLFSpacing(myNode, mySettings.SPACE_BEFORE_QUEST, mySettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE);
        }

        if (child1Type == PhpTokenTypes.opCOLON) {
          return mySettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE ? forceSingleSpaceIf(mySettings.SPACE_AFTER_COLON):
                 addSingleSpaceIf(mySettings.SPACE_AFTER_COLON);
        }

        if (child2Type == PhpTokenTypes.opCOLON) {
          return addConditionalLFSpacing(myNode, mySettings.SPACE_BEFORE_COLON, mySettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE);
        }
      }

      // Reached only when the earlier use-list rule did not return, that is when "}" follows the
      // use list.
      if (child1Type == USE_LIST && type != FUNCTION) {
        return addLineFeedsAfter(node1, child2Type == USE_LIST ? getBlankLinesBetweenImports(node1, node2) : mySettings.BLANK_LINES_AFTER_IMPORTS + 1);
      }

      if (child2Type == USE_LIST) {
        // A closure's "use (...)" clause follows the parameter list with one space.
        if (type == FUNCTION) {
          return addSingleSpaceIf(true);
        }
        return addLineFeedsAfter(node1, mySettings.BLANK_LINES_BEFORE_IMPORTS + 1);
      }

      // Spacing before "(" by what precedes it: closure keywords, declared or called names, and
      // control keywords.
      if (child2Type == PhpTokenTypes.chLPAREN) {
        if (type == FUNCTION || type == CLASS_METHOD || type == PhpDocStubElementTypes.phpDocMethod) {

          if (child1Type == PhpTokenTypes.kwFUNCTION) {
            return forceSingleSpaceIf(myPhpSettings.SPACE_BEFORE_CLOSURE_LEFT_PARENTHESIS);
          }
          if (child1Type == PhpTokenTypes.kwFN) {
            return forceSingleSpaceIf(myPhpSettings.SPACE_BEFORE_SHORT_CLOSURE_LEFT_PARENTHESIS);
          }
          if (child1Type == PhpTokenTypes.IDENTIFIER || PhpTokenTypes.tsKEYWORDS.contains(child1Type)) {
            return addSingleSpaceIf(mySettings.SPACE_BEFORE_METHOD_PARENTHESES);
          }
        }
        if ((type == FUNCTION_CALL || type == METHOD_REFERENCE || type == CALLABLE_FUNCTION || type == CALLABLE_METHOD) &&
            (child1Type == PhpTokenTypes.IDENTIFIER || PhpTokenTypes.tsKEYWORDS.contains(child1Type))) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES);
        }
        if (child1Type == PhpTokenTypes.kwIF || child1Type == PhpTokenTypes.kwELSEIF) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_IF_PARENTHESES);
        }
        if (child1Type == PhpTokenTypes.kwWHILE) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_WHILE_PARENTHESES);
        }
        if (child1Type == PhpTokenTypes.kwFOR || child1Type == PhpTokenTypes.kwFOREACH) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_FOR_PARENTHESES);
        }
        if (child1Type == PhpTokenTypes.kwSWITCH) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_SWITCH_PARENTHESES);
        }
        if (child1Type == PhpTokenTypes.kwCATCH) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_CATCH_PARENTHESES);
        }
        if (child1Type == PhpTokenTypes.kwUSE) {
          return forceSingleSpaceIf(true);
        }

        if (child1Type == PhpTokenTypes.kwMATCH) {
          return forceSingleSpaceIf(true);
        }
      }

      // "=>" gets one fixed space in short closures and the assignment space elsewhere.
      if (child1Type == PhpTokenTypes.opHASH_ARRAY || child2Type == PhpTokenTypes.opHASH_ARRAY) {
        if (type == FUNCTION) {
          return forceSingleSpaceIf(true);
        }
        return addSingleSpaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
      }

      if (type == FUNCTION || type == CLASS_METHOD) {
        if ((child1Type == PhpTokenTypes.chRPAREN || child1Type == USE_LIST) && child2Type == PhpTokenTypes.opCOLON) {
          // The return-type colon can be moved to a new line; otherwise its leading space is
          // forced, removing breaks.
          if (myPhpSettings.RETURN_TYPE_ON_NEW_LINE) {
            return addLineFeedsAfter(node1, 1);
          }
          return forceSingleSpaceIf(myPhpSettings.SPACE_BEFORE_COLON_IN_RETURN_TYPE);
        }

        if (child1Type == PhpTokenTypes.opCOLON && child2Type == RETURN_TYPE) {
          return addSingleSpaceIf(myPhpSettings.SPACE_AFTER_COLON_IN_RETURN_TYPE);
        }
      }

      // each match arm starts on its own line
      if (type == MATCH_EXPRESSION && child1Type == PhpTokenTypes.opCOMMA) {
        if (child2Type == MATCH_ARM || child2Type == DEFAULT_MATCH_ARM) {
          return addLineFeedsAfter(node1, 1);
        }
      }

      if (type == PROPERTY_HOOKS && child1Type == PROPERTY_HOOK && child2Type == PROPERTY_HOOK) {
        // Abstract-only hooks stay on one line when collapsing is enabled; otherwise each hook
        // starts a new line.
        final boolean keepDespiteWrapping = myPhpSettings.COLLAPSE_ABSTRACT_PROPERTY_HOOKS && isAbstractOnlyPropertyHooks(myNode);

        if (keepDespiteWrapping) {
          return forceSingleSpaceIf(true);
        }
        return addLineFeedsAfter(node1, 1);
      }

      if (type == PARAMETER_LIST) {
        // named arguments
        if (child1Type == PhpTokenTypes.IDENTIFIER && child2Type == PhpTokenTypes.opCOLON) {
          return forceSingleSpaceIf(myPhpSettings.SPACE_BEFORE_COLON_IN_NAMED_ARGUMENT);
        }
        if (child1Type == PhpTokenTypes.opCOLON) {
          return forceSingleSpaceIf(myPhpSettings.SPACE_AFTER_COLON_IN_NAMED_ARGUMENT);
        }
      }

      if (type == RETURN_TYPE && child1Type == PhpTokenTypes.opQUEST) {
        return forceSingleSpaceIf(false);
      }

      // A field type and the field name are separated by one space.
      if (type == CLASS_FIELDS && child1Type == FIELD_TYPE && child2Type == CLASS_FIELD) {
        return addSingleSpaceIf(true);
      }
      if (child2Type == PROPERTY_HOOKS) {
        return addSingleSpaceIf(true);
      }

      if (type == CLASS) {
        // Backed enum "enum E: string" uses separate settings for the space before and after the
        // colon.
        if (child1Type == PhpTokenTypes.IDENTIFIER && child2Type == PhpTokenTypes.opCOLON) {
          return addSingleSpaceIf(myPhpSettings.SPACE_BEFORE_COLON_IN_ENUM_BACKED_TYPE);
        }
        if (child1Type == PhpTokenTypes.opCOLON && child2Type == BACKED_ENUM_TYPE) {
          return addSingleSpaceIf(myPhpSettings.SPACE_AFTER_COLON_IN_ENUM_BACKED_TYPE);
        }
      }

      // Assignment operators, on either side.
      if (isAssignmentOperator(child1Type) || isAssignmentOperator(child2Type)) {
        // For a by-reference assignment token written with inner space, such as "= &", no space
        // follows it.
        if (isAssignmentByRefOperatorWithSpaceInside(node1)) {
          return forceSingleSpaceIf(false);
        }
        // With HEREDOC_ON_SAME_LINE the heredoc start is forced to stay on the assignment's line.
        if (child2Type == HEREDOC && myPhpSettings.HEREDOC_ON_SAME_LINE) {
          return forceSingleSpaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
        }
        // With the sign placed on the next line, a break before the operator is kept only if the
        // assignment spans lines, and the space after it is forced.
        if (mySettings.PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE) {
           if (isAssignmentOperator(child2Type)) {
             return addConditionalLFSpacing(myNode, mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS, true);
           }
           return forceSingleSpaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
         }

        return addSingleSpaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
      }
      else if (PhpElementTypes.BINARY_EXPRESSIONS.contains(type)) {
        // With signs on the next line, a line feed before a logical operator in a
        // LOGICAL_EXPRESSION depends on the expression spanning lines; other sides are forced
        // spaces.
        if (isLogicalOperator(child1Type) || isLogicalOperator(child2Type)) {
          if (mySettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE) {
            if (isLogicalOperator(child2Type) && type == LOGICAL_EXPRESSION) {
              return addConditionalLFSpacing(myNode, mySettings.SPACE_AROUND_LOGICAL_OPERATORS, true);
            }

            return forceSingleSpaceIf(mySettings.SPACE_AROUND_LOGICAL_OPERATORS);
          }
          return addSingleSpaceIf(mySettings.SPACE_AROUND_LOGICAL_OPERATORS);
        }
        if (isEqualityOperator(child1Type) || isEqualityOperator(child2Type)) {
          return binaryOperatorSpacing(node2, type, PhpFormatterUtil::isEqualityOperator, EQUALITY_EXPRESSION, mySettings.SPACE_AROUND_EQUALITY_OPERATORS);
        }
        if (isComparisonOperator(child1Type) || isComparisonOperator(child2Type)) {
          return binaryOperatorSpacing(node2, type, PhpFormatterUtil::isComparisonOperator, RELATIONAL_EXPRESSION, mySettings.SPACE_AROUND_RELATIONAL_OPERATORS);
        }
        if (isBitwiseOperator(child1Type) || isBitwiseOperator(child2Type)) {
          return binaryOperatorSpacing(node2, type, PhpFormatterUtil::isBitwiseOperator, BIT_EXPRESSION, mySettings.SPACE_AROUND_BITWISE_OPERATORS);
        }
        if (isAdditiveOperator(child1Type) || isAdditiveOperator(child2Type)) {
          return binaryOperatorSpacing(node2, type, PhpFormatterUtil::isAdditiveOperator, ADDITIVE_EXPRESSION, mySettings.SPACE_AROUND_ADDITIVE_OPERATORS);
        }
        if (child1Type == PhpTokenTypes.opCONCAT || child2Type == PhpTokenTypes.opCONCAT) {
          // A space is required next to a number even when CONCAT_SPACES is off, because a dot
          // touching a digit would read as a decimal point.
          boolean isSpaceNeeded = myPhpSettings.CONCAT_SPACES || endsWith(node1, NUMBER) || startsWith(node2, NUMBER);

          return binaryOperatorSpacing(node2, type, PhpTokenTypes.opCONCAT, CONCATENATION_EXPRESSION, isSpaceNeeded);
        }
        if (isMultiplicativeOperator(child1Type) || isMultiplicativeOperator(child2Type)) {
          return binaryOperatorSpacing(node2, type, PhpFormatterUtil::isMultiplicativeOperator, MULTIPLICATIVE_EXPRESSION, mySettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS);
        }
        if (isShiftOperator(child1Type) || isShiftOperator(child2Type)) {
          return binaryOperatorSpacing(node2, type, PhpFormatterUtil::isShiftOperator, SHIFT_EXPRESSION, mySettings.SPACE_AROUND_SHIFT_OPERATORS);
        }
        if (child1Type == PhpTokenTypes.opCOALESCE || child2Type == PhpTokenTypes.opCOALESCE) {
          return binaryOperatorSpacing(node2, type, PhpTokenTypes.opCOALESCE, COALESCE_EXPRESSION, myPhpSettings.SPACES_AROUND_NULL_COALESCE_OPERATOR);
        }
        if (child1Type == PhpTokenTypes.opSPACESHIP || child2Type == PhpTokenTypes.opSPACESHIP) {
          return binaryOperatorSpacing(node2, type, PhpTokenTypes.opSPACESHIP, RELATIONAL_EXPRESSION, mySettings.SPACE_AROUND_RELATIONAL_OPERATORS);
        }
        // In a pipe expression "|>" is followed by one space; before it, nested pipes put each
        // stage on its own line and a single pipe keeps one space.
        if (type == PIPE_EXPRESSION) {
          if (child1Type == PhpTokenTypes.opPIPE) return addSingleSpaceIf(true);
          if (child2Type == PhpTokenTypes.opPIPE) {
            if (parentType == PIPE_EXPRESSION || child1Type == PIPE_EXPRESSION) {
              return addLineFeedsAfter(node1, 1);
            }
            return forceSingleSpaceIf(true);
          }
        }
      }
      else if (type == PhpElementTypes.INFIX_EXPRESSION || type == PhpElementTypes.INFIX_WRITE_EXPRESSION) {
        // Prefix "+" and "-" follow the unary space setting, "!" its own setting, and every other
        // prefix operator is joined.
        if (isPlusMinusUnaryOperator(child1Type)) {
          return addSingleSpaceIf(mySettings.SPACE_AROUND_UNARY_OPERATOR);
        }
        if (child1Type == PhpTokenTypes.opNOT) {
          return addSingleSpaceIf(myPhpSettings.SPACE_AFTER_UNARY_NOT);
        }

        return addSingleSpaceIf(false);
      }
      else if (type == PhpElementTypes.POSTFIX_EXPRESSION) {
        if (isPlusMinusUnaryOperator(child2Type)) {
          return addSingleSpaceIf(mySettings.SPACE_AROUND_UNARY_OPERATOR);
        }

        return addSingleSpaceIf(false);
      }

      // Space or line feed before "{" or a block statement group, decided by owner type; null
      // means no rule there and the chain continues.
      if (isBlockGroupStatement(node2) || child2Type == PhpTokenTypes.chLBRACE) {
        Spacing braceSpacing = getSpacingBeforeLeftBrace(node1, node2, type);
        if (braceSpacing != null) {
          return braceSpacing;
        }
      }
      // "array(" follows the array-initializer brace setting.
      if (child1Type == PhpTokenTypes.kwARRAY && child2Type == PhpTokenTypes.chLPAREN) {
        return addSingleSpaceIf(mySettings.SPACE_BEFORE_ARRAY_INITIALIZER_LBRACE);
      }

      // else, elseif, catch, finally and do-while's while share createSpacingBeforeKeyword with
      // their own new-line and space settings.
      if (child2Type == PhpElementTypes.ELSE || child2Type == PhpElementTypes.ELSE_IF) {
        return createSpacingBeforeKeyword(node1, node2, mySettings.ELSE_ON_NEW_LINE, mySettings.SPACE_BEFORE_ELSE_KEYWORD);
      }

      if (child2Type == PhpElementTypes.CATCH) {
        // Catch and finally pass no node, so the one-liner check in the helper is always false for
        // them.
        return createSpacingBeforeKeyword(node1, null, mySettings.CATCH_ON_NEW_LINE, mySettings.SPACE_BEFORE_CATCH_KEYWORD);
      }

      if (child2Type == PhpElementTypes.FINALLY) {
        return createSpacingBeforeKeyword(node1, null, mySettings.FINALLY_ON_NEW_LINE, mySettings.SPACE_BEFORE_FINALLY_KEYWORD);
      }

      if (type == PhpElementTypes.DO_WHILE && child2Type == PhpTokenTypes.kwWHILE) {
        return createSpacingBeforeKeyword(node1, node2, mySettings.WHILE_ON_NEW_LINE, mySettings.SPACE_BEFORE_WHILE_KEYWORD);
      }

      if (type == ATTRIBUTES_LIST) {
        // Inside an attribute list addNewLine is false, so this gives one space after a comma and
        // none elsewhere.
        return addConditionalLFSpacing(myNode, child1Type == PhpTokenTypes.opCOMMA, false);
      }

      if (child1Type == PhpTokenTypes.chLBRACKET || child2Type == PhpTokenTypes.chRBRACKET) {
        // Short array brackets: "[]" stays empty; otherwise a line feed after "[" or before "]"
        // depends on the array spanning lines and the brace options.
        if (type == PhpElementTypes.ARRAY_CREATION_EXPRESSION) {
          if (child1Type == PhpTokenTypes.chLBRACKET && child2Type == PhpTokenTypes.chRBRACKET) {
            return addSingleSpaceIf(false);
          }

          if (child1Type == PhpTokenTypes.chLBRACKET) {
            return addConditionalLFSpacing(myNode, mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES,
                                           mySettings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE);
          }
          return addConditionalLFSpacing(myNode, mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES,
                                         mySettings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE);
        }
        // For other brackets, "[]" never gets inner spaces; otherwise
        // shouldAddSpacesWithinBrackets decides, with line breaks removed.
        return forceSingleSpaceIf((child1Type != PhpTokenTypes.chLBRACKET || child2Type != PhpTokenTypes.chRBRACKET) &&
                                  shouldAddSpacesWithinBrackets(myNode, type));
      }

      if (child1Type == PhpTokenTypes.opCOMMA) {
        return createSpaceAfterComma(myNode);
      }

      if (child2Type == PhpTokenTypes.opCOMMA) {
        return addSingleSpaceIf(mySettings.SPACE_BEFORE_COMMA);
      }

      // The semicolons in a for header follow the before and after semicolon settings.
      if (type == FOR) {
        if (child1Type == PhpTokenTypes.opSEMICOLON) {
          return addSingleSpaceIf(mySettings.SPACE_AFTER_SEMICOLON);
        }
        if (child2Type == PhpTokenTypes.opSEMICOLON) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_SEMICOLON);
        }
      }

      if (isCastOperator(child1Type)) {
        // Either keeps or removes a line break after a cast, by
        // COLLAPSE_LINE_BREAK_AFTER_TYPE_CAST.
        return myPhpSettings.COLLAPSE_LINE_BREAK_AFTER_TYPE_CAST ? forceSingleSpaceIf(mySettings.SPACE_AFTER_TYPE_CAST)
                                                                 : addSingleSpaceIf(mySettings.SPACE_AFTER_TYPE_CAST);
      }

      if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(type)) {

        // A doc comment directly attached to a class gets exactly one line feed and no kept blank
        // lines; other neighbours of a class get BLANK_LINES_AROUND_CLASS.
        if (child1Type == CLASS || child2Type == CLASS) {
          if (child1Type == PhpDocStubElementTypes.DOC_COMMENT) {
            final PsiElement classElement = node2.getPsi();

            if (classElement instanceof PhpPsiElement) {
              final PhpDocComment docComment = BasicPhpPsiUtil.getDocCommentFor((PhpPsiElement)classElement);

              if (docComment == node1.getPsi()) {
                return addLineFeedsAfter(node1, 1, 0);
              }
            }
          }
          return getDeclarationBlankLines(mySettings.BLANK_LINES_AROUND_CLASS);
        }
        if (child1Type == FUNCTION) {
          return addLineFeedsAfter(node1, myPhpSettings.BLANK_LINES_AFTER_FUNCTION + 1);
        }
        if (isGlobalDeclaration(child1Type)) {
          // Two line feeds, that is one blank line, after a global declaration.
          return addLineFeedsAfter(node1, 2);
        }
        // Statement-level items each start a new line, except next to a closing or opening tag.
        if (((PhpFormatterUtil.someStatementLevel(child1Type) || child1Type == PhpTokenTypes.opSEMICOLON) &&
             child2Type != PhpTokenTypes.PHP_CLOSING_TAG) ||
            (PhpFormatterUtil.someStatementLevel(child2Type) && child1Type != PhpTokenTypes.PHP_OPENING_TAG)) {

          if (child2Type == RETURN) {
            return createSpacingBeforeReturn(node1, node2);
          }
          if (child2Type == STATEMENT) {
            final ASTNode firstSubChild = node2.getFirstChildNode();
            // An empty statement that is just ";" is joined to the previous one.
            if (firstSubChild != null && firstSubChild.getElementType() == PhpTokenTypes.opSEMICOLON) {
              return forceSingleSpaceIf(false);
            }
          }
          return addLineFeedsAfter(node1, 1);
        }
      }

      if (PhpFormatterUtil.isComment(child1Type)) {
        // A comment inside a statement, call, new expression or declaration is followed by one
        // space; elsewhere by a line feed.
        return isUnderParentOfType(node1, STATEMENT, METHOD_REFERENCE, FUNCTION_CALL, NEW_EXPRESSION, FUNCTION, CLASS_METHOD) ?
               addSingleSpaceIf(true) : addLineFeedsAfter(node1, 1);
      }

      if ((child1Type == PhpTokenTypes.kwRETURN || child1Type == PhpTokenTypes.kwYIELD) && child2Type != PhpTokenTypes.opSEMICOLON) {
        return addSingleSpaceIf(true);
      }

      // Inside a case, the statements after ":" and consecutive case blocks each start a new line.
      if ((isCaseBlock(type) && child1Type == PhpTokenTypes.opCOLON) || (isCaseBlock(child1Type) && isCaseBlock(child2Type))) {
        return addLineFeedsAfter(node1, 1);
      }

      if (child2Type == PhpElementTypes.EXTENDS_LIST || child2Type == PhpElementTypes.IMPLEMENTS_LIST ||
          child1Type == PhpTokenTypes.kwIMPLEMENTS || child1Type == PhpTokenTypes.kwEXTENDS) {
        return addSingleSpaceIf(true);
      }

      // Before ";" no space, unless a multiline chain sends the semicolon to its own line.
      if (child2Type == PhpTokenTypes.opSEMICOLON) {
        if (myPhpSettings.MULTILINE_CHAINED_CALLS_SEMICOLON_ON_NEW_LINE) {
          ASTNode methodRef = getEndingMethodRef(node2);
          if (methodRef != null && isMultilineChainedCall(methodRef, mySettings)) {
            return Spacing.createSpacing(0, 0, 1, false, 0);
          }

          // Otherwise a dependent line feed over the gaps before each "->" of the chain: the
          // semicolon moves only if one of those gaps already has a break.
          final List<TextRange> rangesBetweenMethodCalls = getAllRangesBetweenMethodCalls(methodRef);
          if (!rangesBetweenMethodCalls.isEmpty() && WrappingUtil.getWrapType(mySettings.METHOD_CALL_CHAIN_WRAP) != WrapType.NONE) {
            return Spacing.createDependentLFSpacing(0, 0, rangesBetweenMethodCalls, false, 0);
          }
        }

        return forceSingleSpaceIf(false);
      }
      else if (child1Type == PhpTokenTypes.opSEMICOLON) {
        // Whatever follows a ";" starts a new line.
        return addLineFeedsAfter(node1, 1);
      }

      // A set-visibility modifier such as private(set) gets no space before "(".
      if (isModifier(child1Type) && child2Type == PhpTokenTypes.chLPAREN &&
          BasicPhpPsiUtil.isSetOperationModifier(node1)) {
        return addSingleSpaceIf(false);
      }

      // ")" followed by a modifier or "readonly" gets one space, as in "private(set) readonly".
      if ((child1Type == PhpTokenTypes.chRPAREN &&
           (isModifier(child2Type) || child2Type == PhpTokenTypes.IDENTIFIER && node2.getText().equalsIgnoreCase("readonly")))) {
        return addSingleSpaceIf(true);
      }

      if (child1Type == MODIFIER_LIST || isModifier(child1Type)) {
        return addSingleSpaceIf(true);
      }

      if (child1Type == PhpTokenTypes.ARROW || child2Type == PhpTokenTypes.ARROW) {
        // With chain wrapping on, the space after "->" is forced so any line break stays before
        // the arrow.
        if (child1Type == PhpTokenTypes.ARROW &&
            mySettings.METHOD_CALL_CHAIN_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
          return forceSingleSpaceIf(myPhpSettings.SPACES_AROUND_ARROW);
        }
        return addSingleSpaceIf(myPhpSettings.SPACES_AROUND_ARROW);
      }

      if (child1Type == PhpTokenTypes.SCOPE_RESOLUTION || child2Type == PhpTokenTypes.SCOPE_RESOLUTION) {
        return addSingleSpaceIf(false);
      }

      // In a doc comment, one space between the leading "*" and a tag, unless the tag lies in a
      // PHPDoc attribute list, which stays as written.
      if (child1Type == PhpDocTokenTypes.DOC_LEADING_ASTERISK &&
          (node2.getPsi() instanceof PhpDocTag || child2Type == PhpDocStubElementTypes.phpDocSpecialTag)) {
        if (BasicPhpDocUtil.isInsidePhpDocAttributeList(node1.getPsi())) {
          return Spacing.getReadOnlySpacing();
        }
        return addSingleSpaceIf(true);
      }

      // A control statement's body after ")" is kept on one line or moved to the next, by
      // KEEP_CONTROL_STATEMENT_IN_ONE_LINE.
      if (child1Type == PhpTokenTypes.chRPAREN && (child2Type == PhpElementTypes.STATEMENT || STATEMENTS.contains(child2Type))) {
        if (mySettings.KEEP_CONTROL_STATEMENT_IN_ONE_LINE) {
          return addSingleSpaceIf(true);
        }
        return addLineFeedsAfter(node1, 1);
      }

      if (child1Type == PhpTokenTypes.kwELSE && child2Type == PhpElementTypes.IF) {
        // "else if" joins into "elseif" with COMBINE style, except in the colon form of the
        // alternative syntax.
        if (myPhpSettings.ELSE_IF_STYLE == PhpCodeStyleSettings.ElseIfStyle.COMBINE &&
            node2.findChildByType(PhpTokenTypes.opCOLON) == null) {
          return forceSingleSpaceIf(false);
        }

        if (mySettings.SPECIAL_ELSE_IF_TREATMENT) {
           return forceSingleSpaceIf(true);
        }
        return addSingleSpaceIf(true);
      }
      if (child2Type == PhpDocTokenTypes.DOC_LEADING_ASTERISK) {
        // Each leading "*" of a doc comment starts a new line, exactly one line feed.
        return Spacing.createSpacing(0, 0, 1, false, 0);
      }
      if (child1Type == PhpElementTypes.CLASS_REFERENCE && child2Type == PhpTokenTypes.VARIABLE) {
        return forceSingleSpaceIf(true);
      }
      if (type == PhpElementTypes.CATCH && (child1Type == PhpTokenTypes.opBIT_OR || child2Type == PhpTokenTypes.opBIT_OR)) {
        return addSingleSpaceIf(myPhpSettings.SPACES_AROUND_PIPE_IN_UNION_TYPE);
      }
      if (type == PhpDocStubElementTypes.DOC_COMMENT && node1.getPsi() instanceof PhpDocTag &&
          child2Type == PhpDocTokenTypes.DOC_COMMENT_END) {
        return Spacing.createDependentLFSpacing(1, 1, myNode.getTextRange(), false, 0);
      }

      // Only "@param" tags use the three configurable gaps between tag, type, name and
      // description.
      if (type == PhpDocStubElementTypes.phpDocParam && myNode.getText().startsWith("@param")) {
        if (child1Type == PhpDocTokenTypes.DOC_TAG_NAME && child2Type == PhpDocElementTypes.phpDocType) {
          return addSpaces(myPhpSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE);
        }
        else if (child1Type == PhpDocElementTypes.phpDocType && child2Type == PhpDocElementTypes.phpDocVariable) {
          return addSpaces(myPhpSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME);
        }
        else if (child1Type == PhpDocElementTypes.phpDocVariable && child2Type == PhpDocElementTypes.phpDocTagValue) {
          return addSpaces(myPhpSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION);
        }
      }

      if (myNode.getPsi() instanceof PhpDocTag &&
          child1Type == PhpDocElementTypes.phpDocVariable &&
          child2Type == PhpDocElementTypes.phpDocTagValue) {
        return addSingleSpaceIf(true);
      }

      if (child1Type == NAMESPACE && child2Type == NAMESPACE) {
        return addLineFeedsAfter(node1, 1);
      }

      if (child1Type == PhpTokenTypes.kwECHO || child1Type == PhpTokenTypes.kwINCLUDE || child1Type == PhpTokenTypes.kwINCLUDE_ONCE ||
          child1Type == PhpTokenTypes.kwCLONE || child1Type == PhpTokenTypes.kwREQUIRE || child1Type == PhpTokenTypes.kwREQUIRE_ONCE) {
        if (child2Type == PhpElementTypes.PARENTHESIZED_EXPRESSION || child2Type == PhpTokenTypes.chLPAREN) {
          return addSingleSpaceIf(mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES);
        }
        return addSingleSpaceIf(true);
      }

      if (child1Type == PhpTokenTypes.kwFUNCTION && child2Type == PhpTokenTypes.IDENTIFIER) {
        return addSingleSpaceIf(true);
      }

      if (child1Type == PhpDocElementTypes.phpDocType &&
          (child2Type == PhpDocElementTypes.phpDocVariable || child2Type == PhpDocStubElementTypes.phpDocProperty)) {
        return addSingleSpaceIf(true);
      }

      // In alternative-syntax statements, after ":" and before end keywords like endif, zero or
      // one space with line breaks kept.
      if ((child1Type == PhpTokenTypes.opCOLON && PhpElementTypes.STATEMENTS.contains(type)) ||
          PhpTokenTypes.ALT_SYNTAX_END_KEYWORDS.contains(child2Type)) {
        return Spacing.createSpacing(0, 1, 0, true, mySettings.KEEP_BLANK_LINES_IN_CODE);
      }

      // Fallback for pairs not next to a PHP tag.
      if (child1Type != PhpTokenTypes.PHP_OPENING_TAG && child2Type != PhpTokenTypes.PHP_CLOSING_TAG) {
        if (child1Type == ATTRIBUTES_LIST) {
          final int wrapSetting = PhpAlignmentProcessor.PARAMETER.contains(type) ? myPhpSettings.PARAMETERS_ATTRIBUTES_WRAP
                                                                                 : myPhpSettings.ATTRIBUTES_WRAP;
          // The WRAP_ALWAYS bit in the wrap mask decides whether attributes are always followed by
          // a line feed.
          final int minLineFeeds = (wrapSetting & CommonCodeStyleSettings.WRAP_ALWAYS) == 0 ? 0 : 1;
          return Spacing.createSpacing(1, 1, minLineFeeds, true, 0);
        }

        // Remaining parameter parts, such as a type and its variable, get exactly one space; "&",
        // "?", doc parameter parts and "[" are excluded.
        if (PhpAlignmentProcessor.PARAMETER.contains(type) && !isParameterPrecedingOperator(node1) &&
            !PHPDOC_PARAMETERS_PARTS.contains(child1Type) && !PHPDOC_PARAMETERS_PARTS.contains(child2Type) &&
            child2Type != PhpTokenTypes.chLBRACKET) {
          return forceSingleSpaceIf(true);
        }

        return null;
      }

      // Next to PHP tags: exactly one space, with line breaks and code blank lines kept.
      return Spacing.createSpacing(1, 1, 0, true, mySettings.KEEP_BLANK_LINES_IN_CODE);
    }

    // Reached only when one side is CONSTANTS.
    return addLineFeedsAfter(node1, 1);
  }

  /**
   * Walks down the nested method references of a chain, from the given one into its child
   * reference, collecting the gap before each arrow; null input gives an empty list.
   */
  private static List<TextRange> getAllRangesBetweenMethodCalls(@Nullable ASTNode methodRef) {
    List<TextRange> result = new ArrayList<>();
    for (ASTNode currentMethodRef = methodRef;
         currentMethodRef != null;
         currentMethodRef = currentMethodRef.findChildByType(METHOD_REFERENCE)) {
      TextRange textRange = getRangeBetweenMethodCalls(currentMethodRef);
      if (textRange != null) {
        result.add(textRange);
      }
    }
    return result;
  }

  @Nullable
  private static TextRange getRangeBetweenMethodCalls(@Nullable ASTNode methodRef) {
    // The arrow or nullsafe token before the method name; without it there is no gap to measure.
    ASTNode arrowOrQuest = getArrowOrQuestBeforeMethodRef(methodRef);
    if (arrowOrQuest == null) {
      return null;
    }
    // Only one whitespace node is skipped before taking the node in front of the arrow.
    ASTNode prev = arrowOrQuest.getTreePrev();
    if (prev != null && TokenType.WHITE_SPACE == prev.getElementType()) {
      prev = prev.getTreePrev();
    }
    if (prev == null) {
      return null;
    }
    // The range runs from the last character before the gap to the first character of the arrow;
    // for example, a receiver ending at 10 and an arrow at 14 give 9 to 15, which includes any
    // line break in the gap.
    return new TextRange(prev.getTextRange().getEndOffset() - 1, arrowOrQuest.getStartOffset() + 1);
  }

  /**
   * Counts line feeds between two adjacent use lists: kinds are ranked class 0, function 1, const
   * 2.
   */
  private int getBlankLinesBetweenImports(ASTNode child1, ASTNode child2) {
    PhpUseList useList1 = (PhpUseList)child1.getPsi();
    PhpUseList useList2 = (PhpUseList)child2.getPsi();
    List<PhpUseList> list = PsiTreeUtil.getStubChildrenOfTypeAsList(useList1.getParent(), PhpUseList.class);
    // imports that are not grouped by kind (classes, functions, constants) get no extra blank lines
    if (!ContainerUtil.equalsIdentity(list, ContainerUtil.sorted(list, Comparator.comparingInt(
      (PhpUseList useList) -> useList.isOfConst() ? 2 : useList.isOfFunction() ? 1 : 0)))) {
      return 1;
    }
    // Two use lists of the same kind are also separated by a single line feed.
    if (useList1.isOfFunction() && useList2.isOfFunction() ||
        useList1.isOfConst() && useList2.isOfConst() ||
        !useList1.isOfConst() && !useList2.isOfConst() && !useList2.isOfFunction() && !useList1.isOfFunction()) {
      return 1;
    }
    // Only at a change of kind, for example class imports followed by function imports, are
    // BLANK_LINES_BETWEEN_IMPORTS blank lines added.
    return myPhpSettings.BLANK_LINES_BETWEEN_IMPORTS + 1;
  }

  private Spacing addSpaces(int spaces) {
    return Spacing.createSpacing(spaces, spaces, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * True only for a parameter list followed by ")" where the list is unfinished and the language
   * level does not allow a trailing comma there.
   */
  private static boolean isIncompleteParameterList(@NotNull IElementType ownerType,
                                                   @NotNull ASTNode parameterList,
                                                   @NotNull ASTNode rParenNode) {
    if (parameterList.getElementType() != PhpElementTypes.PARAMETER_LIST) {
      return false;
    }
    Project project = parameterList.getPsi().getProject();
    // Declarations and calls are checked against separate trailing-comma features.
    boolean isDeclaration = FUNCTION_DECLARATIONS.contains(ownerType);
    // a trailing comma is only valid when the language level supports it
    if (PhpLanguageFeature.TRAILING_COMMA_IN_PARAMETER_LIST.isSupported(project) && isDeclaration ||
        PhpLanguageFeature.TRAILING_COMMA_IN_FUNCTION_CALL.isSupported(project) && !isDeclaration) {
      return false;
    }
    return PhpIndentProcessor.isRParenAfterUnfinishedParamList(rParenNode);
  }

  private static boolean isParameterPrecedingOperator(@NotNull ASTNode node) {
    // A one-character "&" or "?" before a parameter, which must stay joined to it.
    return node.getTextLength() == 1 && (node.textContains('&') || node.textContains('?'));
  }

  private static IElementType replaceAsWithIdentifierConditionally(IElementType parentType, IElementType childType) {
    // Only use statements and foreach keep "as" as a keyword; elsewhere it is spaced as an
    // identifier.
    if (childType == PhpTokenTypes.kwAS && parentType != USE && parentType != PhpElementTypes.FOREACH) {
      return PhpTokenTypes.IDENTIFIER;
    }
    return childType;
  }

  /**
   * Line feeds after the opening tag: the larger of the opening-tag setting and the setting for
   * the following kind. For example, 1 after the tag and 2 before a namespace gives 3 line feeds.
   */
  private Spacing getLineFeedsAfterOpeningTag(ASTNode node1, ASTNode node2) {
    int linesAfterOpeningTag = myPhpSettings.BLANK_LINES_AFTER_OPENING_TAG;
    if (BasicPhpPsiUtil.isOfType(node2, PhpStubElementTypes.NAMESPACE)) {
      return addLineFeedsAfter(node1, Math.max(linesAfterOpeningTag, mySettings.BLANK_LINES_BEFORE_PACKAGE) + 1);
    }
    if (BasicPhpPsiUtil.isOfType(node2, PhpStubElementTypes.USE_LIST)) {
      return addLineFeedsAfter(node1, Math.max(linesAfterOpeningTag, mySettings.BLANK_LINES_BEFORE_IMPORTS) + 1);
    }
    if (BasicPhpPsiUtil.isOfType(node2, PhpStubElementTypes.CLASS)) {
      return addLineFeedsAfter(node1, Math.max(linesAfterOpeningTag, mySettings.BLANK_LINES_AROUND_CLASS) + 1);
    }
    return addLineFeedsAfter(node1, linesAfterOpeningTag + 1);
  }

  /**
   * Returns one space when either side is one of the given types, and null when none match so the
   * caller continues.
   */
  @Nullable
  private Spacing keepSpaceAround(IElementType leftType,
                                  IElementType rightType,
                                  IElementType... elementTypes) {
    for (IElementType elementType : elementTypes) {
      if (leftType == elementType || rightType == elementType) {
        return addSingleSpaceIf(true);
      }
    }
    return null;
  }

  /**
   * Returns BLANK_LINES_BEFORE_METHOD_BODY + 1 after the "{" of a non-empty function or method
   * body, else -1.
   */
  private int getBlankLinesBeforeMethodBody(IElementType parentType, IElementType type,
                                            IElementType child1Type, IElementType child2Type) {
    if ((parentType == CLASS_METHOD || parentType == FUNCTION) &&
        ANY_GROUP_STATEMENT.contains(type) &&
        child1Type == PhpTokenTypes.chLBRACE &&
        child2Type != PhpTokenTypes.chRBRACE) {
      return mySettings.BLANK_LINES_BEFORE_METHOD_BODY + 1;
    }
    return -1;
  }

  /**
   * Line feeds after a node, with a given number of blank lines to keep.
   */
  private Spacing addLineFeedsAfter(ASTNode astNode, int lineFeeds, int blankLinesToKeep) {
    ASTNode parent = astNode.getTreeParent();

    // Inside a simple body of a function, method or class that is kept on one line, the break
    // depends on whether the whole owner already spans lines.
    if (BasicPhpPsiUtil.isOfType(parent, PhpElementTypes.ANY_GROUP_STATEMENT) && PhpFormatterUtil.isSimpleGroup(parent)) {
      ASTNode statementNode = parent.getTreeParent();
      if (statementNode != null) {
        final IElementType statementType = statementNode.getElementType();
        if (keepSimple(statementType)) {
          return Spacing.createDependentLFSpacing(1, 1, statementNode.getTextRange(), true, blankLinesToKeep);
        }
      }
    }

    // Inside a heredoc parent the minimum is zero, so existing breaks are kept but none are added.
    final int minLF = myDoNotAddChildLFs ? 0 : lineFeeds;
    return Spacing.createSpacing(0, 0, minLF, mySettings.KEEP_LINE_BREAKS, blankLinesToKeep);
  }

  private boolean keepSimple(IElementType statementType) {
    return (((statementType == FUNCTION) || (statementType == CLASS_METHOD)) &&
            mySettings.KEEP_SIMPLE_METHODS_IN_ONE_LINE) ||
           (statementType == CLASS && mySettings.KEEP_SIMPLE_CLASSES_IN_ONE_LINE);
  }

  /**
   * Same as above, keeping the code blank-line setting.
   */
  private Spacing addLineFeedsAfter(ASTNode astNode, int lineFeeds) {
    return addLineFeedsAfter(astNode, lineFeeds, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * One line feed more than the blank lines asked for, keeping the declaration blank-line setting.
   */
  private Spacing getDeclarationBlankLines(int blankLines) {
    return Spacing.createSpacing(0, 0, blankLines + 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_DECLARATIONS);
  }

  /**
   * Zero or one space while keeping existing line breaks and blank lines; contrast
   * forceSingleSpaceIf, which removes them.
   */
  private Spacing addSingleSpaceIf(boolean condition) {
    final int spaces = condition ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * Zero or one space with line breaks and blank lines removed, so the two nodes end up on one
   * line.
   */
  private static Spacing forceSingleSpaceIf(boolean isOptionSet) {
    final int spaces = isOptionSet ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  /**
   * Steps over whitespace recursively in the given direction; returns null at a comment or at the
   * end of the siblings.
   */
  @Nullable
  private static ASTNode getNonCommentSibling(final ASTNode astNode, boolean isNext) {
    ASTNode sibling;
    if (astNode != null) {
      if (isNext) {
        sibling = astNode.getTreeNext();
      }
      else {
        sibling = astNode.getTreePrev();
      }

      if (sibling != null && !PhpFormatterUtil.isComment(sibling.getElementType())) {
        if (sibling.getPsi() instanceof PsiWhiteSpace) {
          return getNonCommentSibling(sibling, isNext);
        }
        return sibling;
      }
      return null;
    }
    return null;
  }

  private Spacing getParenSpacing(final ASTNode parent, IElementType type, IElementType childType) {
    // Callers pass only "(" or ")" as childType; the newline options are chosen by which one it
    // is.
    assert childType == PhpTokenTypes.chLPAREN || childType == PhpTokenTypes.chRPAREN;

    // Modifiers like private(set) get no space inside the parentheses.
    if (type == MODIFIER_LIST) {
      return addSingleSpaceIf(false);
    }

    if (type == PhpElementTypes.IF || type == PhpElementTypes.ELSE_IF) {
      boolean newLine = childType == PhpTokenTypes.chLPAREN ? myPhpSettings.IF_LPAREN_ON_NEXT_LINE : myPhpSettings.IF_RPAREN_ON_NEXT_LINE;
      return addConditionalLFSpacing(parent, mySettings.SPACE_WITHIN_IF_PARENTHESES, newLine);
    }

    // While, catch and switch parentheses only follow space settings; they have no new-line
    // option.
    if (type == PhpElementTypes.WHILE || type == PhpElementTypes.DO_WHILE) {
      return addSingleSpaceIf(mySettings.SPACE_WITHIN_WHILE_PARENTHESES);
    }

    if (type == PhpElementTypes.FOR || type == PhpElementTypes.FOREACH) {
      boolean newLine = childType == PhpTokenTypes.chLPAREN ? mySettings.FOR_STATEMENT_LPAREN_ON_NEXT_LINE : mySettings.FOR_STATEMENT_RPAREN_ON_NEXT_LINE;
      return addConditionalLFSpacing(parent, mySettings.SPACE_WITHIN_FOR_PARENTHESES, newLine);
    }

    if (type == PhpElementTypes.CATCH) {
      return addSingleSpaceIf(mySettings.SPACE_WITHIN_CATCH_PARENTHESES);
    }

    if (type == PhpElementTypes.SWITCH) {
      return addSingleSpaceIf(mySettings.SPACE_WITHIN_SWITCH_PARENTHESES);
    }

    if (type == FUNCTION || type == CLASS_METHOD) {
      boolean newLine = childType == PhpTokenTypes.chLPAREN ? mySettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE:
                        mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE;
      return addConditionalLFSpacing(parent, mySettings.SPACE_WITHIN_METHOD_PARENTHESES, newLine);
    }
    // A closure "use (...)" list always allows a break inside its parentheses if the list spans
    // lines.
    if (type == USE_LIST) {
      return addConditionalLFSpacing(parent, mySettings.SPACE_WITHIN_METHOD_PARENTHESES, true);
    }
    if (isFunctionCall(type) || BUILT_IN_FUNCTIONS.contains(type) || type == PhpStubElementTypes.DEFINE) {
      boolean newLine = childType == PhpTokenTypes.chLPAREN ? mySettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE:
                        mySettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE;
      return addConditionalLFSpacing(parent, mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES, newLine);
    }

    if (PhpElementTypes.tsARRAY_EXPRESSIONS.contains(type)) {
      boolean newLine = childType == PhpTokenTypes.chLPAREN ? mySettings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE:
                        mySettings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE;
      return addConditionalLFSpacing(parent, mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES, newLine);
    }

    // Any other parentheses follow SPACE_WITHIN_PARENTHESES.
    return addSingleSpaceIf(mySettings.SPACE_WITHIN_PARENTHESES);
  }

  /**
   * True only for functions whose parameter block has exactly one sub-block; methods never
   * qualify.
   */
  private static boolean oneArgumentFunction(IElementType type, Block child) {
    if (type == FUNCTION) {
      return child.getSubBlocks().size() == 1;
    }
    return false;
  }

  private static boolean isFunctionCall(final IElementType type) {
    return type == FUNCTION_CALL || type == METHOD_REFERENCE || type == PhpElementTypes.NEW_EXPRESSION;
  }

  /**
   * Spacing that turns into a line feed only if a range around the parent already has a line
   * break, and only when addNewLine is set.
   */
  private Spacing addConditionalLFSpacing(final ASTNode parent, final boolean addSpace, final boolean addNewLine) {
    // The range starts after any leading attributes and doc comment, so a break inside an
    // attribute does not count.
    int startOffset = getStartOffsetNodeSkippingAttributes(parent).getStartOffset();
    int endOffset = parent.getTextRange().getEndOffset();
    IElementType parentType = parent.getElementType();

    // For method references the range starts at the method name, so breaks in the receiver
    // expression do not count.
    if (parentType == METHOD_REFERENCE) {
      for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        IElementType childType = child.getElementType();
        if (childType == PhpTokenTypes.IDENTIFIER) {
          startOffset = child.getTextRange().getStartOffset();
          break;
        }
      }
    }
    else if (parentType == FUNCTION ||
      parentType == CLASS_METHOD ||
      parentType == PhpElementTypes.IF ||
      parentType == PhpElementTypes.ELSE_IF ||
      parentType == PhpElementTypes.FOR ||
      parentType == PhpElementTypes.FOREACH ||
      parentType == USE_LIST) {
      // For declarations, if, for and use lists the range ends before ")", so a break before ")"
      // itself does not count; -1 comes back when there is no ")".
      endOffset = getOffsetBeforeRightParen(parent);
    }
    else if (isAssignment(parentType)) {
      ASTNode lastChild = parent.getLastChildNode();
      ASTNode deepestFirstNode = getDeepestFirstNode(lastChild);
      if (deepestFirstNode != null) {
        endOffset = deepestFirstNode.getTextRange().getEndOffset();
      }
    }
    else if (parentType == PhpElementTypes.TERNARY_EXPRESSION) {
      // For ternaries the range starts at the last ":", so only breaks after it count.
      for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() == PhpTokenTypes.opCOLON) {
          startOffset = child.getTextRange().getStartOffset();
        }
      }
    }

    // endOffset 0 or -1 means no usable range; the plain space is used.
    if (addNewLine && endOffset > 0) {
      ArrayList<TextRange> boundRanges = getRangesWithoutClosuresAndArraysBodiesForCalls(parent, parentType,
                                                                                         new TextRange(startOffset, endOffset));
      if(!boundRanges.isEmpty()) {
        int spaces = addSpace ? 1 : 0;
        // The first remaining range is used; for calls, closure and array bodies may already have
        // been cut out.
        return Spacing.createDependentLFSpacing(spaces, spaces, ContainerUtil.getFirstItem(boundRanges), mySettings.KEEP_LINE_BREAKS,
                                         mySettings.KEEP_BLANK_LINES_IN_CODE);
      }
    }

    return addSingleSpaceIf(addSpace);
  }

  /**
   * Spacing for a binary operator; a line feed can only be required before the operator, in an
   * expression of the operator's own kind.
   */
  private Spacing binaryOperatorSpacing(@NotNull final ASTNode child2, @NotNull final IElementType currentType,
                                        @NotNull final java.util.function.Predicate<IElementType> isOp,
                                        @NotNull final IElementType expectedExprType, final boolean spaceAroundOperator) {
    if (mySettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE) {
      final boolean child2IsOperatorInOwnExpr = isOp.test(child2.getElementType()) && currentType == expectedExprType;
      if (child2IsOperatorInOwnExpr) {
        // If the operator is followed by a line break, the break moves before it; for example "$a
        // +⏎$b" becomes "$a⏎+ $b" with spaces on.
        final int minLineFeeds = isFollowedByLineBreak(child2) ? 1 : 0;
        return Spacing.createSpacing(spaceAroundOperator ? 1 : 0, spaceAroundOperator? 1 : 0, minLineFeeds,
                                     mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
      }
      // Other positions are forced, removing line breaks, so the operator never ends a line.
      return forceSingleSpaceIf(spaceAroundOperator);
    }
    return addSingleSpaceIf(spaceAroundOperator);
  }

  /**
   * True when the next node is whitespace that contains a line break.
   */
  private static boolean isFollowedByLineBreak(@NotNull ASTNode node) {
    final ASTNode next = node.getTreeNext();
    return next != null && next.getPsi() instanceof PsiWhiteSpace && next.textContains('\n');
  }

  private Spacing binaryOperatorSpacing(@NotNull final ASTNode child2, @NotNull final IElementType currentType,
                                        @NotNull final IElementType operatorToken, @NotNull final IElementType expectedExprType,
                                        final boolean spaceAroundOperator) {
    // Overload for operators matched by a single token type.
    return binaryOperatorSpacing(child2, currentType, t -> t == operatorToken, expectedExprType, spaceAroundOperator);
  }

  /**
   * Removes array and closure bodies of a call's arguments from the ranges, so a multiline closure
   * or array does not by itself count as a multiline call.
   */
  private static void cutOutClosuresAndArraysBodies(ArrayList<TextRange> ranges, ASTNode parent) {
    final ParameterListOwner plo = ObjectUtils.tryCast(parent.getPsi(), ParameterListOwner.class);
    if (plo == null) return;
    final TextRange lineRange = getLineRange(plo.getNode());
    // -1 makes nested parameter checks fail, since no line starts before offset -1, when the
    // document cannot be found.
    final int DUMMY_LINE_END_OFFSET_IF_NO_LINE = -1;
    int lineEndOffset = lineRange == null ? DUMMY_LINE_END_OFFSET_IF_NO_LINE : lineRange.getEndOffset();
    for (PsiElement parameter : plo.getParameters()) {
      processRangesToCutOut(lineEndOffset, ranges, parameter);
    }
  }

  /**
   * Arrays lose all but their first child; closures are cut through their first child; nested
   * calls recurse.
   */
  private static void processRangesToCutOut(int lineEndOffset, ArrayList<TextRange> ranges, PsiElement parameter) {
    if (parameter instanceof ArrayCreationExpression) {
      cutOutExceptFirstChild(parameter, ranges);
    }
    else if (BasicPhpPsiUtil.isOfType(parameter, PhpElementTypes.CLOSURE)) {
      cutOutExceptFirstChild(parameter.getFirstChild(), ranges);
    }
    else if (parameter instanceof ParameterListOwner) {
      cutOutClosuresAndArraysBodiesOnLine(lineEndOffset, ranges, (ParameterListOwner)parameter);
    }
  }

  /**
   * Only parameters whose line starts no later than the end of the outer call's line are cut, so
   * arguments on later lines still count.
   */
  private static void cutOutClosuresAndArraysBodiesOnLine(int lineEndOffset, ArrayList<TextRange> ranges, ParameterListOwner parameterListOwner) {
    for (PsiElement parameter : parameterListOwner.getParameters()) {
      final TextRange lineRange = getLineRange(parameter.getNode());
      if(lineRange != null && lineRange.getStartOffset() <= lineEndOffset) {
        processRangesToCutOut(lineEndOffset, ranges, parameter);
      }
    }
  }

  /**
   * Replaces the first range containing the element with a head up to the end of the element's
   * first child and a tail from the element's end. For example, range 0 to 50 and an array at 10
   * to 40 with "[" at 10 to 11 give 0 to 11 and 40 to 50.
   */
  private static void cutOutExceptFirstChild(PsiElement element, List<TextRange> ranges) {
    final TextRange range = element.getTextRange();
    int index = ContainerUtil.indexOf(ranges, r -> r.contains(range));
    if (index < 0) {
      return;
    }
    final TextRange removedRange = ranges.remove(index);
    final PsiElement firstElement = element.getFirstChild();
    if (firstElement == null) {
      return;
    }
    final TextRange firstChildRange = firstElement.getTextRange();
    final TextRange head = TextRange.create(removedRange.getStartOffset(), firstChildRange.getEndOffset());
    // Pieces of length one or less are dropped because they cannot hold a line break with anything
    // around it.
    if (head.getLength() > 1) {
      ranges.add(head);
    }
    final TextRange tail = TextRange.create(range.getEndOffset(), removedRange.getEndOffset());
    if (tail.getLength() > 1) {
      ranges.add(tail);
    }
  }

  @NotNull
  private static ASTNode getStartOffsetNodeSkippingAttributes(ASTNode parent) {
    // When the first child is an attribute list, attributes, doc comments and whitespace are
    // skipped and the first other child is returned; otherwise, or if all are skipped, the parent
    // itself.
    ASTNode startOffsetNode = parent.getFirstChildNode();
    if (startOffsetNode.getElementType() == ATTRIBUTES_LIST) {
      do {
        IElementType elementType = startOffsetNode.getElementType();
        if (elementType == ATTRIBUTES_LIST || elementType == PhpDocStubElementTypes.DOC_COMMENT || elementType == TokenType.WHITE_SPACE) {
          startOffsetNode = startOffsetNode.getTreeNext();
        }
        else {
          return startOffsetNode;
        }
      }
      while(startOffsetNode != null);
    }
    return parent;
  }

  /**
   * Returns the end offset of the node before ")", skipping one whitespace node, or -1 when there
   * is no ")".
   */
  private static int getOffsetBeforeRightParen(@NotNull ASTNode parent) {
    ASTNode child = parent.getFirstChildNode();
    while (child != null) {
      final ASTNode next = child.getTreeNext();
      if (next == null || next.getElementType() != PhpTokenTypes.chRPAREN) {
        child = next;
        continue;
      }
      if (child.getPsi() instanceof PsiWhiteSpace) {
        child = child.getTreePrev();
      }
      break;
    }
    return child != null ? child.getTextRange().getEndOffset() : -1;
  }

  /**
   * Follows first children down to the first leaf; null only for null input.
   */
  @Nullable
  private static ASTNode getDeepestFirstNode(ASTNode node) {
    if (node == null) {
      return null;
    }
    ASTNode firstChild = node.getFirstChildNode();
    if (firstChild == null) {
      return node;
    }
    return getDeepestFirstNode(firstChild);
  }

  /**
   * Spacing before a "{" or block group by owner type; null means no rule matched and getSpacing
   * continues.
   */
  @Nullable
  private Spacing getSpacingBeforeLeftBrace(ASTNode prevNode, ASTNode node, IElementType parentType) {
    if (parentType == PhpElementTypes.METHOD_REFERENCE ||
        parentType == PhpElementTypes.FIELD_REFERENCE) {
      return addSingleSpaceIf(false);
    }
    if (parentType == CLASS) {
      final ASTNode parent = prevNode.getTreeParent();
      final int spaces = mySettings.SPACE_BEFORE_CLASS_LBRACE ? 1 : 0;
      PsiElement clazz = parent.getPsi();
      // An empty class stays on one line when the option is set.
      if (myPhpSettings.FORCE_EMPTY_CLASSES_IN_ONE_LINE && isEmptyClass(parent)) {
        return Spacing.createSpacing(spaces, spaces, 0, false, 0);
      }

      // Named and anonymous classes use separate brace-style settings; end-of-line style forces
      // the brace onto the header line.
      final boolean anonymous = clazz instanceof PhpClass && ((PhpClass)clazz).isAnonymous();
      if (!anonymous) {
        if (mySettings.CLASS_BRACE_STYLE == CommonCodeStyleSettings.END_OF_LINE) {
          return forceSingleSpaceIf(mySettings.SPACE_BEFORE_CLASS_LBRACE);
        }
      } else if (myPhpSettings.ANONYMOUS_BRACE_STYLE == CommonCodeStyleSettings.END_OF_LINE) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_CLASS_LBRACE);
      }

      // A simple class kept on one line gets a break before "{" only if the class spans lines.
      if (mySettings.KEEP_SIMPLE_CLASSES_IN_ONE_LINE && isSimpleGroup(parent)) {
        return Spacing.createDependentLFSpacing(spaces, spaces, parent.getTextRange(), false, 0);
      }
      return addLineFeedsAfter(prevNode, 1);
    }
    else if (parentType == FUNCTION || parentType == CLASS_METHOD) {
      final ASTNode parent = prevNode.getTreeParent();
      int braceStyle = mySettings.METHOD_BRACE_STYLE;

      if (parent != null) {
        final int spaces = mySettings.SPACE_BEFORE_METHOD_LBRACE ? 1 : 0;
        if (myPhpSettings.FORCE_EMPTY_METHODS_IN_ONE_LINE) {
          // The body is the last child of the declaration; an empty body stays on one line when
          // the option is set.
          ASTNode groupStatement = parent.getLastChildNode();
          if (isEmptyGroup(groupStatement)) {
            return Spacing.createSpacing(spaces, spaces, 0, false, 0);
          }
        }

        ASTNode superParent = parent.getTreeParent();
        // A function inside a closure node uses the lambda brace style.
        if (superParent != null && superParent.getElementType() == PhpElementTypes.CLOSURE) {
          braceStyle = mySettings.LAMBDA_BRACE_STYLE;
        }

        // Next-line style: a simple body kept on one line gets a break only if the function spans
        // lines; otherwise the brace moves down, except as addNewLineBeforeLBraceConditionally
        // allows.
        if (braceStyle == CommonCodeStyleSettings.NEXT_LINE) {
          ASTNode groupStatement = parent.getLastChildNode();
          if (mySettings.KEEP_SIMPLE_METHODS_IN_ONE_LINE && isSimpleGroup(groupStatement)) {
            return Spacing.createDependentLFSpacing(spaces, spaces, parent.getTextRange(), false, 0);
          }

          return addNewLineBeforeLBraceConditionally(prevNode, spaces);
        }
        else if (braceStyle == CommonCodeStyleSettings.END_OF_LINE) {
          return forceSingleSpaceIf(mySettings.SPACE_BEFORE_METHOD_LBRACE);
        }
      }
      return addLineFeedsAfter(prevNode, 1);
    }
    else if (parentType == PROPERTY_HOOK) {
      return forceSingleSpaceIf(mySettings.SPACE_BEFORE_METHOD_LBRACE);
    }
    else if (PhpElementTypes.tsARRAY_EXPRESSIONS.contains(parentType)) {
      return addSingleSpaceIf(false);
    }
    if (parentType == NAMESPACE) {
      return myPhpSettings.NAMESPACE_BRACE_STYLE == CommonCodeStyleSettings.END_OF_LINE
             ? forceSingleSpaceIf(true) : addLineFeedsAfter(prevNode, 1);
    }
    // End-of-line style, or a block on one line between a closing and an opening tag, keeps "{" on
    // the same line with the per-statement space setting.
    if (mySettings.BRACE_STYLE == CommonCodeStyleSettings.END_OF_LINE || isOneLiner(node)) {
      if (parentType == PhpElementTypes.IF) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_IF_LBRACE);
      }
      if (parentType == PhpElementTypes.ELSE || parentType == PhpElementTypes.ELSE_IF) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_ELSE_LBRACE);
      }
      if (parentType == PhpElementTypes.WHILE) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_WHILE_LBRACE);
      }
      else if (parentType == PhpElementTypes.FOR || parentType == PhpElementTypes.FOREACH) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_FOR_LBRACE);
      }
      else if (parentType == DO_WHILE) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_DO_LBRACE);
      }
      else if (parentType == PhpElementTypes.SWITCH) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_SWITCH_LBRACE);
      }
      else if (parentType == PhpElementTypes.TRY) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_TRY_LBRACE);
      }
      else if (parentType == PhpElementTypes.CATCH) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_CATCH_LBRACE);
      }
      else if (parentType == PhpElementTypes.FINALLY) {
        return forceSingleSpaceIf(mySettings.SPACE_BEFORE_FINALLY_LBRACE);
      }
      else if (parentType == USE_LIST || parentType == PhpElementTypes.CASE || parentType == PhpElementTypes.CASE_DEFAULT ||
               parentType == PhpElementTypes.MATCH_EXPRESSION) {
        return forceSingleSpaceIf(true);
      }
    }
    else {
      // Next-line brace style for other statements.
      return addLineFeedsAfter(prevNode, 1);
    }
    return null;
  }

  /**
   * Spacing before else, catch, finally or do-while's while; the keyword joins the line only when
   * no line break is required or the node is a template one-liner.
   */
  private Spacing createSpacingBeforeKeyword(ASTNode leftNode, ASTNode node, boolean requiresLineBreak, boolean requiresSpace) {
    if (!requiresLineBreak || isOneLiner(node)) {
      IElementType leftType = leftNode != null ? leftNode.getElementType() : null;
      // After a braced block, the keyword follows "}" with a forced space.
      if (ANY_GROUP_STATEMENT.contains(leftType) || leftType == ELSE_IF || leftType == CATCH) {
        final ASTNode lastChild = leftNode.getLastChildNode();
        if (lastChild != null) {
          final ASTNode innerLastChild =
            BasicPhpPsiUtil.isOfType(lastChild, ANY_GROUP_STATEMENT) ? lastChild.getLastChildNode() : lastChild;

          if (innerLastChild != null && innerLastChild.getElementType() == PhpTokenTypes.chRBRACE) {
            return forceSingleSpaceIf(requiresSpace);
          }
        }
        // After an unbraced body the keyword moves to the next line, unless it is a one-liner.
        if (!isOneLiner(node)) {
          return addLineFeedsAfter(leftNode, 1);
        }
      }
      else if (leftType == PhpTokenTypes.opCOLON) {
        // After ":" in alternative syntax, zero or one space with breaks kept.
        return Spacing.createSpacing(1, 1, 0, true, mySettings.KEEP_BLANK_LINES_IN_CODE);
      }
      return addSingleSpaceIf(requiresSpace);
    }

    return addLineFeedsAfter(leftNode, 1);
  }

  /**
   * True when the node's first leaf shares its line with a later closing tag and an earlier
   * opening tag, as in a template line like "<?php } else { ?>".
   */
  private static boolean isOneLiner(ASTNode node) {
    final LeafElement leaf = node != null ? TreeUtil.findFirstLeaf(node) : null;
    final TextRange line = getLineRange(leaf);
    if (line == null) {
      return false;
    }
    if (!isClosingTagOnSameLine(leaf, line)) {
      return false;
    }
    return isOpeningTagOnSameLine(leaf, line);
  }

  /**
   * The document line containing the leaf's start; null when any of the PSI, the file or the
   * document is missing.
   */
  private static TextRange getLineRange(final ASTNode leaf) {
    if (leaf != null) {
      final PsiElement psi = leaf.getPsi();
      if (psi != null) {
        final PsiFile file = psi.getContainingFile();
        if (file != null) {
          Document document = PsiDocumentManager.getInstance(psi.getProject()).getDocument(file);
          if (document != null) {
            int line = document.getLineNumber(leaf.getStartOffset());
            return TextRange.create(document.getLineStartOffset(line), document.getLineEndOffset(line));
          }
        }
      }
    }
    return null;
  }

  /**
   * Scans forward leaf by leaf while inside the line.
   */
  private static boolean isClosingTagOnSameLine(ASTNode leaf, TextRange line) {
    for (ASTNode next = leaf; next != null && line.contains(next.getTextRange()); next = TreeUtil.nextLeaf(next)) {
      if (BasicPhpPsiUtil.isOfType(next, PhpTokenTypes.PHP_CLOSING_TAG)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Scans backward leaf by leaf while inside the line, accepting either kind of opening tag.
   */
  private static boolean isOpeningTagOnSameLine(ASTNode leaf, TextRange line) {
    for (ASTNode prev = leaf; prev != null && line.contains(prev.getTextRange()); prev = TreeUtil.prevLeaf(prev)) {
      if (BasicPhpPsiUtil.isOfType(prev, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG)) {
        return true;
      }
    }
    return false;
  }

  /**
   * After a comma, when the list is wrapped on every item, a line feed follows each comma exactly
   * when the list or its parentheses span lines.
   */
  private Spacing createSpaceAfterComma(ASTNode parent) {
    final IElementType parentType = parent.getElementType();

    final int spaces = mySettings.SPACE_AFTER_COMMA ? 1 : 0;
    final Spacing defaultSpacing = addSingleSpaceIf(mySettings.SPACE_AFTER_COMMA);

    final ASTNode superParent = parent.getTreeParent();
    if (superParent == null) {
      return defaultSpacing;
    }

    final IElementType superType = superParent.getElementType();
    // Covers declaration parameter and closure-use lists, call argument lists, short arrays and
    // group uses, each with its own wrap setting.
    if (((parentType == USE_LIST || parentType == PARAMETER_LIST) && (superType == FUNCTION || superType == CLASS_METHOD) &&
         ((mySettings.METHOD_PARAMETERS_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
        ((parentType == PhpElementTypes.PARAMETER_LIST) && (superType == FUNCTION_CALL || superType == METHOD_REFERENCE) &&
         ((mySettings.CALL_PARAMETERS_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
        ((parentType == PhpElementTypes.ARRAY_CREATION_EXPRESSION) &&
         ((mySettings.ARRAY_INITIALIZER_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
        ((parentType == USE_BRACES) && ((myPhpSettings.GROUP_USE_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0))) {
      // Group uses measure from the first to the last use; other lists measure from "(" to ")"
      // around them.
      TextRange range = parentType == USE_BRACES ? getUsesRange(parent) : getOuterParenthesisRange(parent);

      if (range != null) {
        ArrayList<TextRange> ranges = getRangesWithoutClosuresAndArraysBodiesForCalls(superParent, superType, range);
        return Spacing.createDependentLFSpacing(spaces, spaces, ranges, mySettings.KEEP_LINE_BREAKS,
                                         mySettings.KEEP_BLANK_LINES_IN_CODE);
      }
    }

    return addSingleSpaceIf(mySettings.SPACE_AFTER_COMMA);
  }

  @NotNull
  private ArrayList<TextRange> getRangesWithoutClosuresAndArraysBodiesForCalls(ASTNode superParent, IElementType superType, TextRange range) {
    // The list is mutable so cutOutClosuresAndArraysBodies can split the single range.
    ArrayList<TextRange> ranges = new ArrayList<>(Collections.singletonList(range));
    // Cutting happens only for calls and only when multiline arrays and lambdas are not meant to
    // make the call multiline.
    if (isFunctionCall(superType) && !myPhpSettings.TREAT_MULTILINE_ARRAYS_AND_LAMBDAS_MULTILINE) {
      cutOutClosuresAndArraysBodies(ranges, superParent);
    }
    return ranges;
  }

  @Nullable
  private static TextRange getOuterParenthesisRange(ASTNode listNode) {
    // Lists other than parameter lists use their own range.
    if (listNode.getElementType() != PhpElementTypes.PARAMETER_LIST) {
      return listNode.getTextRange();
    }
    // Searches back and forward from the list among its siblings for the parentheses; null if
    // either is missing.
    ASTNode prevChild = listNode;
    while (prevChild != null && prevChild.getElementType() != PhpTokenTypes.chLPAREN) {
      prevChild = prevChild.getTreePrev();
    }
    if (prevChild == null) {
      return null;
    }
    ASTNode nextChild = listNode;
    while (nextChild != null && nextChild.getElementType() != PhpTokenTypes.chRPAREN) {
      nextChild = nextChild.getTreeNext();
    }
    if (nextChild == null) {
      return null;
    }
    return new TextRange(prevChild.getTextRange().getStartOffset(), nextChild.getTextRange().getEndOffset());
  }

  @Nullable
  private static TextRange getUsesRange(@NotNull ASTNode useBraces) {
    ASTNode firstUse = useBraces.getFirstChildNode();
    while (firstUse != null && !BasicPhpPsiUtil.isOfType(firstUse, USE)) {
      firstUse = firstUse.getTreeNext();
    }

    ASTNode lastUse = useBraces.getLastChildNode();
    while (lastUse != null && !BasicPhpPsiUtil.isOfType(lastUse, USE)) {
      lastUse = lastUse.getTreePrev();
    }
    if (firstUse != null && lastUse != null) {
      return new TextRange(firstUse.getTextRange().getStartOffset(), lastUse.getTextRange().getEndOffset());
    }

    return null;
  }

  /**
   * Before a return, the configured blank lines apply only when the block holds some other
   * statement; a return alone in its block, or after a doc comment, gets one line feed.
   */
  private Spacing createSpacingBeforeReturn(ASTNode leftNode, ASTNode retNode) {
    assert retNode.getElementType() == RETURN : "Not a return node: " + retNode.getElementType();

    final Spacing defaultSpacing = addLineFeedsAfter(leftNode, 1);

    if (myPhpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT != 0 && leftNode.getElementType() != PhpDocStubElementTypes.DOC_COMMENT) {
      ASTNode parent = retNode.getTreeParent();
      if (parent != null && BasicPhpPsiUtil.isOfType(parent, PhpElementTypes.ANY_GROUP_STATEMENT)) {
        for (ASTNode childNode = parent.getFirstChildNode(); childNode != null; childNode = childNode.getTreeNext()) {
          IElementType childType = childNode.getElementType();

          if (!(childNode.getPsi() instanceof PsiWhiteSpace) && STATEMENTS.contains(childType) && childNode != retNode) {
            return Spacing.createSpacing(0, 0, myPhpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT + 1, mySettings.KEEP_LINE_BREAKS,
                                         mySettings.KEEP_BLANK_LINES_IN_CODE);
          }
        }
        return defaultSpacing;
      }
      return defaultSpacing;
    }
    return defaultSpacing;
  }

  /**
   * From the node before a body, steps back over a return type, its colon and whitespace, normally
   * reaching ")".
   */
  private static ASTNode skipReturnTypeDeclaration(ASTNode node) {
    ASTNode treePrev = node;

    if (treePrev.getElementType() == RETURN_TYPE) {
      treePrev = node.getTreePrev();
      if (treePrev.getPsi() instanceof PsiWhiteSpace) {
        treePrev = treePrev.getTreePrev();
      }

      if (treePrev.getElementType() == PhpTokenTypes.opCOLON) {
          treePrev = treePrev
              .getTreePrev();
      }
    }

    if (treePrev.getPsi() instanceof PsiWhiteSpace) {
      treePrev = treePrev.getTreePrev();
    }

    return treePrev;
  }

  /**
   * With KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE, the brace may stay after ")"; the range runs from the
   * last parameter to the start of the node before the brace plus one.
   */
  private Spacing addNewLineBeforeLBraceConditionally(final ASTNode prevNode, int spaces) {
    ASTNode beforeReturnType = skipReturnTypeDeclaration(prevNode);

    if (myPhpSettings.KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE && beforeReturnType.getElementType() == PhpTokenTypes.chRPAREN) {
      ASTNode paramNode = beforeReturnType.getTreePrev();
      if (paramNode.getPsi() instanceof PsiWhiteSpace) {
        paramNode = paramNode.getTreePrev();
      }
      if (paramNode != null && paramNode.getElementType() == PhpElementTypes.PARAMETER_LIST) {
        paramNode = paramNode.getLastChildNode();
        if (paramNode != null) {
          final TextRange range = new TextRange(paramNode.getTextRange().getStartOffset(), prevNode.getTextRange().getStartOffset() + 1);
          // When ")" may go to its own line or methods use next-line braces, the spacing depends
          // on that range; otherwise the brace stays with a fixed space.
          if (mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE || mySettings.METHOD_BRACE_STYLE == CommonCodeStyleSettings.NEXT_LINE) {
            return Spacing.createDependentLFSpacing(spaces, spaces, range, false, 0,
              LINE_BREAK_IF_NO_OTHER_LINE_BREAK);
          } else {
            return Spacing.createSpacing(spaces, spaces, 0, false, mySettings.KEEP_BLANK_LINES_IN_CODE);
          }
        }
      }
    }

    return addLineFeedsAfter(beforeReturnType, 1);
  }

  /**
   * False inside statements, strings and heredocs, true when SPACE_WITHIN_BRACKETS is set, and
   * otherwise only for some non-literal array indexes.
   */
  private boolean shouldAddSpacesWithinBrackets(final ASTNode node, IElementType nodeType) {
    if (isUnderParentOfType(node, PhpElementTypes.STATEMENT, PhpElementTypes.STRING, PhpElementTypes.HEREDOC)) {
      return false;
    }
    if (mySettings.SPACE_WITHIN_BRACKETS) {
      return true;
    }

    // With SPACES_AROUND_VAR_WITHIN_BRACKETS, an index that is a variable or an expression other
    // than a string or number gets spaces, as in "$a[ $i ]" but "$a[0]".
    if (nodeType == PhpElementTypes.ARRAY_ACCESS_EXPRESSION && myPhpSettings.SPACES_AROUND_VAR_WITHIN_BRACKETS) {
      ASTNode child = node.getLastChildNode();
      if (child != null && child.getElementType() == PhpTokenTypes.chRBRACKET) {
        child = child.getTreePrev();
      }
      if (child instanceof PsiWhiteSpace) {
        child = child.getTreePrev();
      }
      if (child != null && child.getElementType() == PhpElementTypes.ARRAY_INDEX) {
        child = child.getFirstChildNode();
        final IElementType childType = child != null ? child.getElementType() : null;

        if (childType == VARIABLE || PhpElementTypes.tsEXPRESSIONS.contains(childType) &&
                                     childType != PhpElementTypes.STRING && childType != PhpElementTypes.NUMBER){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Blank lines between two class members as the largest of all matching settings, -1 when none
   * match.
   */
  private int getBlankLinesBetweenClassMembers(@NotNull ASTNode leftNode, @NotNull ASTNode rightNode) {
    IElementType child1Type = leftNode.getElementType();
    IElementType child2Type = rightNode.getElementType();

    // A line comment is skipped back to the member before it, and the rules are applied to that
    // member.
    if (child1Type == PhpTokenTypes.LINE_COMMENT) {
      ASTNode leftPrev = getNonCommentSibling(leftNode, false);
      return leftPrev != null ? getBlankLinesBetweenClassMembers(leftPrev, rightNode) : -1;
    }
    int minBlankLines = -1;

    if (child1Type == PhpTokenTypes.chLBRACE) {
      return mySettings.BLANK_LINES_AFTER_CLASS_HEADER;
    }

    if (child2Type == PhpTokenTypes.chRBRACE) {
      return mySettings.BLANK_LINES_BEFORE_CLASS_END;
    }

    if (child1Type == CLASS_CONSTANTS || child2Type == CLASS_CONSTANTS) {
      minBlankLines = Math.max(minBlankLines, myPhpSettings.BLANK_LINES_AROUND_CONSTANTS);
    }
    if (child1Type == ENUM_CASE || child2Type == ENUM_CASE) {
      minBlankLines = Math.max(minBlankLines, myPhpSettings.BLANK_LINES_AROUND_ENUM_CASES);
    }
    if (PhpFormatterUtil.isClassField(child1Type) || PhpFormatterUtil.isClassField(child2Type)) {
      minBlankLines = Math.max(minBlankLines, mySettings.BLANK_LINES_AROUND_FIELD);
    }
    // For example, a field next to a method with 0 around fields and 1 around methods gives 1.
    if ((child1Type == CLASS_METHOD && PhpFormatterUtil.isClassMember(child2Type)) ||
        (child2Type == CLASS_METHOD && PhpFormatterUtil.isClassMember(child1Type))) {

      minBlankLines = Math.max(minBlankLines, mySettings.BLANK_LINES_AROUND_METHOD);
    }
    return minBlankLines;
  }

  /**
   * A line comment is end-of-line when something precedes it on its line, that is when the node
   * before it is not whitespace containing a line break.
   */
  private static boolean isEndOfLineComment(ASTNode node) {
    final IElementType nodeType = node.getElementType();

    if (nodeType == PhpTokenTypes.LINE_COMMENT) {
      final ASTNode prevNode = node.getTreePrev();
      if (prevNode != null && (!(prevNode.getPsi() instanceof PsiWhiteSpace) || !prevNode.textContains('\n'))) {
        return true;
      }
    }
    return false;
  }

  /**
   * A closing tag belongs to an echo tag if the nearest opening tag before it among its siblings
   * is the echo kind.
   */
  private static boolean isEchoClosingTag(@NotNull ASTNode astNode) {
    if (astNode.getElementType() == PhpTokenTypes.PHP_CLOSING_TAG) {
      ASTNode prev = astNode.getTreePrev();
      while (prev != null) {
        IElementType prevType = prev.getElementType();
        if (prevType == PhpTokenTypes.PHP_ECHO_OPENING_TAG) {
          return true;
        }
        if (prevType == PhpTokenTypes.PHP_OPENING_TAG) {
          return false;
        }
        prev = prev.getTreePrev();
      }
    }
    return false;
  }

  private Spacing createEchoTagSpacing() {
    final int spaces = myPhpSettings.SPACES_WITHIN_SHORT_ECHO_TAGS ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * True for an "=&" token longer than two characters, such as "= &", which contains a space.
   */
  private static boolean isAssignmentByRefOperatorWithSpaceInside(@NotNull ASTNode node) {
    IElementType nodeType = node.getElementType();
    if (nodeType == PhpTokenTypes.opASGN) {
      final CharSequence chars = node.getChars();
      if (chars.length() > 1 && chars.charAt(chars.length() - 1) == '&') {
        return chars.length() > 2;
      }
    }
    return false;
  }


  /**
   * Looks for a line break just before the node, moving up to the parent when no whitespace
   * precedes it.
   */
  private static boolean isAfterLineBreak(@NotNull ASTNode node) {
    ASTNode prev = node.getTreePrev();
    if (prev != null && prev.getPsi() instanceof PsiWhiteSpace) {
      return prev.textContains('\n');
    }
    ASTNode parent = node.getTreeParent();
    return parent != null && isAfterLineBreak(parent);
  }

  private static boolean isBeforeLineBreak(@NotNull ASTNode node) {
    ASTNode next = node.getTreeNext();
    if (next != null && next.getPsi() instanceof PsiWhiteSpace) {
      return next.textContains('\n');
    }
    ASTNode parent = node.getTreeParent();
    return parent != null && isBeforeLineBreak(parent);
  }

  /**
   * BLANK_LINES_AFTER_PACKAGE, raised to BLANK_LINES_BEFORE_IMPORTS when a use list follows, plus
   * one line feed.
   */
  private Spacing getSpacingAfterNamespaceDeclaration(@NotNull ASTNode namespaceNode, @Nullable ASTNode nodeAfter) {
    int minLines = mySettings.BLANK_LINES_AFTER_PACKAGE;

    if (nodeAfter != null && nodeAfter.getElementType() == USE_LIST) {
      minLines = Math.max(mySettings.BLANK_LINES_AFTER_PACKAGE, mySettings.BLANK_LINES_BEFORE_IMPORTS);
    }

    return addLineFeedsAfter(namespaceNode, minLines + 1);
  }
}
