/*
 * Parses a declared type into one marker of the caller's kind. parse checks the first token with
 * isTypeStart, takes a leading "?", then hands off to parseReferences. parseReferences reads class
 * references joined by "|" or "&" and recurses for a parenthesised group. isTypeDeclaration tells
 * the three type-declaration element kinds apart from every other element type.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared type: "?" and a name, or names joined by "|" (union) or "&" (intersection), each name a
 * CLASS_REFERENCE.
 */
public final class TypeDeclaration implements PhpElementTypes {
  private TypeDeclaration() {
  }

  public static boolean isTypeDeclaration(@Nullable IElementType type) {
    return type == FIELD_TYPE || type == PARAMETER_TYPE || type == RETURN_TYPE;
  }

  /**
   * IDENTIFIER and BACKSLASH open plain and qualified names, and chLPAREN opens a group such as
   * "(A&B)|null". Any other first token makes parse return false without creating a marker.
   */
  static boolean isTypeStart(@Nullable IElementType type) {
    return type == IDENTIFIER || type == BACKSLASH || type == opQUEST || type == kwARRAY || type == kwSTATIC || type == chLPAREN;
  }

  /**
   * A type of the given kind, if one starts here.
   */
  public static boolean parse(@NotNull PsiBuilder b, @NotNull IElementType kind) {
    if (!isTypeStart(b.getTokenType())) return false;
    PsiBuilder.Marker type = b.mark();
    // Only one "?" is taken, and it sits inside the type marker, not inside the first reference.
    if (b.getTokenType() == opQUEST) b.advanceLexer();
    parseReferences(b);
    type.done(kind);
    return true;
  }

  /**
   * Names joined by "|" or "&"; a group in parentheses, as in "(A&B)|null", is a CLASS_REFERENCES_GROUP.
   */
  private static void parseReferences(PsiBuilder b) {
    // At least one item is read before the joiner test. The joiner is consumed by
    // ExpressionParsing.advance inside the loop condition, and its result decides whether another
    // item is read.
    do {
      if (b.getTokenType() == chLPAREN) {
        PsiBuilder.Marker group = b.mark();
        b.advanceLexer();
        parseReferences(b);
        // The group marker is closed whether or not expect finds the ")", so the markers stay
        // nested.
        ExpressionParsing.expect(b, chRPAREN, "')'");
        group.done(CLASS_REFERENCES_GROUP);
      }
      else {
        ExpressionParsing.parseClassReference(b);
      }
    }
    // An "&" before the parameter's variable or "..." passes it by reference instead.
    while ((b.getTokenType() == opBIT_OR ||
            b.getTokenType() == opBIT_AND && b.lookAhead(1) != PhpTokenTypes.VARIABLE && b.lookAhead(1) != opVARIADIC) &&
           ExpressionParsing.advance(b));
  }
}
