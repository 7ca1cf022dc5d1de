/*
 * The node of a doc comment starts as one token and is parsed only when its children are needed:
 * parseContents runs PhpDocLexer over the comment's text and PhpDocParser over those tokens, with
 * this type as the root, and answers the tree that results.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocLexer;
import com.jetbrains.php.lang.parser.PhpParserDefinition;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a doc comment: the PHP lexer gives the whole comment as one token of it, so the PHP
 * parser skips it like any comment, and its text is parsed here into tags.
 */
public class PhpDocCommentElementType extends ILazyParseableElementType {
  public PhpDocCommentElementType() {
    super("DOC_COMMENT", PhpLanguage.INSTANCE);
  }

  @Override
  public @NotNull ASTNode parseContents(@NotNull CharSequence text) {
    // A new builder is made for each parse, over the doc comment lexer and the PHP parser
    // definition.
    return new PhpDocParser().parse(this, new PsiBuilderImpl(new PhpParserDefinition(), new PhpDocLexer(), text));
  }
}
