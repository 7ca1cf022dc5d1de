/*
 * Splits a character range into PHP tokens by hand. start resets the state and lexes the first
 * token. Each advance call then picks lexHtml or lexPhp by whether the position is inside PHP
 * tags; the chosen method sets myTokenEnd and returns the type. Static tables, built once, map
 * lowercased words to keywords and casts, and operator text to operator types. Only two things
 * carry from token to token: whether the lexer is inside PHP, and the last significant token,
 * which decides how `set`, `enum` and names after `->` or `::` are typed.
 */
package com.jetbrains.php.lang.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PHP lexer: inline HTML outside the tags, PHP tokens inside. A whole doc comment is one
 * DOC_COMMENT token, which the tree builder parses on its own.
 */
public class PhpLexer extends Lexer implements PhpTokenTypes {
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  private static final Map<String, IElementType> OPERATORS = new HashMap<>();
  private static final Map<String, IElementType> CASTS = new HashMap<>();

  static {
    for (IElementType keyword : tsKEYWORDS.getTypes()) {
      // Keyword type names are "kw" plus the word, so dropping two characters and lowercasing
      // gives the source text; for example, kwFOREACH becomes "foreach".
      KEYWORDS.put(keyword.toString().substring(2).toLowerCase(Locale.ROOT), keyword);
    }
    // "set" is a keyword only in "private(set)" and the like, "enum" only where an enum is declared.
    KEYWORDS.remove("set");
    KEYWORDS.remove("enum");
    KEYWORDS.put("and", opLIT_AND);
    KEYWORDS.put("or", opLIT_OR);
    KEYWORDS.put("xor", opLIT_XOR);
    // Text and type alternate in pairs, read two at a time below. The longest-match loop in lexPhp
    // tries at most three characters, so an operator longer than that could never be produced.
    Object[] ops = {"<=>", opSPACESHIP, "**=", opPOW_ASGN, "...", opVARIADIC, "<<=", opSHIFT_LEFT_ASGN, ">>=", opSHIFT_RIGHT_ASGN,
      "===", opIDENTICAL, "!==", opNOT_IDENTICAL, "??=", opCOALESCE_ASGN, "==", opEQUAL, "!=", opNOT_EQUAL, "<>", opNOT_EQUAL,
      "<=", opLESS_OR_EQUAL, ">=", opGREATER_OR_EQUAL, "&&", opAND, "||", opOR, "++", opINCREMENT, "--", opDECREMENT,
      "+=", opPLUS_ASGN, "-=", opMINUS_ASGN, "*=", opMUL_ASGN, "/=", opDIV_ASGN, ".=", opCONCAT_ASGN, "%=", opREM_ASGN,
      "&=", opBIT_AND_ASGN, "|=", opBIT_OR_ASGN, "^=", opBIT_XOR_ASGN, "<<", opSHIFT_LEFT, ">>", opSHIFT_RIGHT, "->", ARROW,
      "=>", opHASH_ARRAY, "::", SCOPE_RESOLUTION, "??", opCOALESCE, "**", opPOW, "|>", opPIPE, "=", opASGN, "+", opPLUS,
      "-", opMINUS, "*", opMUL, "/", opDIV, "%", opREM, ".", opCONCAT, "<", opLESS, ">", opGREATER, "!", opNOT, "~", opBIT_NOT,
      "^", opBIT_XOR, "|", opBIT_OR, "&", opBIT_AND, "?", opQUEST, ":", opCOLON, ";", opSEMICOLON, ",", opCOMMA, "(", chLPAREN,
      ")", chRPAREN, "[", chLBRACKET, "]", chRBRACKET, "{", chLBRACE, "}", chRBRACE, "@", opSILENCE, "\\", BACKSLASH};
    for (int i = 0; i < ops.length; i += 2) OPERATORS.put((String)ops[i], (IElementType)ops[i + 1]);
    // Aliases share one type; for example, "integer" and "int" both map to opINTEGER_CAST, and
    // "double" and "real" map to opFLOAT_CAST.
    Object[] casts = {"int", opINTEGER_CAST, "integer", opINTEGER_CAST, "bool", opBOOLEAN_CAST, "boolean", opBOOLEAN_CAST,
      "float", opFLOAT_CAST, "double", opFLOAT_CAST, "real", opFLOAT_CAST, "string", opSTRING_CAST, "binary", opSTRING_CAST,
      "array", opARRAY_CAST, "object", opOBJECT_CAST, "unset", opUNSET_CAST};
    for (int i = 0; i < casts.length; i += 2) CASTS.put((String)casts[i], (IElementType)casts[i + 1]);
  }

  /**
   * The whole buffer as a String, so the String search methods can be used; offsets index into it
   * directly.
   */
  private String myBuffer = "";
  /**
   * Exclusive end of the range being lexed; no token reaches past it.
   */
  private int myEnd;
  private int myStart;
  /**
   * End of the current token, and the start of the next one once advance runs.
   */
  private int myTokenEnd;
  /**
   * Null once the range is used up.
   */
  private IElementType myType;
  private boolean myInPhp;
  // The last token that is not white space or a comment: a name after "->" or "::" is never a keyword.
  private IElementType myLastSignificant;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer.toString();
    myEnd = endOffset;
    myTokenEnd = startOffset;
    // State 0 starts in HTML; any other value starts inside PHP tags.
    myInPhp = initialState != 0;
    myType = null;
    myLastSignificant = null;
    advance();
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public void advance() {
    // Records the token just finished before moving on, so while the next token is lexed,
    // myLastSignificant holds the last earlier token that was neither white space nor a comment.
    if (myType != null && myType != TokenType.WHITE_SPACE && !tsCOMMENTS.contains(myType)) myLastSignificant = myType;
    myStart = myTokenEnd;
    if (myStart >= myEnd) {
      myType = null;
      return;
    }
    myType = myInPhp ? lexPhp() : lexHtml();
  }

  private char at(int i) {
    // Past myEnd this returns char 0, which no character test here accepts, so lookahead such as
    // at(i + 1) needs no separate bounds check.
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  private boolean startsWith(int i, String s) {
    // The match ignores case, so "<?PHP" is also recognised.
    return i + s.length() <= myEnd && myBuffer.regionMatches(true, i, s, 0, s.length());
  }

  private int indexOf(String s, int from) {
    int found = myBuffer.indexOf(s, from);
    // A text that is missing, or found only beyond myEnd, yields myEnd, so the token then runs to
    // the end of the range.
    return found < 0 || found > myEnd ? myEnd : found;
  }

  private static boolean isNameChar(char c) {
    // Every char from 0x80 upward counts as a name char, so names with non-ASCII letters form a
    // single token.
    return Character.isLetterOrDigit(c) || c == '_' || c >= 0x80;
  }

  private int skipName(int i) {
    while (i < myEnd && isNameChar(at(i))) i++;
    return i;
  }

  private IElementType lexHtml() {
    if (at(myStart) == '<' && at(myStart + 1) == '?') {
      myInPhp = true;
      // "<?php" must be followed by a non-name char; "<?phpx" falls through to a short "<?" tag
      // followed by the name "phpx".
      if (startsWith(myStart, "<?php") && !isNameChar(at(myStart + 5))) {
        myTokenEnd = myStart + 5;
        return PHP_OPENING_TAG;
      }
      boolean echo = at(myStart + 2) == '=';
      myTokenEnd = myStart + (echo ? 3 : 2);
      return echo ? PHP_ECHO_OPENING_TAG : PHP_OPENING_TAG;
    }
    // The text runs up to the next "<?" or the range end. It is never empty, because a position at
    // "<?" was handled above.
    myTokenEnd = indexOf("<?", myStart);
    return HTML;
  }

  private IElementType lexPhp() {
    int i = myStart;
    char c = at(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(at(i))) i++;
      myTokenEnd = i;
      return TokenType.WHITE_SPACE;
    }
    if (c == '?' && at(i + 1) == '>') {
      myInPhp = false;
      myTokenEnd = i + 2;
      return PHP_CLOSING_TAG;
    }
    if (c == '#' && at(i + 1) == '[') {
      myTokenEnd = i + 2;
      return ATTRIBUTE_START;
    }
    if (c == '#' || c == '/' && at(i + 1) == '/') {
      // A line comment ends before the line break or a closing tag.
      myTokenEnd = Math.min(indexOf("\n", i), indexOf("?>", i));
      return LINE_COMMENT;
    }
    if (c == '/' && at(i + 1) == '*') {
      int close = indexOf("*/", i + 2);
      // An unterminated comment gets close equal to myEnd, and the min keeps the token from
      // passing the end.
      myTokenEnd = Math.min(close + 2, myEnd);
      // "/**/" is a plain comment; a doc comment needs white space (or the end) after "/**".
      boolean doc = at(i + 2) == '*' && (i + 3 >= myEnd || Character.isWhitespace(at(i + 3)));
      return doc ? PhpDocStubElementTypes.DOC_COMMENT : C_STYLE_COMMENT;
    }
    if (c == '$') {
      // A '$' followed by a digit or by a non-name char is a lone DOLLAR; for example, "$$x" lexes
      // as DOLLAR then VARIABLE.
      boolean named = isNameChar(at(i + 1)) && !Character.isDigit(at(i + 1));
      myTokenEnd = named ? skipName(i + 1) : i + 1;
      return named ? VARIABLE : DOLLAR;
    }
    if (c == '\'' || c == '"' || c == '`') {
      i++;
      while (i < myEnd && at(i) != c) i += at(i) == '\\' ? 2 : 1;
      myTokenEnd = Math.min(i + 1, myEnd);
      return c == '\'' ? STRING_LITERAL_SINGLE_QUOTE : STRING_LITERAL;
    }
    if (Character.isDigit(c) || c == '.' && Character.isDigit(at(i + 1))) {
      return lexNumber(i);
    }
    if (isNameChar(c)) {
      myTokenEnd = skipName(i);
      String name = myBuffer.substring(i, myTokenEnd).toLowerCase(Locale.ROOT);
      // "set" is a keyword only between "(" and ")"; "enum" only when isEnumDeclaration agrees.
      // Because both were removed from the table, they are IDENTIFIER anywhere else.
      IElementType keyword = name.equals("set") && myLastSignificant == chLPAREN && at(myTokenEnd) == ')' ? kwSET
        : name.equals("enum") && isEnumDeclaration() ? kwENUM : KEYWORDS.get(name);
      // After "->" or "::" a keyword-spelled name is IDENTIFIER; for example, "class" in
      // "$a->class".
      return keyword == null || myLastSignificant == ARROW || myLastSignificant == SCOPE_RESOLUTION ? IDENTIFIER : keyword;
    }
    // Tried after names and numbers. A "<<<" with no label falls through to the operator loop,
    // which gives "<<" and then "<".
    if (startsWith(i, "<<<") && lexHeredoc(i + 3)) {
      return HEREDOC_LITERAL;
    }
    if (c == '(') {
      IElementType cast = lexCast(i);
      if (cast != null) return cast;
    }
    // "==" and "=>" are left to the operator table.
    if (c == '=' && at(i + 1) != '=' && at(i + 1) != '>') {
      // "=&" and "= &" are one by-reference assignment token.
      int j = i + 1;
      while (at(j) == ' ' || at(j) == '\t') j++;
      // Example: in "= &$x" the spaces are skipped to '&', and the next char '$' is not '&', so
      // the token is "= &". In "= &&" the token stays "=".
      myTokenEnd = at(j) == '&' && at(j + 1) != '&' ? j + 1 : i + 1;
      return opASGN;
    }
    // Longest match first, so "<=>" wins over "<=" and "<".
    for (int length = 3; length > 0; length--) {
      IElementType op = i + length <= myEnd ? OPERATORS.get(myBuffer.substring(i, i + length)) : null;
      if (op != null) {
        myTokenEnd = i + length;
        return op;
      }
    }
    myTokenEnd = i + 1;
    // Any other char becomes a one-character bad token, so lexing always moves forward.
    return TokenType.BAD_CHARACTER;
  }

  /**
   * After "enum": white space and a name other than extends or implements.
   */
  private boolean isEnumDeclaration() {
    // At least one white space char must follow "enum". "enum Suit" gives true; "enum(" and "enum
    // extends" give false.
    int next = myTokenEnd;
    while (Character.isWhitespace(at(next))) next++;
    String name = myBuffer.substring(next, skipName(next)).toLowerCase(Locale.ROOT);
    return next > myTokenEnd && !name.isEmpty() && !name.equals("extends") && !name.equals("implements");
  }

  private IElementType lexNumber(int i) {
    boolean isFloat = false;
    // After a 0x, 0b or 0o prefix every following name char is taken, so "0x1F" and "0b1_0" are
    // each one INTEGER_LITERAL.
    if (at(i) == '0' && "xXbBoO".indexOf(at(i + 1)) >= 0) {
      myTokenEnd = skipName(i + 2);
      return INTEGER_LITERAL;
    }
    while (Character.isDigit(at(i)) || at(i) == '_') i++;
    // A '.' counts only when a digit follows it, so in "1.x" the token is "1" and '.' is lexed
    // next as concatenation.
    if (at(i) == '.' && Character.isDigit(at(i + 1))) {
      isFloat = true;
      for (i++; Character.isDigit(at(i)) || at(i) == '_'; i++) ;
    }
    if ((at(i) == 'e' || at(i) == 'E') && (Character.isDigit(at(i + 1)) || "+-".indexOf(at(i + 1)) >= 0 && Character.isDigit(at(i + 2)))) {
      isFloat = true;
      // The step of two skips 'e' and the digit or sign after it. Example: "1.5e-3" reads "1",
      // ".5", "e-", "3" and ends as FLOAT_LITERAL.
      for (i += 2; Character.isDigit(at(i)); i++) ;
    }
    myTokenEnd = i;
    return isFloat ? FLOAT_LITERAL : INTEGER_LITERAL;
  }

  /**
   * A heredoc or nowdoc ends after its label at the start of a line, where it may be indented.
   */
  private boolean lexHeredoc(int i) {
    while (at(i) == ' ' || at(i) == '\t') i++;
    // A quoted label starts after the quote; skipName stops at the closing quote, which is left
    // inside the token.
    int labelStart = at(i) == '"' || at(i) == '\'' ? i + 1 : i;
    String label = myBuffer.substring(labelStart, skipName(labelStart));
    if (label.isEmpty()) return false;
    // With no closing label found, the token runs to the end of the range.
    myTokenEnd = myEnd;
    // Only line starts after the opening line are tried, and the label compare is case-sensitive,
    // unlike keywords.
    for (int line = indexOf("\n", labelStart); line < myEnd; line = indexOf("\n", line + 1)) {
      int j = line + 1;
      while (at(j) == ' ' || at(j) == '\t') j++;
      // The closing label must be followed by a non-name char, so a line starting "EOTX" does not
      // close a heredoc labelled "EOT".
      if (myBuffer.startsWith(label, j) && j + label.length() <= myEnd && !isNameChar(at(j + label.length()))) {
        myTokenEnd = j + label.length();
        break;
      }
    }
    return true;
  }

  /**
   * A cast such as "(int)" or "( string )" is one token, the parentheses included.
   */
  private @Nullable IElementType lexCast(int i) {
    int j = i + 1;
    while (at(j) == ' ' || at(j) == '\t') j++;
    int nameEnd = skipName(j);
    IElementType cast = CASTS.get(myBuffer.substring(j, nameEnd).toLowerCase(Locale.ROOT));
    j = nameEnd;
    while (at(j) == ' ' || at(j) == '\t') j++;
    // Anything else, such as "(foo)" or "(int $x", returns null, and "(" is then lexed as a plain
    // parenthesis.
    if (cast == null || at(j) != ')') return null;
    myTokenEnd = j + 1;
    return cast;
  }
}
