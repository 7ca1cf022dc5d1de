// Stand-in for the host IDE's ParserDefinition: what turns a language's text into its tree and PSI.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public interface ParserDefinition {
  @NotNull Lexer createLexer(Project project);

  @NotNull PsiParser createParser(Project project);

  @NotNull IElementType getFileNodeType();

  default @NotNull TokenSet getWhitespaceTokens() {
    return TokenSet.create(TokenType.WHITE_SPACE);
  }

  @NotNull TokenSet getCommentTokens();

  /**
   * The PSI of a composite node.
   */
  @NotNull PsiElement createElement(@NotNull ASTNode node);

  /**
   * An empty file of the language. The host has no file views here: PsiDocumentManager.bind gives
   * it a document's text.
   */
  @NotNull PsiFile createFile(@NotNull Project project);
}
