/*
 * Connects PHP to the platform's parsing. It hands out a new PhpLexer and PhpParser on each
 * request, names FILE as the file node type, reports the comment tokens and maps each composite
 * node to a PSI class. createElement picks that class by testing the node's element type against
 * single types and small sets, and falls back to PhpPsiElementImpl for any type it does not list.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.AssignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForeachStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListOwnerImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamespaceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;

import org.jetbrains.annotations.NotNull;

/**
 * PHP's lexer, parser and PSI. createFile with PsiDocumentManager.bind makes the PSI file of a
 * document.
 */
public class PhpParserDefinition implements ParserDefinition, PhpElementTypes {
  public static final IElementType FILE = new IElementType("FILE", PhpLanguage.INSTANCE);
  /**
   * Statement kinds that share StatementImpl. FOREACH and GROUP_STATEMENT are left out because
   * each gets its own class, and DECLARE falls through to PhpPsiElementImpl.
   */
  private static final TokenSet PLAIN_STATEMENTS = TokenSet.create(STATEMENT, ECHO, RETURN, IF, ELSE, ELSE_IF, WHILE, DO_WHILE, FOR,
                                                                   SWITCH, CASE, CASE_DEFAULT, BREAK, CONTINUE, TRY, CATCH, FINALLY,
                                                                   THROW, GLOBAL);
  /**
   * FUNCTION here is the named function declaration. CLASS_METHOD is not in this set; it is tested
   * earlier and gets MethodImpl.
   */
  private static final TokenSet CALLS = TokenSet.create(FUNCTION_CALL, METHOD_REFERENCE, NEW_EXPRESSION, FUNCTION);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    // A new lexer is made on every call, so no lexer state is shared between callers.
    return new PhpLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new PhpParser();
  }

  @Override
  public @NotNull IElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    // tsCOMMENTS comes from PhpTokenTypes, reached through PhpElementTypes.
    return tsCOMMENTS;
  }

  @Override
  public @NotNull PsiElement createElement(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    // No two checks below match the same type, so their order matters only for the final fallback.
    // Unlisted types such as PARAMETER, CLASS_FIELDS, USE and DECLARE become PhpPsiElementImpl.
    if (type == GROUP_STATEMENT) return new GroupStatementImpl(node);
    if (type == FOREACH) return new ForeachStatementImpl(node);
    if (PLAIN_STATEMENTS.contains(type)) return new StatementImpl(node);
    if (type == ASSIGNMENT_EXPRESSION) return new AssignmentExpressionImpl(node);
    // CLASS_CONSTANT also marks each constant of a top-level const list, so those constants get
    // FieldImpl too.
    if (type == CLASS_FIELD || type == CLASS_CONSTANT) return new FieldImpl(node);
    if (type == CLASS_METHOD) return new MethodImpl(node);
    if (CALLS.contains(type)) return new ParameterListOwnerImpl(node);
    if (type == CLASS) return new PhpClassImpl(node);
    if (type == NAMESPACE) return new PhpNamespaceImpl(node);
    // USE_LIST marks top-level imports, trait uses in a class and a closure's use clause alike, so
    // all three get PhpUseListImpl.
    if (type == USE_LIST) return new PhpUseListImpl(node);
    if (type == VARIABLE) return new VariableImpl(node);
    if (type == ARRAY_CREATION_EXPRESSION) return new ArrayCreationExpressionImpl(node);
    // The three type-declaration nodes share one class. BACKED_ENUM_TYPE is not among them and
    // falls through to the default.
    if (type == FIELD_TYPE || type == PARAMETER_TYPE || type == RETURN_TYPE) return new PhpTypeDeclarationImpl(node);
    if (type == PhpDocElementTypes.DOC_COMMENT) return new PhpDocCommentImpl(node);
    if (type == PhpDocElementTypes.phpDocTag || type == PhpDocElementTypes.phpDocParam) return new PhpDocTagImpl(node);
    return new PhpPsiElementImpl(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull Project project) {
    return new PhpFileImpl(project, this);
  }
}
