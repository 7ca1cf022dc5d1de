/*
 * Token types that PhpDocLexer produces from the text of one doc comment and PhpDocParser reads,
 * all in the PHP language. The lexer and the parser implement this interface so that they can name
 * the types unqualified.
 */
package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/**
 * The tokens inside a doc comment.
 */
public interface PhpDocTokenTypes {
  IElementType DOC_COMMENT_START = new IElementType("DOC_COMMENT_START", PhpLanguage.INSTANCE);
  IElementType DOC_COMMENT_END = new IElementType("DOC_COMMENT_END", PhpLanguage.INSTANCE);
  /**
   * Given only to an '*' that is the first thing other than white space after a line break.
   */
  IElementType DOC_LEADING_ASTERISK = new IElementType("DOC_LEADING_ASTERISK", PhpLanguage.INSTANCE);
  IElementType DOC_TAG_NAME = new IElementType("DOC_TAG_NAME", PhpLanguage.INSTANCE);
  IElementType DOC_HTML_TAG = new IElementType("DOC_HTML_TAG", PhpLanguage.INSTANCE);
  IElementType DOC_VARIABLE = new IElementType("DOC_VARIABLE", PhpLanguage.INSTANCE);
  IElementType DOC_IDENTIFIER = new IElementType("DOC_IDENTIFIER", PhpLanguage.INSTANCE);
  IElementType DOC_PIPE = new IElementType("DOC_PIPE", PhpLanguage.INSTANCE);
  /**
   * Given to whatever other run of characters stops before white space, '<', '$', '|' or the
   * comment's end.
   */
  IElementType DOC_TEXT = new IElementType("DOC_TEXT", PhpLanguage.INSTANCE);
  IElementType DOC_IGNORED = new IElementType("DOC_IGNORED", PhpLanguage.INSTANCE);
}
