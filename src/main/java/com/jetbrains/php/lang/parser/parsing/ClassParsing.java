/*
 * Parses PHP declarations with a PsiBuilder: classes, interfaces, traits and enums with their
 * members, named functions and methods, closures, arrow functions, parameters, attributes, imports
 * and constant lists. parseDeclaration and parseMember open a marker before any attributes and
 * pick a branch by the next keyword. They close the marker with the node type once the branch
 * ends, or drop it when nothing matches. Callers of parseFunction close the FUNCTION or
 * CLASS_METHOD marker themselves. Expressions, names, class references, types and statement blocks
 * go to ExpressionParsing, TypeDeclaration and StatementParsing.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.lang.parser.parsing.ExpressionParsing.advance;
import static com.jetbrains.php.lang.parser.parsing.ExpressionParsing.errorToken;
import static com.jetbrains.php.lang.parser.parsing.ExpressionParsing.expect;
import static com.jetbrains.php.lang.parser.parsing.ExpressionParsing.parseOrError;
import static com.jetbrains.php.lang.parser.parsing.StatementParsing.semicolon;

/**
 * Declarations: classes and their members, functions, closures, parameters and use lists.
 */
public final class ClassParsing implements PhpElementTypes {
  private static final TokenSet CLASS_KEYWORDS = TokenSet.create(kwCLASS, kwINTERFACE, kwTRAIT, kwENUM);
  /**
   * CLASS_MODIFIERS are the modifiers that may come before a class keyword. MODIFIERS is the wider
   * set used for members, parameters, hooks and adaptation aliases.
   */
  private static final TokenSet CLASS_MODIFIERS = TokenSet.create(kwABSTRACT, kwFINAL, kwREADONLY);
  private static final TokenSet MODIFIERS = TokenSet.create(kwABSTRACT, kwFINAL, kwREADONLY, kwPUBLIC, kwPROTECTED, kwPRIVATE, kwSTATIC, kwVAR);

  private ClassParsing() {
  }

  /**
   * A class, function, use list or constants declared here, if one starts here. Attributes before
   * it are its first children; attributes before anything else stand alone.
   */
  public static boolean parseDeclaration(@NotNull PsiBuilder b) {
    // Opened before the attributes, so that when a declaration follows, its ATTRIBUTES_LIST nodes
    // end up inside it.
    PsiBuilder.Marker declaration = b.mark();
    boolean attributes = parseAttributes(b);
    IElementType type = b.getTokenType();
    // && binds tighter than ||, so this matches a class keyword directly, or one or more class
    // modifiers followed by one. "final function" does not match.
    if (CLASS_KEYWORDS.contains(type) || CLASS_MODIFIERS.contains(type) && CLASS_KEYWORDS.contains(nextAfterModifiers(b))) {
      parseModifiers(b, CLASS_MODIFIERS);
      // Consumes the class, interface, trait or enum keyword that the condition found.
      b.advanceLexer();
      expect(b, IDENTIFIER, "Class name");
      // Checked for every class keyword, not only for enum.
      if (b.getTokenType() == opCOLON) {
        b.advanceLexer();
        TypeDeclaration.parse(b, BACKED_ENUM_TYPE);
      }
      parseClassBody(b);
      declaration.done(CLASS);
    }
    else if (type == kwFUNCTION && (b.lookAhead(1) == IDENTIFIER || b.lookAhead(1) == opBIT_AND && b.lookAhead(2) == IDENTIFIER)) {
      // Only "function name" or "function &name" counts here; "function (" drops to the last
      // branch.
      parseFunction(b, true);
      declaration.done(FUNCTION);
    }
    else if (type == kwUSE) {
      b.advanceLexer();
      // After "use", a "function" or "const" keyword is only skipped, so it stays a plain child of
      // the USE_LIST.
      if (b.getTokenType() == kwFUNCTION || b.getTokenType() == kwCONST) b.advanceLexer();
      do {
        parseUse(b);
      }
      while (b.getTokenType() == opCOMMA && advance(b));
      semicolon(b);
      declaration.done(USE_LIST);
    }
    else if (type == kwCONST) {
      parseConstants(b);
      declaration.done(CONSTANTS);
    }
    else {
      // The result is true whenever anything was consumed, and false only when neither attributes
      // nor a declaration were found.
      declaration.drop();
      return attributes;
    }
    return true;
  }

  /**
   * Each "#[...]" is an ATTRIBUTES_LIST of class references, their arguments and commas.
   */
  static boolean parseAttributes(PsiBuilder b) {
    boolean any = false;
    // Loops over consecutive groups, so "#[A] #[B]" gives two lists.
    while (b.getTokenType() == ATTRIBUTE_START) {
      PsiBuilder.Marker list = b.mark();
      b.advanceLexer();
      do {
        ExpressionParsing.parseClassReference(b);
        if (b.getTokenType() == chLPAREN) ExpressionParsing.parseArguments(b);
      }
      while (b.getTokenType() == opCOMMA && advance(b) && b.getTokenType() != chRBRACKET);
      expect(b, chRBRACKET, "']'");
      list.done(ATTRIBUTES_LIST);
      any = true;
    }
    return any;
  }

  /**
   * From "const" to ";"; the caller marks the list.
   */
  private static void parseConstants(PsiBuilder b) {
    // After "const", lookAhead(1) tells a typed constant from an untyped one. In "const int X = 1"
    // the token after int is X, not "=", so int is parsed as FIELD_TYPE. In "const X = 1" that
    // token is "=", so no type is parsed.
    b.advanceLexer();
    // A typed constant: its type, then its name.
    if (b.lookAhead(1) != opASGN) TypeDeclaration.parse(b, FIELD_TYPE);
    do {
      PsiBuilder.Marker constant = b.mark();
      // Keyword tokens are accepted as constant names, as well as identifiers.
      if (b.getTokenType() == IDENTIFIER || tsKEYWORDS.contains(b.getTokenType())) {
        b.advanceLexer();
      }
      else {
        b.error("Constant name expected");
      }
      // If "=" is missing, expect reports it and no value is parsed, but the constant is still
      // closed as CLASS_CONSTANT.
      if (expect(b, opASGN, "'='")) parseOrError(b);
      constant.done(CLASS_CONSTANT);
    }
    while (b.getTokenType() == opCOMMA && advance(b));
    semicolon(b);
  }

  /**
   * Peeks past class modifiers without consuming them. For "final readonly class A", lookAhead
   * gives kwFINAL at 0, kwREADONLY at 1 and kwCLASS at 2, so steps ends at 2 and kwCLASS is
   * returned.
   */
  private static IElementType nextAfterModifiers(PsiBuilder b) {
    int steps = 0;
    while (CLASS_MODIFIERS.contains(b.lookAhead(steps))) steps++;
    return b.lookAhead(steps);
  }

  /**
   * A MODIFIER_LIST, when there is any modifier.
   */
  private static boolean parseModifiers(PsiBuilder b, TokenSet modifiers) {
    if (!modifiers.contains(b.getTokenType())) return false;
    PsiBuilder.Marker list = b.mark();
    while (modifiers.contains(b.getTokenType())) {
      // Take "private(set)": after "private", "(" is followed by set, so two advance calls consume
      // "(" and "set", and then ")" is expected.
      b.advanceLexer();
      // Asymmetric visibility, as in "private(set)".
      if (b.getTokenType() == chLPAREN && b.lookAhead(1) == kwSET && advance(b) && advance(b)) expect(b, chRPAREN, "')'");
    }
    list.done(MODIFIER_LIST);
    return true;
  }

  /**
   * One USE item, or a group use's prefix followed by USE_BRACES holding the items.
   */
  private static void parseUse(PsiBuilder b) {
    PsiBuilder.Marker use = b.mark();
    // A missing name is reported, but parsing goes on and the item is still built.
    if (!ExpressionParsing.parseName(b)) b.error("Name expected");
    if (b.getTokenType() == chLBRACE) {
      // In a group use such as "use A\{B, C as D};", the prefix stays outside any USE node. Each
      // braced item is parsed recursively and becomes its own USE inside USE_BRACES.
      use.drop();
      PsiBuilder.Marker braces = b.mark();
      b.advanceLexer();
      do {
        parseUse(b);
      }
      while (b.getTokenType() == opCOMMA && advance(b) && b.getTokenType() != chRBRACE);
      expect(b, chRBRACE, "'}'");
      braces.done(USE_BRACES);
      return;
    }
    if (b.getTokenType() == kwAS) {
      b.advanceLexer();
      expect(b, IDENTIFIER, "Alias");
    }
    use.done(USE);
  }

  /**
   * From the extends list to the closing brace; members are direct children of the class.
   */
  public static void parseClassBody(@NotNull PsiBuilder b) {
    // Extends is checked before implements, so "extends A implements B, C" gives an EXTENDS_LIST
    // followed by an IMPLEMENTS_LIST.
    for (IElementType keyword : new IElementType[]{kwEXTENDS, kwIMPLEMENTS}) {
      if (b.getTokenType() != keyword) continue;
      PsiBuilder.Marker list = b.mark();
      b.advanceLexer();
      do {
        ExpressionParsing.parseClassReference(b);
      }
      while (b.getTokenType() == opCOMMA && advance(b));
      list.done(keyword == kwEXTENDS ? EXTENDS_LIST : IMPLEMENTS_LIST);
    }
    // Without "{" the member loop and the closing brace are skipped. The loop stops at end of
    // input, and each parseMember call has to move the builder forward or the loop would not end.
    if (!expect(b, chLBRACE, "'{'")) return;
    while (!b.eof() && b.getTokenType() != chRBRACE) parseMember(b);
    expect(b, chRBRACE, "'}'");
  }

  /**
   * Parses one class-body member inside a marker that is closed with the member's node type, so
   * the member's attributes and modifiers become children of that node.
   */
  private static void parseMember(PsiBuilder b) {
    PsiBuilder.Marker member = b.mark();
    parseAttributes(b);
    // A trait use ends either with ";" or with a braced adaptation block.
    if (b.getTokenType() == kwUSE) {
      b.advanceLexer();
      do {
        ExpressionParsing.parseClassReference(b);
      }
      while (b.getTokenType() == opCOMMA && advance(b));
      if (b.getTokenType() == chLBRACE) parseAdaptations(b); else semicolon(b);
      member.done(USE_LIST);
      return;
    }
    // Modifiers alone are enough to make a field, as in "var $x;". That is why their presence is
    // kept for the field branch below, while "public function" and "public const" still reach
    // their own branches.
    boolean modifiers = parseModifiers(b, MODIFIERS);
    IElementType type = b.getTokenType();
    if (type == kwCONST) {
      parseConstants(b);
      member.done(CLASS_CONSTANTS);
    }
    else if (type == kwCASE) {
      b.advanceLexer();
      expect(b, IDENTIFIER, "Case name");
      if (b.getTokenType() == opASGN) {
        b.advanceLexer();
        parseOrError(b);
      }
      semicolon(b);
      member.done(ENUM_CASE);
    }
    else if (type == kwFUNCTION) {
      parseFunction(b, true);
      member.done(CLASS_METHOD);
    }
    else if (modifiers || type == PhpTokenTypes.VARIABLE || TypeDeclaration.isTypeStart(type)) {
      // Fields without modifiers, such as "int $x;" and "$x;", also reach this branch.
      // TypeDeclaration.parse is called even when no type is written.
      TypeDeclaration.parse(b, FIELD_TYPE);
      boolean hooked = false;
      do {
        PsiBuilder.Marker field = b.mark();
        expect(b, PhpTokenTypes.VARIABLE, "Variable");
        if (b.getTokenType() == opASGN) {
          b.advanceLexer();
          parseOrError(b);
        }
        // A hooked field such as "public int $x { get => 1; }" ends with the hooks' closing brace,
        // so hooked keeps a trailing ";" from being required.
        if (b.getTokenType() == chLBRACE) {
          parseHooks(b);
          hooked = true;
        }
        field.done(CLASS_FIELD);
      }
      while (b.getTokenType() == opCOMMA && advance(b));
      if (!hooked) semicolon(b);
      member.done(CLASS_FIELDS);
    }
    else {
      // The marker is dropped before the error, so any attributes parsed for this member stay as
      // children of the class.
      member.drop();
      errorToken(b, "Class member expected");
    }
  }

  /**
   * From "function" or "fn" to the end of the body; the caller marks the FUNCTION or CLASS_METHOD.
   */
  public static void parseFunction(@NotNull PsiBuilder b, boolean named) {
    // kwFN marks an arrow function. It has no use clause, and its body is "=>" followed by one
    // expression.
    boolean arrow = b.getTokenType() == kwFN;
    b.advanceLexer();
    // An "&" after the keyword is consumed without a node of its own.
    if (b.getTokenType() == opBIT_AND) b.advanceLexer();
    if (named) {
      // A method may be named by a keyword, such as "list".
      if (b.getTokenType() == IDENTIFIER || tsKEYWORDS.contains(b.getTokenType())) {
        b.advanceLexer();
      }
      else {
        b.error("Name expected");
      }
    }
    parseParameters(b);
    // A closure's use clause, such as "use (&$a, $b)". Each item may start with "&", and the list
    // ends at ")" or at the first item that has no comma after it.
    if (!arrow && b.getTokenType() == kwUSE) {
      PsiBuilder.Marker use = b.mark();
      b.advanceLexer();
      expect(b, chLPAREN, "'('");
      while (!b.eof() && b.getTokenType() != chRPAREN) {
        if (b.getTokenType() == opBIT_AND) b.advanceLexer();
        parseOrError(b);
        if (b.getTokenType() != opCOMMA) break;
        b.advanceLexer();
      }
      expect(b, chRPAREN, "')'");
      use.done(USE_LIST);
    }
    if (b.getTokenType() == opCOLON) {
      b.advanceLexer();
      if (!TypeDeclaration.parse(b, RETURN_TYPE)) b.error("Return type expected");
    }
    if (arrow) {
      if (expect(b, opHASH_ARRAY, "'=>'")) parseOrError(b);
    }
    else if (b.getTokenType() == chLBRACE) {
      StatementParsing.parseGroup(b);
    }
    else if (named) {
      // Abstract and interface methods end with ";".
      semicolon(b);
    }
    else {
      // A closure that is neither named nor an arrow function must have a braced body.
      b.error("'{' expected");
    }
  }

  /**
   * A trait use's block: each "A::m insteadof B;" or "m as protected n;" is a STATEMENT.
   */
  private static void parseAdaptations(PsiBuilder b) {
    PsiBuilder.Marker block = b.mark();
    b.advanceLexer();
    while (!b.eof() && b.getTokenType() != chRBRACE) {
      PsiBuilder.Marker rule = b.mark();
      // The rule's left side, such as "A::m" or "m", is parsed as an expression.
      parseOrError(b);
      if (b.getTokenType() == kwINSTEADOF) {
        // Each pass consumes "insteadof" or a comma and then one class reference, so "A::m
        // insteadof B, C;" yields B and C.
        do {
          b.advanceLexer();
          ExpressionParsing.parseClassReference(b);
        }
        while (b.getTokenType() == opCOMMA);
      }
      else if (expect(b, kwAS, "'as' or 'insteadof'")) {
        // After "as", a modifier, a new name or both may follow, as in "m as protected n;" or "m
        // as n;".
        parseModifiers(b, MODIFIERS);
        if (b.getTokenType() == IDENTIFIER) b.advanceLexer();
      }
      // A missing ";" is reported through errorToken rather than expect.
      if (b.getTokenType() == opSEMICOLON) b.advanceLexer(); else errorToken(b, "';' expected");
      rule.done(STATEMENT);
    }
    expect(b, chRBRACE, "'}'");
    block.done(GROUP_STATEMENT);
  }

  /**
   * PARAMETER_LIST is opened only after "(" is consumed and closed before ")", so the parentheses
   * are siblings of the list, and without "(" no list is made. A comma followed by ")" ends the
   * loop, and an empty "()" gives an empty list.
   */
  private static void parseParameters(PsiBuilder b) {
    if (expect(b, chLPAREN, "'('")) {
      PsiBuilder.Marker list = b.mark();
      while (!b.eof() && b.getTokenType() != chRPAREN) {
        parseParameter(b);
        if (b.getTokenType() != opCOMMA) break;
        b.advanceLexer();
      }
      list.done(PARAMETER_LIST);
      expect(b, chRPAREN, "')'");
    }
  }

  /**
   * A field's PROPERTY_HOOKS: in braces, each PROPERTY_HOOK is a name, perhaps parameters, and "=>"
   * with an expression, a body, or ";" alone.
   */
  private static void parseHooks(PsiBuilder b) {
    // Opened on the field's "{", which is consumed next. Each pass of the loop builds one
    // PROPERTY_HOOK.
    PsiBuilder.Marker hooks = b.mark();
    b.advanceLexer();
    while (!b.eof() && b.getTokenType() != chRBRACE) {
      PsiBuilder.Marker hook = b.mark();
      parseAttributes(b);
      parseModifiers(b, MODIFIERS);
      if (b.getTokenType() == opBIT_AND) b.advanceLexer();
      // A hook is named by an identifier such as get; any "&" before the name is consumed without
      // a node.
      if (b.getTokenType() == IDENTIFIER) b.advanceLexer(); else errorToken(b, "Hook name expected");
      if (b.getTokenType() == chLPAREN) parseParameters(b);
      // A short hook "get => expr;" takes its expression here and its ";" on the next step. A hook
      // with a block, as in "set($v) { ... }", skips this step and parses the group instead.
      if (b.getTokenType() == opHASH_ARRAY && advance(b)) parseOrError(b);
      if (b.getTokenType() == chLBRACE) StatementParsing.parseGroup(b); else semicolon(b);
      hook.done(PROPERTY_HOOK);
    }
    expect(b, chRBRACE, "'}'");
    hooks.done(PROPERTY_HOOKS);
  }

  /**
   * Parses one PARAMETER in a fixed order: attributes, modifiers such as "private readonly", a
   * type, "&", "...", the variable, and an optional default after "=". For "public int &...$xs"
   * every step runs except the default.
   */
  private static void parseParameter(PsiBuilder b) {
    PsiBuilder.Marker parameter = b.mark();
    parseAttributes(b);
    parseModifiers(b, MODIFIERS);
    TypeDeclaration.parse(b, PARAMETER_TYPE);
    if (b.getTokenType() == opBIT_AND) b.advanceLexer();
    if (b.getTokenType() == opVARIADIC) b.advanceLexer();
    expect(b, PhpTokenTypes.VARIABLE, "Variable");
    if (b.getTokenType() == opASGN) {
      b.advanceLexer();
      parseOrError(b);
    }
    parameter.done(PARAMETER);
  }
}
