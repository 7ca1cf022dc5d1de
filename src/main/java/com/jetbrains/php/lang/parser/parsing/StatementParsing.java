/*
 * Builds PHP statement nodes on a PsiBuilder: parseStatements repeats parseStatement until a stop
 * token. parseStatement tries, in order, tags, braced groups, namespaces, declarations through
 * ClassParsing, keyword statements and finally an expression statement closed by semicolon.
 * Control structures recurse into parseStatement for their bodies, and their alternative syntax
 * reads statements up to stop sets such as IF_BRANCH_END before the end keyword. Expressions and
 * shared helpers come from ExpressionParsing. Each statement read consumes at least one token,
 * which keeps every statement loop moving.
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

/**
 * Statements. Tags and inline HTML stand among them as plain tokens of the enclosing group.
 */
public final class StatementParsing implements PhpElementTypes {
  /**
   * Read as bare tokens between statements; semicolon ends a statement before a closing tag
   * without consuming it, so the tag is read here next.
   */
  private static final TokenSet TAGS = TokenSet.create(PHP_OPENING_TAG, PHP_ECHO_OPENING_TAG, PHP_CLOSING_TAG, HTML);
  private static final TokenSet RBRACE = TokenSet.create(chRBRACE);
  /**
   * A case's statements end at the next case or default, or at the end of the switch in either
   * syntax.
   */
  private static final TokenSet CASE_END = TokenSet.create(kwCASE, kwDEFAULT, chRBRACE, kwENDSWITCH);
  /**
   * Alternative-syntax if branches also stop at elseif and else, so the loop in
   * parseKeywordStatement can take them.
   */
  private static final TokenSet IF_BRANCH_END = TokenSet.orSet(ALT_SYNTAX_END_KEYWORDS, TokenSet.create(kwELSEIF, kwELSE));
  /**
   * Statements after "namespace A;" run up to the next namespace keyword, which gives each
   * unbraced namespace its own statements.
   */
  private static final TokenSet NAMESPACE_END = TokenSet.create(kwNAMESPACE);
  /**
   * When return, echo and the like meet one of these at once they take no operand, as in
   * "return;".
   */
  private static final TokenSet STATEMENT_END = TokenSet.create(opSEMICOLON, PHP_CLOSING_TAG);

  private StatementParsing() {
  }

  /**
   * Statements until one of the stop tokens or the end of the text.
   */
  public static void parseStatements(@NotNull PsiBuilder b, @NotNull TokenSet stop) {
    while (!b.eof() && !stop.contains(b.getTokenType())) parseStatement(b);
  }

  /**
   * Reads at least one token.
   */
  public static void parseStatement(@NotNull PsiBuilder b) {
    IElementType type = b.getTokenType();
    if (TAGS.contains(type)) {
      b.advanceLexer();
      return;
    }
    if (type == chLBRACE) {
      parseGroup(b);
      return;
    }
    // "namespace\f()" is a relative name in an expression, so only a namespace keyword without a
    // backslash after it starts a declaration.
    if (type == kwNAMESPACE && b.lookAhead(1) != BACKSLASH) {
      parseNamespace(b);
      return;
    }
    // Declarations are tried before keyword statements; when one is read, nothing else is done.
    if (ClassParsing.parseDeclaration(b)) {
      return;
    }
    // Opened before dispatch so keyword statements and expression statements share one node.
    PsiBuilder.Marker statement = b.mark();
    IElementType result = parseKeywordStatement(b, type);
    if (result == null) {
      result = STATEMENT;
      // A lone ";" is an empty STATEMENT, consumed by semicolon.
      if (type != opSEMICOLON && ExpressionParsing.parse(b) == null) {
        statement.drop();
        // errorToken consumes the token inside an error, so the caller's loop always moves on.
        errorToken(b, "Statement expected");
        return;
      }
      semicolon(b);
    }
    statement.done(result);
  }

  /**
   * The type of the statement read, or null, having read nothing, for an expression statement.
   */
  private static IElementType parseKeywordStatement(PsiBuilder b, IElementType type) {
    if (type == kwIF) {
      b.advanceLexer();
      parseCondition(b);
      // The first branch alone decides the alternative syntax; endif is then expected after all
      // elseif and else branches.
      boolean alternative = parseBody(b, IF_BRANCH_END);
      while (b.getTokenType() == kwELSEIF) {
        PsiBuilder.Marker elseIf = b.mark();
        b.advanceLexer();
        parseCondition(b);
        parseBody(b, IF_BRANCH_END);
        // ELSE_IF and ELSE nodes are children of the IF node.
        elseIf.done(ELSE_IF);
      }
      if (b.getTokenType() == kwELSE) {
        PsiBuilder.Marker elseBranch = b.mark();
        b.advanceLexer();
        parseBody(b, IF_BRANCH_END);
        elseBranch.done(ELSE);
      }
      if (alternative) parseEnd(b, kwENDIF);
      return IF;
    }
    if (type == kwWHILE) {
      b.advanceLexer();
      parseCondition(b);
      if (parseBody(b, ALT_SYNTAX_END_KEYWORDS)) parseEnd(b, kwENDWHILE);
      return WHILE;
    }
    if (type == kwDO) {
      b.advanceLexer();
      // The do body is always one statement; the alternative syntax is not read here.
      parseBody(b);
      expect(b, kwWHILE, "'while'");
      parseCondition(b);
      semicolon(b);
      return DO_WHILE;
    }
    if (type == kwFOR) {
      b.advanceLexer();
      expect(b, chLPAREN, "'('");
      // Three parts, each a comma list, all direct children of the FOR.
      for (int part = 0; part < 3; part++) {
        while (ExpressionParsing.parse(b) != null && b.getTokenType() == opCOMMA) b.advanceLexer();
        if (part < 2) expect(b, opSEMICOLON, "';'");
      }
      expect(b, chRPAREN, "')'");
      if (parseBody(b, ALT_SYNTAX_END_KEYWORDS)) parseEnd(b, kwENDFOR);
      return FOR;
    }
    if (type == kwFOREACH) {
      b.advanceLexer();
      expect(b, chLPAREN, "'('");
      parseOrError(b);
      expect(b, kwAS, "'as'");
      parseForeachVariable(b);
      if (b.getTokenType() == opHASH_ARRAY) {
        b.advanceLexer();
        parseForeachVariable(b);
      }
      expect(b, chRPAREN, "')'");
      if (parseBody(b, ALT_SYNTAX_END_KEYWORDS)) parseEnd(b, kwENDFOREACH);
      return FOREACH;
    }
    if (type == kwSWITCH) {
      b.advanceLexer();
      parseCondition(b);
      // ":" selects the alternative syntax, read up to endswitch.
      if (b.getTokenType() == opCOLON) {
        b.advanceLexer();
        while (!b.eof() && b.getTokenType() != kwENDSWITCH) parseCase(b);
        parseEnd(b, kwENDSWITCH);
      }
      else if (expect(b, chLBRACE, "'{'")) {
        while (!b.eof() && b.getTokenType() != chRBRACE) parseCase(b);
        expect(b, chRBRACE, "'}'");
      }
      return SWITCH;
    }
    if (type == kwTRY) {
      b.advanceLexer();
      parseBlock(b);
      while (b.getTokenType() == kwCATCH) {
        PsiBuilder.Marker clause = b.mark();
        b.advanceLexer();
        expect(b, chLPAREN, "'('");
        do {
          // Several types may be joined by "|"; the variable after them is optional.
          ExpressionParsing.parseClassReference(b);
        }
        while (b.getTokenType() == opBIT_OR && advance(b));
        if (b.getTokenType() == PhpTokenTypes.VARIABLE) b.advanceLexer();
        expect(b, chRPAREN, "')'");
        parseBlock(b);
        clause.done(CATCH);
      }
      if (b.getTokenType() == kwFINALLY) {
        PsiBuilder.Marker clause = b.mark();
        b.advanceLexer();
        parseBlock(b);
        clause.done(FINALLY);
      }
      return TRY;
    }
    if (type == kwDECLARE) {
      b.advanceLexer();
      expect(b, chLPAREN, "'('");
      do {
        PsiBuilder.Marker directive = b.mark();
        // Each directive is an IDENTIFIER, "=" and a value, as in "strict_types=1".
        expect(b, IDENTIFIER, "Directive");
        if (expect(b, opASGN, "'='")) parseOrError(b);
        directive.done(DECLARE_DIRECTIVE);
      }
      while (b.getTokenType() == opCOMMA && advance(b));
      expect(b, chRPAREN, "')'");
      // The declare body is one statement, which may be an empty ";".
      parseBody(b);
      return DECLARE;
    }
    if (type == kwGLOBAL) {
      b.advanceLexer();
      // The variable list is its own GLOBAL node inside the GLOBAL statement.
      PsiBuilder.Marker variables = b.mark();
      do {
        parseOrError(b);
      }
      while (b.getTokenType() == opCOMMA && advance(b));
      variables.done(GLOBAL);
      semicolon(b);
      return GLOBAL;
    }
    // static followed by a variable is a static variable declaration typed STATEMENT; other uses
    // of static leave null and fall through to the expression statement.
    IElementType result = type == kwRETURN ? RETURN : type == kwTHROW ? THROW : type == kwECHO ? ECHO
                        : type == kwBREAK ? BREAK : type == kwCONTINUE ? CONTINUE
                        : type == kwSTATIC && b.lookAhead(1) == PhpTokenTypes.VARIABLE ? STATEMENT : null;
    if (result != null) {
      b.advanceLexer();
      // The operand is skipped at a statement end or the end of text, so "return;" and "break;"
      // have none.
      if (!b.eof() && !STATEMENT_END.contains(b.getTokenType())) {
        do {
          parseOrError(b);
        }
        while ((result == ECHO || result == STATEMENT) && b.getTokenType() == opCOMMA && advance(b));
      }
      semicolon(b);
    }
    return result;
  }

  /**
   * A statement ends with ";" or before a closing tag.
   */
  public static void semicolon(@NotNull PsiBuilder b) {
    // The closing tag is left in place for parseStatement to read as a tag.
    if (b.getTokenType() == opSEMICOLON) {
      b.advanceLexer();
    }
    else if (b.getTokenType() != PHP_CLOSING_TAG) {
      b.error("';' expected");
    }
  }

  public static void parseGroup(@NotNull PsiBuilder b) {
    // Expects "{" as the current token and consumes it unchecked; parseBlock is the checking
    // entry.
    PsiBuilder.Marker group = b.mark();
    b.advanceLexer();
    parseStatements(b, RBRACE);
    expect(b, chRBRACE, "'}'");
    group.done(GROUP_STATEMENT);
  }

  /**
   * A braced group, as try, catch and finally need.
   */
  private static void parseBlock(PsiBuilder b) {
    if (b.getTokenType() == chLBRACE) {
      parseGroup(b);
    }
    else {
      b.error("'{' expected");
    }
  }

  private static void parseBody(PsiBuilder b) {
    // At the end of text the error is reported without reading a statement.
    if (b.eof()) {
      b.error("Statement expected");
    }
    else {
      parseStatement(b);
    }
  }

  /**
   * A body, or (the alternative syntax, then true) ":" and the statements up to the stop tokens,
   * which stand right in the statement.
   */
  private static boolean parseBody(PsiBuilder b, TokenSet stop) {
    // Example "while ($a): f(); endwhile;": ":" is consumed, "f();" is read, and the loop stops at
    // endwhile, left for parseEnd.
    if (b.getTokenType() != opCOLON) {
      parseBody(b);
      return false;
    }
    b.advanceLexer();
    parseStatements(b, stop);
    return true;
  }

  private static void parseEnd(PsiBuilder b, IElementType keyword) {
    expect(b, keyword, "End keyword");
    semicolon(b);
  }

  /**
   * Also used by match for its subject.
   */
  static void parseCondition(PsiBuilder b) {
    expect(b, chLPAREN, "'('");
    parseOrError(b);
    expect(b, chRPAREN, "')'");
  }

  private static void parseForeachVariable(PsiBuilder b) {
    // A "&" before the variable stays a plain token of the FOREACH.
    if (b.getTokenType() == opBIT_AND) b.advanceLexer();
    parseOrError(b);
  }

  /**
   * The statements of a case are a GROUP_STATEMENT without braces inside it.
   */
  private static void parseCase(PsiBuilder b) {
    IElementType type = b.getTokenType();
    if (type != kwCASE && type != kwDEFAULT) {
      // A stray token inside a switch is wrapped in an error and consumed, so the case loops
      // advance.
      errorToken(b, "'case' or 'default' expected");
      return;
    }
    PsiBuilder.Marker clause = b.mark();
    b.advanceLexer();
    if (type == kwCASE) parseOrError(b);
    // A ";" after the case label is accepted like ":".
    if (b.getTokenType() == opCOLON || b.getTokenType() == opSEMICOLON) {
      b.advanceLexer();
    }
    else {
      b.error("':' expected");
    }
    PsiBuilder.Marker group = b.mark();
    parseStatements(b, CASE_END);
    group.done(GROUP_STATEMENT);
    // The group closes before the clause, so it nests inside CASE or CASE_DEFAULT.
    clause.done(type == kwCASE ? CASE : CASE_DEFAULT);
  }

  /**
   * The statements of "namespace A;" up to the next namespace are a GROUP_STATEMENT inside it, as
   * are those of "namespace A { }".
   */
  private static void parseNamespace(PsiBuilder b) {
    PsiBuilder.Marker namespace = b.mark();
    b.advanceLexer();
    // A qualified name such as "A\B" or "\A" gets an NS_REFERENCE; a single identifier is consumed
    // with no node of its own, and with neither the namespace is unnamed, as in "namespace { }".
    if (b.lookAhead(1) == BACKSLASH || b.getTokenType() == BACKSLASH) {
      PsiBuilder.Marker name = b.mark();
      ExpressionParsing.parseName(b);
      name.done(NS_REFERENCE);
    }
    else if (b.getTokenType() == IDENTIFIER) {
      b.advanceLexer();
    }
    if (b.getTokenType() == chLBRACE) {
      parseGroup(b);
    }
    else {
      // The unbraced form needs ";"; its statements then run to the next namespace keyword or the
      // end of text.
      semicolon(b);
      PsiBuilder.Marker group = b.mark();
      parseStatements(b, NAMESPACE_END);
      group.done(GROUP_STATEMENT);
    }
    namespace.done(NAMESPACE);
  }
}
