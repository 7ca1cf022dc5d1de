/*
 * Chooses the formatter Wrap for each child of one PHP syntax node, from the element types of that
 * node and the child and from the common and PHP code style settings. The constructor computes one
 * shared wrap for the node. createChildWrap then tests a fixed series of element-type cases, where
 * the first case that returns wins and null means no wrap. getSharedWrap hands out that shared
 * wrap. For a binary expression or method reference nested in a parent of the same type, with
 * wrap-on-every-item set, it instead returns the parent block's child wrap, so the nested levels
 * share one wrap.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.WrappingUtil;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.TypeDeclaration;
import com.jetbrains.php.lang.psi.BasicPhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWrappingProcessor extends PhpFormatterUtil {

  private final CommonCodeStyleSettings mySettings;
  private final PhpCodeStyleSettings myPhpSettings;
  private final ASTNode myNode;
  /**
   * Set only by initSharedWrap, so it reads the settings in effect when this processor was built;
   * stays null when no case there matches.
   */
  private Wrap mySharedWrap;
  private final PhpBlock myOwner;

  PhpWrappingProcessor(@NotNull PhpBlock owner, ASTNode node, CommonCodeStyleSettings settings, PhpCodeStyleSettings phpSettings) {
    myNode = node;
    mySettings = settings;
    myPhpSettings = phpSettings;
    myOwner = owner;
    // Must run after mySettings and myPhpSettings are assigned, because initSharedWrap reads both.
    initSharedWrap(node);
  }

  /**
   * Case order matters: an earlier match hides every later check. childWrap is reused where all
   * items must share one wrap (wrap-on-every-item or CHOP_DOWN_IF_LONG), and preferredWrap is the
   * parent wrap for call arguments when PREFER_PARAMETERS_WRAP is off.
   */
  Wrap createChildWrap(final ASTNode child, final @Nullable Wrap preferredWrap, final @Nullable Wrap childWrap) {

    final IElementType childType = child.getElementType();
    final IElementType parentType = myNode.getElementType();

    // Separators get NONE, so a comma or semicolon stays on the line of the item before it.
    if (childType == opCOMMA || childType == opSEMICOLON) {
      return Wrap.createWrap(WrapType.NONE, false);
    }

    // Every item of an extends or implements list except its keyword uses EXTENDS_LIST_WRAP.
    if ((parentType == PhpElementTypes.EXTENDS_LIST || parentType == PhpElementTypes.IMPLEMENTS_LIST) &&
        childType != kwEXTENDS && childType != kwIMPLEMENTS) {
      return Wrap.createWrap(mySettings.EXTENDS_LIST_WRAP, true);
    }

    if (childType == IMPLEMENTS_LIST || childType == EXTENDS_LIST) {
      return Wrap.createWrap(mySettings.EXTENDS_KEYWORD_WRAP, true);
    }

    if (parentType == PhpElementTypes.PARAMETER_LIST) {
      ASTNode superParent = myNode.getTreeParent();
      if (superParent != null) {
        if (superParent.getElementType() == FUNCTION_CALL
          || superParent.getElementType() == METHOD_REFERENCE
          || superParent.getElementType() == NEW_EXPRESSION
        ) {
          // A colon or a child with a name identifier gets NONE, so no break is placed before it.
          if (childType == opCOLON || BasicPhpPsiUtil.getNameIdentifier(child.getPsi()) != null) {
            return Wrap.createWrap(WrapType.NONE, true);
          }
          else if (myNode.getFirstChildNode() == child && mySettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE) {
            return Wrap.createWrap(getCallParametersParenWrapType(), true);
          }
          else if (mySettings.CALL_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
            if (myNode.getFirstChildNode() == child) {
              return Wrap.createWrap(WrapType.NONE, true);
            }
            else if (!mySettings.PREFER_PARAMETERS_WRAP && preferredWrap != null) {
              return Wrap.createChildWrap(preferredWrap, WrappingUtil.getWrapType(mySettings.CALL_PARAMETERS_WRAP), true);
            }
            else if ((mySettings.CALL_PARAMETERS_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0 && childWrap != null) {
              return childWrap;
            }
            else if (!isPrecededBy(child, PhpTokenTypes.C_STYLE_COMMENT) && !isPrecededBy(child, PhpDocStubElementTypes.DOC_COMMENT)) {
              return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.CALL_PARAMETERS_WRAP), true);
            }
          }
        }
        // Declared parameters of a function or method: the list's first child wraps only if the
        // open paren goes on the next line, and the rest use METHOD_PARAMETERS_WRAP.
        if ((superParent.getElementType() == PhpStubElementTypes.FUNCTION
          || superParent.getElementType() == PhpStubElementTypes.CLASS_METHOD
        ) && mySettings.METHOD_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
          if (myNode.getFirstChildNode() == child) {
            return mySettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE
              ? Wrap.createWrap(WrapType.NORMAL, true)
              : Wrap.createWrap(WrapType.NONE, true);
          }
          else {
            return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.METHOD_PARAMETERS_WRAP), true);
          }
        }
      }
    }

    if (parentType == FUNCTION_CALL
      || parentType == METHOD_REFERENCE
      || parentType == NEW_EXPRESSION) {
      if (childType == chRPAREN) {
        // For "foo()" the paren follows "(" or an empty PARAMETER_LIST, so it gets NONE even when
        // the paren-on-next-line option is set.
        if (isEmptyParameterList(getPreviousNonWhitespaceSibling(child))) {
          return Wrap.createWrap(WrapType.NONE, true);
        }
        else if (mySettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE) {
          return Wrap.createWrap(getCallParametersParenWrapType(), true);
        }
        else if (mySettings.CALL_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
          return Wrap.createWrap(WrapType.NONE, true);
        }
      }
      if (PhpAlignmentProcessor.isArrowOrNullsafeQuestOp(child)) {
        // Only an arrow or nullsafe operator for which isAtChainedCall holds and
        // isAtFirstMethodReference does not may wrap, using childWrap when given; any other such
        // operator gets NONE.
        if (isAtChainedCall(child) && !isAtFirstMethodReference(child)) {
          return childWrap != null ? childWrap
                                   : Wrap.createWrap(WrappingUtil.getWrapType(mySettings.METHOD_CALL_CHAIN_WRAP), true);
        }
        return Wrap.createWrap(WrapType.NONE, true);
      }
    }

    if ((parentType == PhpStubElementTypes.FUNCTION
      || parentType == PhpStubElementTypes.CLASS_METHOD
    ) &&
      mySettings.METHOD_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP &&
      childType == chRPAREN &&
        mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE) {
      return Wrap.createWrap(WrapType.NORMAL, true);
    }

    // Inside a closure's use list, the captured variables wrap like method parameters; the keyword
    // and parens are left to later cases.
    if (parentType == PhpStubElementTypes.USE_LIST) {
      ASTNode superParent = myNode.getTreeParent();
      if (superParent != null && superParent.getElementType() == PhpStubElementTypes.FUNCTION) {
        if (childType != PhpTokenTypes.kwUSE && childType != PhpTokenTypes.chLPAREN && childType != PhpTokenTypes.chRPAREN)
          return Wrap.createWrap(mySettings.METHOD_PARAMETERS_WRAP, true);
      }
    }

    if (parentType == PhpElementTypes.USE_BRACES && childType == PhpStubElementTypes.USE) {
      return Wrap.createWrap(myPhpSettings.GROUP_USE_WRAP, true);
    }

    if ((parentType == PhpElementTypes.FOR || parentType == PhpElementTypes.FOREACH)
      && mySettings.FOR_STATEMENT_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
      if ((childType == chLPAREN) ||
        (childType == chRPAREN) ||
          isPrecededBy(child, chLPAREN)) {
        return Wrap.createWrap(WrapType.NONE, true);
      }
      else {
        return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.FOR_STATEMENT_WRAP), true);
      }
    }

    if (mySettings.BINARY_OPERATION_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP &&
      PhpElementTypes.BINARY_EXPRESSIONS.contains(parentType)) {
      if (!isBinaryOperator(childType)) {
        //Do not wrap before the first operand
        if (myNode.getTextRange().getStartOffset() == child.getTextRange().getStartOffset()) {
          return null;
        }
        // When the sign goes on the next line, the break belongs before the operator, so an
        // operand right after an operator gets NONE.
        if ((isPrecededBy(child, BINARY_OPERATORS) && mySettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE) ||
            isAfterLeftBrace(child)) {
          return Wrap.createWrap(WrapType.NONE, true);
        }
        else {
          return childWrap == null ? Wrap.createWrap(WrappingUtil.getWrapType(mySettings.BINARY_OPERATION_WRAP), true) : childWrap;
        }
      }
      else if (mySettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE) {
        return childWrap == null ? Wrap.createWrap(WrappingUtil.getWrapType(mySettings.BINARY_OPERATION_WRAP), true) : childWrap;
      }
    }

    if (mySettings.ASSIGNMENT_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP &&
      ((parentType == PhpElementTypes.ASSIGNMENT_EXPRESSION) || (parentType == PhpElementTypes.MULTIASSIGNMENT_EXPRESSION))) {
      if (!isAssignmentOperator(childType)) {
        // An operand wraps unless it follows an assignment operator while the sign is placed on
        // the next line; in that case the operator takes the wrap instead.
        if (!isPrecededBy(child, PhpTokenTypes.tsASGN_OPS) || !mySettings.PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE) {
          return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.ASSIGNMENT_WRAP), true);
        }
        else {
          return Wrap.createWrap(WrapType.NONE, true);
        }
      }
      else if (mySettings.PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE) {
        return Wrap.createWrap(WrapType.NORMAL, true);
      }
    }

    if (parentType == PhpElementTypes.TERNARY_EXPRESSION) {
      if (myNode.getFirstChildNode() == child) {
        return Wrap.createWrap(WrapType.NONE, true);
      }
      else {
        // With signs on the next line, "?" and ":" take TERNARY_OPERATION_WRAP and the branches
        // right after them get NONE; without it, the roles swap.
        if (mySettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE) {
          if (!isPrecededBy(child, PhpTokenTypes.opQUEST) && !isPrecededBy(child, PhpTokenTypes.opCOLON)) {
            return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.TERNARY_OPERATION_WRAP), true);
          }
          else {
            return Wrap.createWrap(WrapType.NONE, true);
          }
        }
        else {
          if (childType == opQUEST || childType == opCOLON) {
            return Wrap.createWrap(WrapType.NONE, true);
          }
          else {
            return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.TERNARY_OPERATION_WRAP), true);
          }
        }
      }
    }

    if (parentType == PhpElementTypes.ARRAY_CREATION_EXPRESSION) {
      ASTNode firstChild = myNode.getFirstChildNode();
      // Long form "array(...)": the keyword and "(" get null. The short form "[...]" treats every
      // child but "[" the same way.
      if (firstChild != null && firstChild.getElementType() == PhpTokenTypes.kwARRAY) {
        if (childType == PhpTokenTypes.kwARRAY || childType == PhpTokenTypes.chLPAREN) {
          return null;
        }
        WrapType elementWrapType = getArrayInitializerWrapType(mySettings, child, PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN);
        // CHOP_DOWN_IF_LONG returns childWrap so that all elements share one wrap; childWrap may
        // be null here.
        if (elementWrapType == WrapType.CHOP_DOWN_IF_LONG) {
          return childWrap;
        }
        return Wrap.createWrap(elementWrapType, true);
      }
      else if (childType != PhpTokenTypes.chLBRACKET) {
        WrapType elementWrapType = getArrayInitializerWrapType(mySettings, child, PhpTokenTypes.chLBRACKET, PhpTokenTypes.chRBRACKET);
        if (elementWrapType == WrapType.CHOP_DOWN_IF_LONG) {
          return childWrap;
        }
        return Wrap.createWrap(elementWrapType, true);
      }
    }

    if ((parentType == PhpStubElementTypes.CLASS_METHOD && childType == PhpTokenTypes.kwFUNCTION) ||
      (parentType == PhpStubElementTypes.CLASS && childType == PhpTokenTypes.kwCLASS)) {
      // With MODIFIER_LIST_WRAP, the function keyword of a method and the class keyword of a class
      // always get an ALWAYS wrap.
      if (mySettings.MODIFIER_LIST_WRAP) {
        return Wrap.createWrap(WrapType.ALWAYS, true);
      }
    }

    // The "|" and "&" separators of a union or intersection type all return the same shared wrap,
    // so they wrap as one group.
    if (isCompoundTypeContainer(parentType) &&
        (childType == opBIT_OR || childType == opBIT_AND) &&
        mySharedWrap != null) {
      return mySharedWrap;
    }

    return null;
  }

  private static boolean isCompoundTypeContainer(IElementType type) {
    return TypeDeclaration.isTypeDeclaration(type) || type == PhpElementTypes.CLASS_REFERENCES_GROUP;
  }

  /**
   * The paren options still force ALWAYS when argument wrapping is DO_NOT_WRAP, so they take
   * effect on their own.
   */
  private WrapType getCallParametersParenWrapType() {
    return mySettings.CALL_PARAMETERS_WRAP == CommonCodeStyleSettings.DO_NOT_WRAP
           ? WrapType.ALWAYS
           : WrappingUtil.getWrapType(mySettings.CALL_PARAMETERS_WRAP);
  }

  /**
   * For "[1, 2]" with brackets as the braces: "1" follows "[" and "]" is the right brace, so both
   * get NONE, while "2" gets ARRAY_INITIALIZER_WRAP.
   */
  public static WrapType getArrayInitializerWrapType(CommonCodeStyleSettings settings,
                                                     ASTNode node,
                                                     IElementType lBraceType,
                                                     IElementType rBraceType) {
    //Empty array or after left brace do not wrap
    if (node.getElementType() == rBraceType || FormatterUtil.isPrecededBy(node, lBraceType)) {
      return WrapType.NONE;
    }
    return WrappingUtil.getWrapType(settings.ARRAY_INITIALIZER_WRAP);
  }

  private void initSharedWrap(ASTNode node) {
    if (node == null) return;

    IElementType nodeType = node.getElementType();
    // Any of these node kinds with its wrap-on-every-item bit set gets one CHOP_DOWN_IF_LONG wrap,
    // and the return keeps the compound-type case from replacing it.
    if (
      (isAssignmentOperator(nodeType) && ((mySettings.ASSIGNMENT_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
      (PhpElementTypes.tsARRAY_EXPRESSIONS.contains(nodeType) && ((mySettings.ARRAY_INITIALIZER_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
      (PhpElementTypes.BINARY_EXPRESSIONS.contains(nodeType) && ((mySettings.BINARY_OPERATION_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
      (nodeType == PhpElementTypes.PARAMETER_LIST && ((mySettings.CALL_PARAMETERS_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
      (nodeType == PhpElementTypes.METHOD_REFERENCE && ((mySettings.METHOD_CALL_CHAIN_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0))
    ) {
      mySharedWrap = Wrap.createWrap(WrapType.CHOP_DOWN_IF_LONG, true);
      return;
    }

    if (isCompoundTypeContainer(nodeType) && myPhpSettings.UNION_TYPE_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
      mySharedWrap = Wrap.createWrap(getCompoundTypeWrapType(myPhpSettings.UNION_TYPE_WRAP), true);
    }
  }

  private static WrapType getCompoundTypeWrapType(int unionTypeWrap) {
    // The WRAP_ON_EVERY_ITEM bit is masked off first, so WRAP_ALWAYS combined with that bit still
    // maps to ALWAYS instead of going through getWrapType with the bit set.
    int baseType = unionTypeWrap & (~CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM);
    return baseType == CommonCodeStyleSettings.WRAP_ALWAYS
           ? WrapType.ALWAYS
           : WrappingUtil.getWrapType(unionTypeWrap);
  }

  Wrap getSharedWrap() {
    IElementType nodeType = myNode.getElementType();
    if ((PhpElementTypes.BINARY_EXPRESSIONS.contains(nodeType) && ((mySettings.BINARY_OPERATION_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0)) ||
      (nodeType == PhpElementTypes.METHOD_REFERENCE && ((mySettings.METHOD_CALL_CHAIN_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0))) {
      ASTNode parent = myNode.getTreeParent();
      // In "$a + $b + $c", if the inner "+" node sits directly in another of the same element
      // type, it returns the parent block's child wrap, so all operators break together.
      if (parent != null && parent.getElementType() == myNode.getElementType()) {
        final BlockWithParent parentBlock = myOwner.getParent();
        if (parentBlock instanceof PhpBlock) {
          return ((PhpBlock)parentBlock).getChildWrap();
        }
      }
    }
    return mySharedWrap;
  }

  /**
   * True when prev is "(" or a PARAMETER_LIST with no children; a null prev gives false.
   */
  private static boolean isEmptyParameterList(@Nullable ASTNode prev) {
    if (prev == null) {
      return false;
    }
    IElementType prevType = prev.getElementType();
    if (prevType == PhpTokenTypes.chLPAREN) {
      return true;
    }
    else {
      return prevType == PARAMETER_LIST && prev.getFirstChildNode() == null;
    }
  }
}
