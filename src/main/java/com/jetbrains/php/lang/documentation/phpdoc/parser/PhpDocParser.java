/*
 * Builds the tree of one doc comment from PhpDocLexer's tokens. parse wraps the whole token stream
 * in a marker of the root type and hands each tag name to parseTag; every other token stays a
 * direct child of the comment. parseTag marks the tag and then an optional type, variable and
 * value, and it stops at the token that ends the tag, so the loop in parse carries on from there.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Parses one doc comment. A tag runs to the end of its line: the next leading asterisk, tag or the
 * comment's end closes it, so the white space around tags belongs to the comment itself.
 */
public class PhpDocParser implements PsiParser, PhpDocTokenTypes {
  private static final TokenSet TAG_END = TokenSet.create(DOC_LEADING_ASTERISK, DOC_TAG_NAME, DOC_COMMENT_END);

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker comment = builder.mark();
    boolean closed = false;
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      closed = type == DOC_COMMENT_END;
      if (type == DOC_TAG_NAME) {
        parseTag(builder);
      }
      else {
        builder.advanceLexer();
      }
    }
    if (!closed) builder.error("'*/' expected");
    comment.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseTag(PsiBuilder builder) {
    PsiBuilder.Marker tag = builder.mark();
    // The name includes the '@', because the lexer puts it in the tag name token.
    String name = builder.getTokenText();
    builder.advanceLexer();
    boolean param = "@param".equals(name);
    boolean typed = param || "@var".equals(name) || "@return".equals(name) || "@throws".equals(name);
    // A type needs an identifier right after the name; "@param $a" has none, so only its variable
    // is marked.
    if (typed && builder.getTokenType() == DOC_IDENTIFIER) {
      PsiBuilder.Marker type = builder.mark();
      builder.advanceLexer();
      // Identifiers joined by '|' make one type: "int|null" is a single phpDocType of three
      // tokens, while in "int|" the loop stops and the pipe falls to the value.
      while (builder.getTokenType() == DOC_PIPE && builder.lookAhead(1) == DOC_IDENTIFIER) {
        builder.advanceLexer();
        builder.advanceLexer();
      }
      type.done(PhpDocElementTypes.phpDocType);
    }
    // Only @param and @var take a variable, and only straight after the type or the name; "@return
    // int $a" leaves "$a" in the value.
    if ((param || "@var".equals(name)) && builder.getTokenType() == DOC_VARIABLE) {
      PsiBuilder.Marker variable = builder.mark();
      builder.advanceLexer();
      variable.done(PhpDocElementTypes.phpDocVariable);
    }
    // A value is marked only if a token that does not end the tag remains, so a bare "@deprecated"
    // before the next asterisk has no value node.
    if (!builder.eof() && !TAG_END.contains(builder.getTokenType())) {
      PsiBuilder.Marker value = builder.mark();
      while (!builder.eof() && !TAG_END.contains(builder.getTokenType())) builder.advanceLexer();
      value.done(PhpDocElementTypes.phpDocTagValue);
    }
    // @param tags become phpDocParam; every other name, @var, @return and @throws included,
    // becomes the generic phpDocTag, type and variable nodes and all.
    tag.done(param ? PhpDocStubElementTypes.phpDocParam : PhpDocElementTypes.phpDocTag);
  }
}
