/*
 * Static helpers for walking the PHP tree through siblings, children and parents. They accept null
 * input and answer null, false or an empty list instead of failing. The three isOfType forms test
 * an element or node against token and element types. getNameIdentifier, getDocCommentFor and
 * isSetOperationModifier each combine these tests with sibling walks that skip white space. No
 * state is kept apart from the fixed set of visibility keywords.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Null-safe walks over the PHP tree.
 */
public final class BasicPhpPsiUtil {
  /**
   * These are the visibility keywords that isSetOperationModifier accepts before "(set)". Any
   * other modifier, such as static, gives false.
   */
  private static final TokenSet MODIFIERS = TokenSet.create(PhpTokenTypes.kwPUBLIC, PhpTokenTypes.kwPROTECTED, PhpTokenTypes.kwPRIVATE);

  private BasicPhpPsiUtil() {
  }

  /**
   * A null element gives false before getNode is called.
   */
  public static boolean isOfType(@Nullable PsiElement element, IElementType @NotNull ... types) {
    return element != null && isOfType(element.getNode(), types);
  }

  /**
   * A new TokenSet is built from the arguments on every call. With no types given, nothing matches
   * and the result is false.
   */
  public static boolean isOfType(@Nullable ASTNode node, IElementType @NotNull ... types) {
    return node != null && TokenSet.create(types).contains(node.getElementType());
  }

  public static boolean isOfType(@Nullable ASTNode node, @NotNull TokenSet types) {
    return node != null && types.contains(node.getElementType());
  }

  /**
   * Walks the direct children from first to last, tokens and white space included, and keeps the
   * ones the condition accepts, in order. A null element gives a new empty list.
   */
  public static @NotNull List<PsiElement> getChildren(@Nullable PsiElement element, @NotNull Condition<PsiElement> condition) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (condition.value(child)) children.add(child);
    }
    return children;
  }

  /**
   * The first sibling after the element that meets the condition.
   */
  public static @Nullable PsiElement getNextSiblingByCondition(@Nullable PsiElement element, @NotNull Condition<PsiElement> condition) {
    // The walk starts after the element, so the element itself is never tested.
    for (PsiElement e = element == null ? null : element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  /**
   * The nearest sibling before the element that is not white space; unless strict, comments are
   * skipped too.
   */
  public static @Nullable PsiElement getPrevSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (isIgnored(e, strict)) e = e.getPrevSibling();
    return e;
  }

  /**
   * The nearest sibling after the element that is not white space; unless strict, comments are
   * skipped too.
   */
  public static @Nullable PsiElement getNextSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (isIgnored(e, strict)) e = e.getNextSibling();
    return e;
  }

  /**
   * isIgnored(null, ...) is false, so both walks stop at the end of the sibling chain instead of
   * calling a method on null.
   */
  private static boolean isIgnored(@Nullable PsiElement e, boolean strict) {
    return e instanceof PsiWhiteSpace || !strict && e instanceof PsiComment;
  }

  /**
   * The nearest parent that meets the condition, the file included; unless strict, the element
   * itself counts.
   */
  public static @Nullable PsiElement getParentByCondition(@Nullable PsiElement element, boolean strict, @NotNull Condition<PsiElement> condition) {
    // The innermost ancestor that matches wins, because the walk goes outward one parent at a time
    // until getParent gives null.
    for (PsiElement e = element == null || !strict ? element : element.getParent(); e != null; e = e.getParent()) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  /**
   * The full "<?php" tag that the offset is in or right after, else null.
   */
  public static @Nullable PsiElement findFullPhpTagAtOffset(@Nullable PsiFile file, int offset) {
    // The token checked is the one holding the character just before the offset. With "<?php" at
    // offsets 0 to 4, both 1 and 5 find it. An offset of 0 or less gives null without a lookup.
    PsiElement tag = file == null || offset <= 0 ? null : file.findElementAt(offset - 1);
    // The text is compared ignoring case, so "<?PHP" also counts.
    return isOfType(tag, PhpTokenTypes.PHP_OPENING_TAG) && "<?php".equalsIgnoreCase(tag.getText()) ? tag : null;
  }

  /**
   * For the value of a named argument, "name: value", the name; else null.
   */
  public static @Nullable PsiElement getNameIdentifier(@Nullable PsiElement element) {
    // Both backward steps are strict, so a comment between the name, the colon and the value gives
    // null. "f(name: $v)" gives "name".
    PsiElement colon = getPrevSiblingIgnoreWhitespace(element, true);
    PsiElement name = isOfType(colon, PhpTokenTypes.opCOLON) ? getPrevSiblingIgnoreWhitespace(colon, true) : null;
    // Keywords are accepted as names too, since a named argument such as "array: $v" uses a
    // reserved word.
    boolean isName = isOfType(name, PhpTokenTypes.IDENTIFIER) || name != null && PhpTokenTypes.tsKEYWORDS.contains(name.getNode().getElementType());
    // Only a value directly inside a PARAMETER_LIST qualifies, so a colon elsewhere gives null.
    // element is non-null at this point, because isName can be true only when a sibling was found.
    return isName && isOfType(element.getParent(), PhpElementTypes.PARAMETER_LIST) ? name : null;
  }

  /**
   * The doc comment right before the element, only white space between. A field or constant has
   * its doc comment before its declaration.
   */
  public static @Nullable PhpDocComment getDocCommentFor(@Nullable PhpPsiElement element) {
    PsiElement parent = element == null ? null : element.getParent();
    boolean member = isOfType(parent, PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS);
    // The step is strict, so a plain comment between the doc comment and the declaration hides it.
    PsiElement prev = getPrevSiblingIgnoreWhitespace(member ? parent : element, true);
    return prev instanceof PhpDocComment ? (PhpDocComment)prev : null;
  }

  /**
   * A visibility modifier limited to writing, as the "private" of "private(set)".
   */
  public static boolean isSetOperationModifier(@Nullable ASTNode node) {
    // For "private(set)", the siblings after the modifier are "(" and then "set". For "private
    // string $x", the next sibling is not "(", so set stays null and the result is false.
    PsiElement paren = node == null ? null : getNextSiblingIgnoreWhitespace(node.getPsi(), true);
    PsiElement set = isOfType(paren, PhpTokenTypes.chLPAREN) ? getNextSiblingIgnoreWhitespace(paren, true) : null;
    return isOfType(node, MODIFIERS) && set != null && "set".equalsIgnoreCase(set.getText());
  }
}
