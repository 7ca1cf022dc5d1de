/*
 * Builds the tree for a whole PHP file: a root marker wraps a GROUP_STATEMENT marker,
 * StatementParsing fills that marker with the file's statements, and both markers are then closed.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.parser.parsing.StatementParsing;

import org.jetbrains.annotations.NotNull;

/**
 * The file holds one GROUP_STATEMENT with its tags, inline HTML and statements.
 */
public class PhpParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    PsiBuilder.Marker group = builder.mark();
    StatementParsing.parseStatements(builder, TokenSet.EMPTY);
    // The inner marker has to be closed before the outer one, because PsiBuilder markers nest and
    // getTreeBuilt needs the root marker done.
    group.done(PhpElementTypes.GROUP_STATEMENT);
    file.done(root);
    return builder.getTreeBuilt();
  }
}
