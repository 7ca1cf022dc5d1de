/*
 * Builds PHP expression trees on a PsiBuilder by precedence climbing. parse enters binary at level
 * 0, and each binary level takes its operands from the next tighter level through operand. The
 * chain ends in unary, postfix and primary, while parseAssignmentLevel and coalesce place ternary
 * and "??" below "and". Each method opens a marker, or uses precede to wrap an operand already
 * done when an operator follows, and closes it with an element type, so the tree nests as it is
 * read. Errors are recorded without consuming tokens, except in errorToken, so loops must make
 * progress on their own. The public helpers are shared with StatementParsing.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expressions by PHP's precedence. Each parse method returns the done marker of what it read, or
 * null, having read nothing, when no expression starts here.
 */
public final class ExpressionParsing implements PhpElementTypes {
  // Binary operators from the loosest; left-associative chains nest to the left. Ternary, "??" and
  // assignment sit between "and" and "||".
  private static final TokenSet[] LEVELS = {
    TokenSet.create(opLIT_OR), TokenSet.create(opLIT_XOR), TokenSet.create(opLIT_AND),
    TokenSet.create(opOR), TokenSet.create(opAND), TokenSet.create(opBIT_OR), TokenSet.create(opBIT_XOR), TokenSet.create(opBIT_AND),
    TokenSet.create(opEQUAL, opNOT_EQUAL, opIDENTICAL, opNOT_IDENTICAL, opSPACESHIP),
    TokenSet.create(opLESS, opGREATER, opLESS_OR_EQUAL, opGREATER_OR_EQUAL), TokenSet.create(opPIPE),
    TokenSet.create(opCONCAT), TokenSet.create(opSHIFT_LEFT, opSHIFT_RIGHT), TokenSet.create(opPLUS, opMINUS),
    TokenSet.create(opMUL, opDIV, opREM), TokenSet.create(kwINSTANCEOF)};
  /**
   * Parallel to LEVELS index for index, so both arrays must keep the same length and order; binary
   * picks a chain's node type by its level, e.g. index 13 (plus, minus) gives ADDITIVE_EXPRESSION.
   */
  private static final IElementType[] LEVEL_TYPES = {
    LOGICAL_EXPRESSION, LOGICAL_EXPRESSION, LOGICAL_EXPRESSION, LOGICAL_EXPRESSION, LOGICAL_EXPRESSION, BIT_EXPRESSION,
    BIT_EXPRESSION, BIT_EXPRESSION, EQUALITY_EXPRESSION, RELATIONAL_EXPRESSION, PIPE_EXPRESSION, CONCATENATION_EXPRESSION, SHIFT_EXPRESSION,
    ADDITIVE_EXPRESSION, MULTIPLICATIVE_EXPRESSION, INSTANCEOF_EXPRESSION};
  /**
   * Index of "||" in LEVELS: operand sends level 2 ("and") to parseAssignmentLevel, whose coalesce
   * restarts the chain at this level, which puts ternary and "??" between "and" and "||".
   */
  private static final int TERNARY_LEVEL = 3;
  /**
   * The last level, whose operands come straight from unary; "!" restarts here so that its operand
   * can still take instanceof.
   */
  private static final int INSTANCEOF_LEVEL = LEVELS.length - 1;
  private static final TokenSet STRINGS = TokenSet.create(STRING_LITERAL, STRING_LITERAL_SINGLE_QUOTE, HEREDOC_LITERAL);
  private static final TokenSet INCLUDES = TokenSet.create(kwINCLUDE, kwINCLUDE_ONCE, kwREQUIRE, kwREQUIRE_ONCE);
  /**
   * Prefix operators whose node is UNARY_EXPRESSION rather than INFIX_EXPRESSION: casts, "@" and
   * clone.
   */
  private static final TokenSet UNARY_OPS = TokenSet.orSet(CAST_OPERATORS, TokenSet.create(opSILENCE, kwCLONE));

  private ExpressionParsing() {
  }

  public static @Nullable PsiBuilder.Marker parse(@NotNull PsiBuilder b) {
    // Level 0 is "or", so this reads a whole expression including "and", "xor" and "or".
    return binary(b, 0);
  }

  /**
   * What may stand on the right of "=": no "and", "or" or "xor".
   */
  public static @Nullable PsiBuilder.Marker parseAssignmentLevel(@NotNull PsiBuilder b) {
    PsiBuilder.Marker left = coalesce(b);
    // A loop rather than recursion nests a chain to the left: "a ? b : c ? d : e" reads as "(a ? b
    // : c) ? d : e", since the else part is read by coalesce and stops at the next "?".
    while (left != null && b.getTokenType() == opQUEST) {
      PsiBuilder.Marker ternary = left.precede();
      b.advanceLexer();
      // The middle part is a full expression and is skipped for the short form "a ?: b".
      if (b.getTokenType() != opCOLON) parseOrError(b);
      // Without ":" the else part is not read, but the ternary node still closes.
      if (expect(b, opCOLON, "':'")) required(b, coalesce(b));
      ternary.done(TERNARY_EXPRESSION);
      left = ternary;
    }
    return left;
  }

  public static void parseOrError(@NotNull PsiBuilder b) {
    required(b, parse(b));
  }

  private static void required(PsiBuilder b, @Nullable PsiBuilder.Marker expression) {
    // Only records an error; no token is consumed, so a caller's loop must advance on its own.
    if (expression == null) b.error("Expression expected");
  }

  /**
   * Always true, to go on in a loop condition such as "comma && advance".
   */
  public static boolean advance(@NotNull PsiBuilder b) {
    b.advanceLexer();
    return true;
  }

  /**
   * On a mismatch the token stays in place and false is returned, which lets callers skip the part
   * that would follow the missing token.
   */
  public static boolean expect(@NotNull PsiBuilder b, @NotNull IElementType type, @NotNull String what) {
    if (b.getTokenType() == type) {
      b.advanceLexer();
      return true;
    }
    b.error(what + " expected");
    return false;
  }

  /**
   * The token, whatever it is, in an error element; so a loop over unknown text always moves on.
   */
  public static void errorToken(@NotNull PsiBuilder b, @NotNull String message) {
    PsiBuilder.Marker error = b.mark();
    b.advanceLexer();
    error.error(message);
  }

  /**
   * Reads a name such as "Foo", "\Foo\Bar" or "Foo\" (before a group use's brace); after a
   * backslash a keyword is a name too.
   */
  public static boolean parseName(@NotNull PsiBuilder b) {
    boolean any = false;
    // A leading backslash counts as read, which also lets a keyword be the first segment, as in
    // "\list".
    if (b.getTokenType() == BACKSLASH) {
      b.advanceLexer();
      any = true;
    }
    // Example "\Foo\Bar": the backslash sets any, Foo is read, the next backslash is consumed, Bar
    // is read, and the loop stops as no backslash follows; after "Foo\" the loop ends at the next
    // token that is not a name.
    while (b.getTokenType() == IDENTIFIER || any && tsKEYWORDS.contains(b.getTokenType())) {
      b.advanceLexer();
      any = true;
      if (b.getTokenType() != BACKSLASH) break;
      b.advanceLexer();
    }
    return any;
  }

  public static boolean parseClassReference(@NotNull PsiBuilder b) {
    PsiBuilder.Marker reference = b.mark();
    // static and array stand alone as class references, with no name read.
    if (b.getTokenType() == kwSTATIC || b.getTokenType() == kwARRAY) {
      b.advanceLexer();
    }
    else if (!parseName(b)) {
      // Dropping the mark leaves no node and no token consumed on failure.
      reference.drop();
      b.error("Class name expected");
      return false;
    }
    reference.done(CLASS_REFERENCE);
    return true;
  }

  private static @Nullable PsiBuilder.Marker operand(PsiBuilder b, int level) {
    // Trace from parse: binary(0) reaches binary(2), whose operand(2) calls parseAssignmentLevel,
    // whose coalesce calls binary(3), and so on up to binary(15), whose operand calls unary since
    // 16 is LEVELS.length.
    return level + 1 == TERNARY_LEVEL ? parseAssignmentLevel(b) : level + 1 == LEVELS.length ? unary(b) : binary(b, level + 1);
  }

  private static @Nullable PsiBuilder.Marker binary(PsiBuilder b, int level) {
    PsiBuilder.Marker left = operand(b, level);
    // Left-associative: for "1 - 2 - 3" the right operand reads only tighter levels and stops at
    // the second "-", so the loop wraps (1 - 2) and then ((1 - 2) - 3).
    while (left != null && LEVELS[level].contains(b.getTokenType())) {
      IElementType op = b.getTokenType();
      PsiBuilder.Marker expression = left.precede();
      b.advanceLexer();
      // The right side of instanceof is a class reference, unless it is a variable, as in "$a
      // instanceof $cls", which is read as an operand.
      if (op == kwINSTANCEOF && b.getTokenType() != PhpTokenTypes.VARIABLE) {
        parseClassReference(b);
      }
      else {
        required(b, operand(b, level));
      }
      // "<=>" shares the equality level but is typed RELATIONAL_EXPRESSION.
      expression.done(op == opSPACESHIP ? RELATIONAL_EXPRESSION : LEVEL_TYPES[level]);
      left = expression;
    }
    return left;
  }

  private static @Nullable PsiBuilder.Marker coalesce(PsiBuilder b) {
    PsiBuilder.Marker left = binary(b, TERNARY_LEVEL);
    // Right-associative by recursion: "a ?? b ?? c" becomes "a ?? (b ?? c)"; the left side is a
    // whole "||" chain, so "??" binds looser than "||".
    if (left == null || b.getTokenType() != opCOALESCE) return left;
    PsiBuilder.Marker expression = left.precede();
    b.advanceLexer();
    required(b, coalesce(b));
    expression.done(COALESCE_EXPRESSION);
    return expression;
  }

  private static @Nullable PsiBuilder.Marker unary(PsiBuilder b) {
    IElementType type = b.getTokenType();
    IElementType result;
    // The mark opens before the operator so that the prefix node spans it; the postfix branch
    // drops it and wraps the base instead.
    PsiBuilder.Marker expression = b.mark();
    if (type == opNOT) {
      // "!" is looser than instanceof: "!$a instanceof B" negates the whole test.
      b.advanceLexer();
      required(b, binary(b, INSTANCEOF_LEVEL));
      result = INFIX_EXPRESSION;
    }
    else if (type == opMINUS || type == opPLUS || type == opBIT_NOT || type == opINCREMENT || type == opDECREMENT || UNARY_OPS.contains(type)) {
      b.advanceLexer();
      // Prefix operators nest by recursion, e.g. "- -$a" is an INFIX_EXPRESSION around another;
      // the operand is a postfix chain, so "(int)$a['x']" casts the element.
      required(b, unary(b));
      result = type == opINCREMENT || type == opDECREMENT ? INFIX_WRITE_EXPRESSION : UNARY_OPS.contains(type) ? UNARY_EXPRESSION : INFIX_EXPRESSION;
    }
    else if (INCLUDES.contains(type) || type == kwPRINT || type == kwTHROW || type == kwYIELD) {
      b.advanceLexer();
      // "yield" may stand alone, take "from", or give a key before "=>".
      if (type == kwYIELD && "from".equalsIgnoreCase(b.getTokenText())) b.advanceLexer();
      // The operand is read at assignment level, so "print $a and $b" leaves "and $b" to the
      // enclosing binary level.
      PsiBuilder.Marker operand = parseAssignmentLevel(b);
      if (type != kwYIELD) required(b, operand);
      else if (operand != null && b.getTokenType() == opHASH_ARRAY && advance(b)) required(b, parseAssignmentLevel(b));
      result = INCLUDES.contains(type) ? INCLUDE_EXPRESSION : UNARY_EXPRESSION;
    }
    else {
      expression.drop();
      PsiBuilder.Marker base = postfix(b);
      if (base == null || b.getTokenType() != opPOW) return base;
      // "**" binds tighter than a unary minus on its left and takes one on its right.
      expression = base.precede();
      b.advanceLexer();
      // Reading the right side with unary makes "**" right-associative: "2 ** 3 ** 2" reads as "2
      // ** (3 ** 2)".
      required(b, unary(b));
      result = MULTIPLICATIVE_EXPRESSION;
    }
    expression.done(result);
    return expression;
  }

  private static @Nullable PsiBuilder.Marker postfix(PsiBuilder b) {
    // Kept to recognise an array literal or list() as the direct left side of an assignment.
    IElementType first = b.getTokenType();
    PsiBuilder.Marker base = primary(b);
    PsiBuilder.Marker left = base;
    if (left == null) return null;
    while (true) {
      IElementType type = b.getTokenType();
      // Every turn wraps the chain so far in a new marker, which is dropped when no postfix
      // operator follows.
      PsiBuilder.Marker expression = left.precede();
      // Covers "->", "::" and nullsafe "?->"; for the last the "?" is consumed first.
      if (type == ARROW || type == SCOPE_RESOLUTION || type == opQUEST && b.lookAhead(1) == ARROW) {
        if (type == opQUEST) b.advanceLexer();
        b.advanceLexer();
        IElementType name = b.getTokenType();
        IElementType result = FIELD_REFERENCE;
        // A bare name or keyword after "::" is a class constant and after "->" a field; a variable
        // name after either stays FIELD_REFERENCE.
        if (name == IDENTIFIER || tsKEYWORDS.contains(name)) {
          b.advanceLexer();
          if (type == SCOPE_RESOLUTION) result = CLASS_CONSTANT_REFERENCE;
        }
        else if (name == PhpTokenTypes.VARIABLE) {
          b.advanceLexer();
        }
        else if (name == chLBRACE) {
          parseBraced(b);
        }
        else {
          // No token is consumed, so the node closes and the chain goes on with what follows.
          b.error("Name expected");
        }
        if (b.getTokenType() == chLPAREN) {
          // A following "(" turns any member access into a call; "(...)" makes it CALLABLE_METHOD.
          result = parseArguments(b) ? CALLABLE_METHOD : METHOD_REFERENCE;
        }
        expression.done(result);
      }
      else if (type == chLBRACKET) {
        b.advanceLexer();
        // "[]" has no ARRAY_INDEX child, as in "$a[] = 1".
        if (b.getTokenType() != chRBRACKET) {
          PsiBuilder.Marker index = b.mark();
          parseOrError(b);
          index.done(ARRAY_INDEX);
        }
        expect(b, chRBRACKET, "']'");
        expression.done(ARRAY_ACCESS_EXPRESSION);
      }
      else if (type == chLPAREN) {
        expression.done(parseArguments(b) ? CALLABLE_FUNCTION : FUNCTION_CALL);
      }
      else if (type == opINCREMENT || type == opDECREMENT) {
        b.advanceLexer();
        expression.done(POSTFIX_EXPRESSION);
        // Returning here ends the chain and skips the assignment check below.
        return expression;
      }
      else {
        expression.drop();
        break;
      }
      left = expression;
    }
    // Assignment binds its right side loosely wherever it stands, as in "!$a = f()". Any left side
    // is taken, so that "['a' =" still makes an assignment while it is typed. An array or list()
    // on the left takes the values apart.
    if (!tsASGN_OPS.contains(b.getTokenType())) return left;
    PsiBuilder.Marker assignment = left.precede();
    b.advanceLexer();
    required(b, parseAssignmentLevel(b));
    // MULTIASSIGNMENT only when no postfix operator wrapped the literal: "[$a, $b] = $c"
    // qualifies, but for "[$a][0] = $c" left differs from base.
    assignment.done(left == base && (first == chLBRACKET || first == kwLIST) ? MULTIASSIGNMENT_EXPRESSION : ASSIGNMENT_EXPRESSION);
    return assignment;
  }

  private static @Nullable PsiBuilder.Marker primary(PsiBuilder b) {
    IElementType type = b.getTokenType();
    PsiBuilder.Marker expression = b.mark();
    IElementType result;
    if (type == PhpTokenTypes.VARIABLE) {
      b.advanceLexer();
      result = VARIABLE;
    }
    else if (type == DOLLAR) {
      // A variable variable: "$$name" or "${expression}".
      b.advanceLexer();
      // "$$a" recurses into primary, so each extra dollar nests one more VARIABLE.
      if (b.getTokenType() != chLBRACE) required(b, primary(b));
      else parseBraced(b);
      result = VARIABLE;
    }
    else if (type == INTEGER_LITERAL || type == FLOAT_LITERAL) {
      b.advanceLexer();
      result = NUMBER;
    }
    else if (STRINGS.contains(type)) {
      b.advanceLexer();
      result = type == HEREDOC_LITERAL ? HEREDOC : STRING;
    }
    else if (type == chLBRACKET || (type == kwARRAY || type == kwLIST) && b.lookAhead(1) == chLPAREN) {
      if (type != chLBRACKET) b.advanceLexer();
      parseArrayElements(b);
      result = ARRAY_CREATION_EXPRESSION;
    }
    else if (type == chLPAREN) {
      b.advanceLexer();
      parseOrError(b);
      expect(b, chRPAREN, "')'");
      result = PARENTHESIZED_EXPRESSION;
    }
    else if (type == kwNEW) {
      parseNew(b);
      result = NEW_EXPRESSION;
    }
    else if (type == kwMATCH) {
      parseMatch(b);
      result = MATCH_EXPRESSION;
    }
    else if (type == kwFUNCTION || type == kwFN || type == ATTRIBUTE_START ||
             type == kwSTATIC && (b.lookAhead(1) == kwFUNCTION || b.lookAhead(1) == kwFN)) {
      PsiBuilder.Marker function = b.mark();
      ClassParsing.parseAttributes(b);
      if (b.getTokenType() == kwSTATIC) b.advanceLexer();
      ClassParsing.parseFunction(b, false);
      // The FUNCTION node sits inside the CLOSURE node.
      function.done(FUNCTION);
      result = CLOSURE;
    }
    else if (type == kwSTATIC) {
      // "static" alone, as in "static::f()", is a class reference for the postfix chain to extend.
      b.advanceLexer();
      result = CLASS_REFERENCE;
    }
    else if (type == IDENTIFIER || type == BACKSLASH) {
      parseName(b);
      // A name is a CLASS_REFERENCE before "::" and a CONSTANT_REF otherwise; with "(" after it
      // the same node becomes the call, so "foo()" is one FUNCTION_CALL holding name and
      // arguments.
      result = b.getTokenType() == SCOPE_RESOLUTION ? CLASS_REFERENCE : CONSTANT_REF;
      if (b.getTokenType() == chLPAREN) {
        result = parseArguments(b) ? CALLABLE_FUNCTION : FUNCTION_CALL;
      }
    }
    else {
      expression.drop();
      // Nothing read: the mark is dropped and null tells callers that no expression starts here.
      return null;
    }
    expression.done(result);
    return expression;
  }

  /**
   * From "{" to "}" around an expression that names a variable or a field.
   */
  private static void parseBraced(PsiBuilder b) {
    // Callers have seen "{" as the current token; it is consumed unchecked.
    b.advanceLexer();
    parseOrError(b);
    expect(b, chRBRACE, "'}'");
  }

  private static void parseNew(PsiBuilder b) {
    b.advanceLexer();
    if (b.getTokenType() == kwCLASS) {
      // An anonymous class takes its arguments before its body.
      PsiBuilder.Marker anonymous = b.mark();
      b.advanceLexer();
      if (b.getTokenType() == chLPAREN) parseArguments(b);
      ClassParsing.parseClassBody(b);
      // The CLASS node is a child of the NEW_EXPRESSION that primary closes.
      anonymous.done(CLASS);
      return;
    }
    if (b.getTokenType() == PhpTokenTypes.VARIABLE || b.getTokenType() == chLPAREN) {
      // Only primary is read here, not a postfix chain, so the class is a bare variable or a
      // parenthesized expression.
      if (primary(b) == null) b.error("Class name expected");
    }
    else {
      parseClassReference(b);
    }
    // Arguments are optional, so "new Foo" has no PARAMETER_LIST.
    if (b.getTokenType() == chLPAREN) parseArguments(b);
  }

  /**
   * "match", its subject in parentheses, and in braces MATCH_ARM (conditions, "=>", result) or
   * DEFAULT_MATCH_ARM items and commas.
   */
  private static void parseMatch(PsiBuilder b) {
    b.advanceLexer();
    StatementParsing.parseCondition(b);
    // Without "{" no arms are read.
    if (!expect(b, chLBRACE, "'{'")) return;
    while (!b.eof() && b.getTokenType() != chRBRACE) {
      PsiBuilder.Marker arm = b.mark();
      boolean isDefault = b.getTokenType() == kwDEFAULT;
      if (isDefault) {
        b.advanceLexer();
      }
      else {
        do {
          parseOrError(b);
        }
        while (b.getTokenType() == opCOMMA && advance(b) && b.getTokenType() != opHASH_ARRAY);
      }
      if (expect(b, opHASH_ARRAY, "'=>'")) parseOrError(b);
      arm.done(isDefault ? DEFAULT_MATCH_ARM : MATCH_ARM);
      // A trailing comma after the last arm is consumed, and the loop then ends at "}".
      if (b.getTokenType() != opCOMMA) break;
      b.advanceLexer();
    }
    expect(b, chRBRACE, "'}'");
  }

  /**
   * "(", the PARAMETER_LIST of the arguments (also when there are none), ")". A named argument is
   * its name, ":" and its value, all in the list. True for "(...)", which makes a callable.
   */
  public static boolean parseArguments(@NotNull PsiBuilder b) {
    b.advanceLexer();
    PsiBuilder.Marker list = b.mark();
    // "(...)" is callable only when "..." is the first token and ")" follows at once.
    boolean callable = b.getTokenType() == opVARIADIC && b.lookAhead(1) == chRPAREN;
    while (!b.eof() && b.getTokenType() != chRPAREN) {
      IElementType type = b.getTokenType();
      // A named argument: the name and ":" are consumed and the value follows as an ordinary
      // expression.
      if ((type == IDENTIFIER || tsKEYWORDS.contains(type)) && b.lookAhead(1) == opCOLON) {
        b.advanceLexer();
        b.advanceLexer();
      }
      else if (type == opVARIADIC) {
        b.advanceLexer();
        // The break leaves ")" for the expect below.
        if (b.getTokenType() == chRPAREN) break;
      }
      parseOrError(b);
      // After a trailing comma the loop ends at its check for ")".
      if (b.getTokenType() != opCOMMA) break;
      b.advanceLexer();
    }
    list.done(PARAMETER_LIST);
    expect(b, chRPAREN, "')'");
    return callable;
  }

  /**
   * From "[" or "(" to its closing bracket: ARRAY_VALUE or HASH_ARRAY_ELEMENT items and commas.
   */
  private static void parseArrayElements(PsiBuilder b) {
    // The closer follows the opener: "[" pairs with "]", and the "(" after array or list with ")".
    IElementType close = b.getTokenType() == chLBRACKET ? chRBRACKET : chRPAREN;
    b.advanceLexer();
    while (!b.eof() && b.getTokenType() != close) {
      // A bare comma is an empty slot, as in "[, $b] = $a", and makes no element.
      if (b.getTokenType() != opCOMMA) {
        PsiBuilder.Marker element = b.mark();
        // An element prefixed by "&" or "..." takes no key.
        boolean prefixed = b.getTokenType() == opBIT_AND || b.getTokenType() == opVARIADIC;
        if (prefixed) b.advanceLexer();
        PsiBuilder.Marker first = parse(b);
        required(b, first);
        if (first != null && !prefixed && b.getTokenType() == opHASH_ARRAY) {
          // The key is read as an ordinary expression first and only then wrapped, through
          // precede, once "=>" shows it was a key.
          first.precede().done(ARRAY_KEY);
          b.advanceLexer();
          PsiBuilder.Marker value = b.mark();
          if (b.getTokenType() == opBIT_AND) b.advanceLexer();
          // On a missing value the value mark is dropped, so the HASH_ARRAY_ELEMENT holds only the
          // key and an error.
          if (parse(b) == null) {
            value.drop();
            b.error("Expression expected");
          }
          else {
            value.done(ARRAY_VALUE);
          }
          element.done(HASH_ARRAY_ELEMENT);
        }
        else {
          element.done(ARRAY_VALUE);
        }
      }
      if (b.getTokenType() != opCOMMA) break;
      b.advanceLexer();
    }
    expect(b, close, close == chRBRACKET ? "']'" : "')'");
  }
}
