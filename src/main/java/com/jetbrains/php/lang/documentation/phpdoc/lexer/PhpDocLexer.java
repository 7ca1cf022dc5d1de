/*
 * Turns the text of one doc comment into PhpDocTokenTypes tokens, one at a time. start resets the
 * state and lexes the first token, and each advance lexes the next token from where the last one
 * ended. lex picks a token from its first character, the token before it and myLineStart, which
 * records whether a line break has come since the last token that is not white space. Reading at
 * or past endOffset gives the character 0, so no lookahead ever leaves the range.
 */
package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits the text of one doc comment, from "/**" to its end (which may be missing).
 */
public class PhpDocLexer extends Lexer implements PhpDocTokenTypes {
  private String myBuffer = "";
  /**
   * The exclusive end of the range; at() answers 0 from here on.
   */
  private int myEnd;
  private int myStart;
  /**
   * The end of the current token, which is also where the next one starts.
   */
  private int myTokenEnd;
  private IElementType myType;
  // True while only white space follows a line break, where a '*' is a leading asterisk.
  private boolean myLineStart;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer.toString();
    myEnd = endOffset;
    myTokenEnd = startOffset;
    myType = null;
    myLineStart = false;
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

  private char at(int i) {
    // 0 is neither white space nor a letter or digit, so every scanning loop that calls at() stops
    // at the range's end.
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  @Override
  public void advance() {
    IElementType previous = myType;
    myStart = myTokenEnd;
    // At the range's end the type becomes null, which ends the token stream.
    myType = myStart >= myEnd ? null : lex(myStart, previous);
    // White space leaves myLineStart as lex set it, so an asterisk after "\n   " still counts as
    // leading; any other token clears the flag.
    if (myType != null && myType != TokenType.WHITE_SPACE) myLineStart = false;
  }

  private IElementType lex(int i, @Nullable IElementType previous) {
    char c = at(i);
    // The default is a one-character token, which the branches below widen.
    myTokenEnd = i + 1;
    if (previous == null && myBuffer.startsWith("/**", i)) {
      myTokenEnd = i + 3;
      return DOC_COMMENT_START;
    }
    if (c == '*' && at(i + 1) == '/') {
      myTokenEnd = i + 2;
      return DOC_COMMENT_END;
    }
    if (Character.isWhitespace(c)) {
      while (Character.isWhitespace(at(myTokenEnd))) myTokenEnd++;
      if (myBuffer.substring(i, myTokenEnd).indexOf('\n') >= 0) myLineStart = true;
      return TokenType.WHITE_SPACE;
    }
    if (c == '*' && myLineStart) {
      return DOC_LEADING_ASTERISK;
    }
    boolean afterSpace = i == 0 || Character.isWhitespace(at(i - 1)) || previous == DOC_LEADING_ASTERISK || previous == DOC_COMMENT_START;
    if (c == '@' && afterSpace) {
      // The name runs over letters, digits and "-_\:", so "@return-type" is one tag name.
      myTokenEnd = skip(i + 1, "-_\\:");
      return DOC_TAG_NAME;
    }
    // A '<' starts an HTML tag only before a letter or a '/' and a letter; "<b>bold</b>" gives the
    // tokens "<b>", "bold" and "</b>". A '<' that fails the checks below falls through to text.
    if (c == '<' && (Character.isLetter(at(i + 1)) || at(i + 1) == '/' && Character.isLetter(at(i + 2)))) {
      // An HTML tag must close on its own line, before the comment's end.
      int close = myBuffer.indexOf('>', i);
      if (close >= 0 && close < myEnd && myBuffer.substring(i, close).indexOf('\n') < 0 && !myBuffer.substring(i, close).contains("*/")) {
        myTokenEnd = close + 1;
        return DOC_HTML_TAG;
      }
    }
    // A variable is '$' and then a letter or '_', running over letters, digits and '_': "$a_1" is
    // one token, while "$1" becomes text.
    if (c == '$' && Character.isLetter(at(i + 1)) || c == '$' && at(i + 1) == '_') {
      myTokenEnd = skip(i + 1, "_");
      return DOC_VARIABLE;
    }
    if (c == '|') {
      return DOC_PIPE;
    }
    // Identifiers may hold '\' and brackets and may start with '?', so a type such as
    // "?\Foo\Bar[]" is one token.
    if (Character.isLetter(c) || c == '_' || c == '\\' || c == '?') {
      myTokenEnd = skip(i + 1, "_\\[]");
      return DOC_IDENTIFIER;
    }
    while (myTokenEnd < myEnd && !Character.isWhitespace(at(myTokenEnd)) && "<$|".indexOf(at(myTokenEnd)) < 0 &&
           !(at(myTokenEnd) == '*' && at(myTokenEnd + 1) == '/')) {
      myTokenEnd++;
    }
    return DOC_TEXT;
  }

  /**
   * Answers the first offset, never past myEnd, that is neither a letter or digit nor one of the
   * extra characters.
   */
  private int skip(int i, String extra) {
    while (i < myEnd && (Character.isLetterOrDigit(at(i)) || extra.indexOf(at(i)) >= 0)) i++;
    return i;
  }
}
