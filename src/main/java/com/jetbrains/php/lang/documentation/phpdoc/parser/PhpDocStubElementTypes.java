/*
 * Holds DOC_COMMENT, the lazily parsed type that names the PHP lexer's doc comment token and is
 * also the root of that comment's parsed tree, along with the tag types, of which PhpDocParser
 * gives only phpDocParam.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/**
 * The doc comment and its declaration tags. DOC_COMMENT is also the token the PHP lexer gives for
 * a whole doc comment.
 */
public interface PhpDocStubElementTypes {
  /**
   * The only entry that is a PhpDocCommentElementType, so only it can parse its own text; the
   * others are plain element types.
   */
  IElementType DOC_COMMENT = new PhpDocCommentElementType();
  IElementType phpDocMethod = new IElementType("phpDocMethod", PhpLanguage.INSTANCE);
  IElementType phpDocParam = new IElementType("phpDocParam", PhpLanguage.INSTANCE);
  IElementType phpDocProperty = new IElementType("phpDocProperty", PhpLanguage.INSTANCE);
  IElementType phpDocSpecialTag = new IElementType("phpDocSpecialTag", PhpLanguage.INSTANCE);
}
