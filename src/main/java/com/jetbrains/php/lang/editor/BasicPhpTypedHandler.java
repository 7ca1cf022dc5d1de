/*
 * Reacts to characters typed in PHP editors, both before and after the character lands in the
 * document. Before insertion it swallows keystrokes that would duplicate text already present: a
 * 'p' or 'h' at a full open tag, a '>' after an existing arrow, and a ')' over the end of a cast.
 * After insertion it expands "<?" to "<?php", completes "$this-" with '>', closes a one-line
 * PHPDoc comment and fills in an @var tag, turns '=' inside an array value into "=>", re-indents
 * case labels and break, and closes HTML tags in PHPDoc. beforeCharTyped stores a flag that
 * charTyped reads for the same keystroke, so the two must run in that order. Most edits commit the
 * document first so the PSI tree reflects the character just typed.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.BasicPhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.toLowerCase;
import static com.intellij.psi.util.PsiTreeUtil.findElementOfClassAtOffset;
import static com.jetbrains.php.lang.psi.BasicPhpPsiUtil.getChildren;
import static com.jetbrains.php.lang.psi.BasicPhpPsiUtil.getNextSiblingByCondition;
import static com.jetbrains.php.lang.psi.BasicPhpPsiUtil.getPrevSiblingIgnoreWhitespace;
import static com.jetbrains.php.lang.psi.BasicPhpPsiUtil.isOfType;

public class BasicPhpTypedHandler extends TypedHandlerDelegate {
  /**
   * Set by beforeCharTyped on every keystroke and read by charTyped; when true, the "<?" to
   * "<?php" expansion is skipped.
   */
  private boolean myOpenTagStringInsideXmlTag;

  /**
   * Tag placed in generated one-line doc comments; its length decides where the caret lands after
   * insertion.
   */
  private static final @NlsSafe String VAR_TAG = "@var";
  // HTML elements that have no closing tag
  private static final Set<String> EMPTY_TAGS_MAP = Set.of("area", "base", "basefont", "br", "col", "embed", "frame", "hr", "meta", "img", "input", "isindex", "link", "param", "source", "track", "wbr");
  /**
   * Stops the upward walk in getVarDocComment at the nearest file or namespace, which becomes the
   * scope passed to getTypePresentation.
   */
  private static final Condition<PsiElement> USE_OPERATOR_SCOPES_CONDITION = element -> element instanceof PhpFile || element instanceof PhpNamespace;

  @Override
  public @NotNull Result beforeCharTyped(final char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    final CaretModel caret = editor.getCaretModel();
    final int offset = caret.getOffset();
    // Computed before any early return so the flag always matches the current keystroke.
    myOpenTagStringInsideXmlTag = isOpenTagStringInsideXmlTag(c, editor, file, offset);
    // The character is dropped when a full PHP open tag already sits at the caret.
    if (redundantCharAfterOpenTag(editor, c, file)) {
      return Result.STOP;
    }

    // The offset > 0 guard keeps the lookup at offset - 1 inside the document.
    if (c == '>' && offset > 0) {
      final PsiElement element = file.findElementAt(offset - 1);
      // The token before the caret is already a complete "->", for example one that charTyped
      // finished after '-', so a typed '>' is dropped instead of producing "->>".
      if (isOfType(element, PhpTokenTypes.ARROW)) {
        return Result.STOP;
      }

      // The same guard for an "=>" that already exists inside an array element.
      if (isOfType(element, PhpTokenTypes.opHASH_ARRAY) && isOfType(element.getParent(), PhpElementTypes.HASH_ARRAY_ELEMENT)) {
        return Result.STOP;
      }
    }

    if (c == ')') {
      final PsiElement element = file.findElementAt(offset);
      // The caret sits on the last character of a cast token. For "(int)" spanning 10..15, end
      // offset 15 minus 1 equals caret 14, so the caret steps over the existing ')' instead of
      // inserting another.
      if (element != null && PhpTokenTypes.CAST_OPERATORS.contains(element.getNode().getElementType())
          && element.getTextRange().getEndOffset() - 1 == offset) {
        caret.moveToOffset(offset + 1);
        return Result.STOP;
      }
    }

    if (c == ';') {
      // Hook with an empty body here; typing continues normally after it.
      tryToMoveSemicolon(file, editor);
    }
    return super.beforeCharTyped(c, project, editor, file, fileType);
  }

  protected boolean isOpenTagStringInsideXmlTag(char c, @NotNull Editor editor, @NotNull PsiFile file, int offset) {
    return false;
  }

  protected void tryToMoveSemicolon(PsiFile file, Editor editor) {
  }

  protected boolean isAutoInsertFullPhpOpenTag() {
    return true;
  }

  protected boolean isInsertClosingHtmlTagInPhpDoc() {
    return true;
  }

  /**
   * Matching is case-insensitive, so "BR" and "br" both count as void tags that get no closing
   * tag.
   */
  protected boolean isSingleHtmlTag(@NotNull String tagName) {
    return EMPTY_TAGS_MAP.contains(toLowerCase(tagName));
  }

  /**
   * Called right after an automatically inserted '>' so subclasses can open completion.
   */
  protected void showCompletion(Editor editor) {
  }

  protected boolean isAutoInsertArrow() {
    return true;
  }

  /**
   * With the default false, only the literal "$this-" triggers the arrow.
   */
  protected boolean shouldInsertArrowForTypedObject(@NotNull Editor editor, @NotNull Project project, @NotNull PsiFile file, int offset) {
    return false;
  }

  public @NotNull String getTypePresentation(@NotNull Project project, @NotNull PhpType phpType, @Nullable PhpPsiElement scope, PhpTypeDeclaration typeDeclaration) {
    // Returns the type's own string form; overrides may use the scope and type declaration to
    // shorten names.
    return phpType.toString();
  }

  protected Result tryToAddOneLineDocComment(final Editor editor, int offset, final PsiFile file, final Project project) {
    if (offset > 4 && "/** ".equals(editor.getDocument().getCharsSequence().subSequence(offset - 4, offset).toString())) {
      final PhpDocComment comment = findElementOfClassAtOffset(file, offset, PhpDocComment.class, false);
      // A doc comment that already has its end token is left as is, and further handling stops.
      if (comment != null && isCompleteDocComment(comment)) {
        return Result.STOP;
      }

      final PsiComment cStyleComment = findElementOfClassAtOffset(file, offset, PsiComment.class, false);
      if (cStyleComment == null || cStyleComment.getTokenType() != PhpTokenTypes.C_STYLE_COMMENT) {
        EditorModificationUtilEx.insertStringAtCaret(editor, " */");
        editor.getCaretModel().moveCaretRelatively(-3, 0, false, false, false);
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      }
      offset = editor.getCaretModel().getOffset();
      final PhpDocComment docComment = findElementOfClassAtOffset(file, offset, PhpDocComment.class, false);
      // The element after the comment is the declaration or statement it documents.
      PhpPsiElement target = docComment != null ? docComment.getNextPsiSibling() : null;
      String typeTag = VAR_TAG;
      String varDoc = getVarDocComment(target, project, typeTag);
      if (varDoc != null) {
        EditorModificationUtilEx.insertStringAtCaret(editor, varDoc);
        // For "@var  $x" inserted at offset o, o + 5 puts the caret between the two spaces, in the
        // slot where the type goes.
        int additionalOffset = typeTag.length() + 1;
        if (target instanceof ForeachStatement && varDoc.startsWith("\n")) {
          // A multi-variable foreach comment starts with "\n* ", so the slot is 3 + 4 + 1 = 8
          // characters past the old caret.
          additionalOffset = 8;
        }
        if (target instanceof Statement) {
          editor.getCaretModel().moveToOffset(offset + additionalOffset);
        }
        else {
          // Field comments already contain the type, so a trailing space is added and the caret
          // stays at the end of the text.
          EditorModificationUtilEx.insertStringAtCaret(editor, " ");
        }
        if (target instanceof ForeachStatement) {
          PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
          psiDocumentManager.commitDocument(editor.getDocument());
          // The multi-line foreach comment is reformatted only when the range from the caret to
          // the foreach start is non-empty.
          if (offset < target.getTextOffset()) {
            CodeStyleManager.getInstance(project).reformatRange(file, offset, target.getTextOffset());
          }
        }
      }
    }

    return Result.CONTINUE;
  }

  public @Nullable String getVarDocComment(PsiElement target, Project project, @NotNull String typeTag) {
    if (target != null && target.getNode() != null) {
      StringBuilder commentBuf = new StringBuilder();
      commentBuf.append(typeTag);

      if (isOfType(target, PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS)) {
        // Only the first Field child supplies the type.
        Field field = PsiTreeUtil.getChildOfType(target, Field.class);
        if (field == null) {
          return null;
        }
        PhpType type = globalPreserving$This(field.getType(), field);
        PhpTypeDeclaration typeDeclaration = field.getTypeDeclaration();
        // The nearest enclosing file or namespace, passed on so the presentation can take that
        // scope into account.
        PhpPsiElement scopeForUseOperator = (PhpPsiElement) BasicPhpPsiUtil.getParentByCondition(field, false, USE_OPERATOR_SCOPES_CONDITION);
        String fieldType = getTypePresentation(project, type, scopeForUseOperator, typeDeclaration);
        if (!fieldType.isEmpty()) {
          commentBuf.append(' ').append(fieldType);
        }
      }
      else {
        final Statement expr;
        if (target instanceof GroupStatement) {
          // A group statement is documented through its first Statement child.
          expr = PsiTreeUtil.getChildOfType(target, Statement.class);
          if (expr == null) {
            return null;
          }
        }
        else if (target instanceof Statement) {
          expr = (Statement) target;
        }
        else {
          return null;
        }
        if (expr instanceof ForeachStatement) {
          // Collects the variables the foreach declares, for example $k and $v in foreach ($a as
          // $k => $v).
          List<PsiElement> declarations = getChildren(expr, element -> element instanceof Variable && ((Variable) element).isDeclaration());
          if (!declarations.isEmpty()) {
            if (declarations.size() == 1) {
              PsiElement variable = declarations.get(0);
              PsiReference ref;
              if (variable == null || (ref = variable.getReference()) == null) return null;
              commentBuf.append("  ").append(ref.getCanonicalText());
            }
            else {
              boolean isFirst = true;
              // For $k and $v the result is "\n* @var  $k\n* @var  $v", one tag per line. A single
              // unresolvable variable discards the whole comment.
              commentBuf.insert(0, "\n* ");
              for (PsiElement variable : declarations) {
                if (!isFirst) {
                  commentBuf.append("\n* ");
                  commentBuf.append(typeTag);
                }
                PsiReference ref;
                if (variable != null && (ref = variable.getReference()) != null) {
                  commentBuf.append("  ").append(ref.getCanonicalText());
                }
                else {
                  return null;
                }
                isFirst = false;
              }
            }
          }
        }
        else {
          // Only statements whose first child is an assignment qualify, so "$x = 1;" gives "@var
          // $x".
          PsiElement assignment = expr.getFirstPsiChild();
          if (assignment != null && isOfType(assignment, PhpElementTypes.ASSIGNMENT_EXPRESSION)) {
            PsiElement variable = ((AssignmentExpression) assignment).getVariable();
            PsiReference ref;
            if (variable == null || (ref = variable.getReference()) == null) return null;
            commentBuf.append("  ").append(ref.getCanonicalText());
          }
          else {
            return null;
          }
        }
      }
      return commentBuf.toString();
    }
    return null;
  }

  private static boolean redundantCharAfterOpenTag(@NotNull Editor editor,
                                                   final char c,
                                                   @Nullable PsiFile file) {
    // Only 'p' or 'h' can be redundant here. Returning true both drops the character in
    // beforeCharTyped and disables its immediate painting.
    if (c == 'p' || c == 'h') {
      final int offset = editor.getCaretModel().getOffset();
      if (BasicPhpPsiUtil.findFullPhpTagAtOffset(file, offset) != null) {
        return true;
      }
    }
    return false;
  }


  @Override
  public boolean isImmediatePaintingEnabled(@NotNull Editor editor,
                                            char c,
                                            @NotNull DataContext context) {
    // Keeps a dropped character from being painted for a moment before the document update.
    return !redundantCharAfterOpenTag(editor, c, context.getData(CommonDataKeys.PSI_FILE));
  }


  @Override
  public @NotNull Result charTyped(final char c, @NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final int offset = editor.getCaretModel().getOffset();
    // Skipped when multiple carets are active or when the flag from beforeCharTyped is set.
    if (!myOpenTagStringInsideXmlTag && editor.getCaretModel().getCaretCount() == 1) {
      // The caret is now after the typed '?', so '<' must sit at offset - 2, and offset > 1 keeps
      // that index valid.
      if (c == '?' && offset > 1 && '<' == editor.getDocument().getCharsSequence().charAt(offset - 2)) {
        if (isAutoInsertFullPhpOpenTag()) {
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          PsiElement prevElement = file.findElementAt(offset - 1);
          if (isOfType(prevElement, PhpTokenTypes.PHP_OPENING_TAG)) {
            // Only a bare "<?" opening tag is expanded.
            if (prevElement.getText().equals("<?")) {
              EditorModificationUtilEx.insertStringAtCaret(editor, "php");
              PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
            }
          }
        }
      }
    }

    // The open-tag expansion above applies to any file; everything below applies only to PHP
    // files.
    if (!(file instanceof PhpFile)) {
      return Result.CONTINUE;
    }

    switch (c) {
      case ' ':
        return tryToAddOneLineDocComment(editor, offset, file, project);
      case '-':
        // After the optional arrow, the doc-comment check still runs.
        if (isAutoInsertArrow() && (isThisKeyword(editor, offset) || shouldInsertArrowForTypedObject(editor, project, file, offset))) {
          EditorModificationUtilEx.insertStringAtCaret(editor, ">");
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          showCompletion(editor);
        }
        return tryToAddOneLineDocComment(editor, offset, file, project);
      case ':':
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        PsiElement currElement = file.findElementAt(offset);
        if (currElement != null) {
          currElement = currElement.getParent();
          IElementType parentType = PsiUtilCore.getElementType(currElement);
          // A ':' ending a case or default label re-indents that label's line.
          if (currElement != null && (parentType == PhpElementTypes.CASE || parentType == PhpElementTypes.CASE_DEFAULT)) {
            CodeStyleManager.getInstance(project).adjustLineIndent(file, currElement.getTextOffset());
          }
        }
        break;
      case ';':
        autoIndentBreak(project, editor, file, offset);
        break;
      case '{':
        return Result.DEFAULT;
      case '>':
        insertClosingHtmlTagInPhpDoc(project, editor, file);
        break;
      case '=':
        // A cheap check against the tree before committing. After the commit, '>' is inserted only
        // if the typed '=' forms an assignment nested directly in an array value, turning "'a' ="
        // into "'a' =>".
        PsiElement possibleArrayValue = getPrevSiblingIgnoreWhitespace(file.findElementAt(offset - 1), true);
        if (isOfType(possibleArrayValue, PhpElementTypes.ARRAY_VALUE)) {
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          PsiElement typedEquals = file.findElementAt(offset - 1);
          if (typedEquals != null
              && isOfType(typedEquals.getParent(), PhpElementTypes.ASSIGNMENT_EXPRESSION)
              && isOfType(typedEquals.getParent().getParent(), PhpElementTypes.ARRAY_VALUE)) {
            EditorModificationUtilEx.insertStringAtCaret(editor, ">");
          }
        }
        break;
      case '@':
        // Inside a doc comment the line is tidied first, then the HTML tag check runs as it does
        // for '>'.
        if (isInDocComment(project, editor, file, offset)) stripExtraSpaces(editor, offset);
        insertClosingHtmlTagInPhpDoc(project, editor, file);
    }
    return Result.CONTINUE;
  }

  private static boolean isThisKeyword(@NotNull Editor editor, int offset) {
    // Requires more than six characters before the caret, the last six of which spell "$this-".
    return offset > 6 && "$this-".equals(editor.getDocument().getCharsSequence().subSequence(offset - 6, offset).toString());
  }

  private void insertClosingHtmlTagInPhpDoc(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if (!isInsertClosingHtmlTagInPhpDoc()) {
      return;
    }
    PsiDocumentManager psiDocManager = PsiDocumentManager.getInstance(project);
    final Document document = editor.getDocument();
    psiDocManager.commitDocument(document);
    final int offset = editor.getCaretModel().getOffset();
    // Nothing is inserted when the caret is at the end of the document.
    if (document.getText().length() <= offset) {
      return;
    }
    final PsiElement element = file.findElementAt(offset - 1);
    // The token before the caret must be an opening HTML tag in PHPDoc.
    if (!isOfType(element, PhpDocTokenTypes.DOC_HTML_TAG) || isClosingHtmlTag(element)) {
      return;
    }
    String tagName = getTagName(element);
    if (tagName == null) {
      return;
    }
    final PsiElement nextHtmlTagWithSameName = getNextSiblingByCondition(element, sibling -> {
      String nextTagName = getTagName(sibling);
      return tagName.equals(nextTagName);
    });
    // No closing tag is added if a later sibling already closes a tag of the same name, or if the
    // tag is a void element such as "br". Otherwise typing '>' in "<b>" inserts "</b>" at the
    // caret.
    if (isClosingHtmlTag(nextHtmlTagWithSameName) || isSingleHtmlTag(tagName)) {
      return;
    }
    final String closingTag = "</" + tagName + ">";
    document.insertString(offset, closingTag);
  }

  private static @Nullable String getTagName(@NotNull PsiElement tag) {
    if (!isOfType(tag, PhpDocTokenTypes.DOC_HTML_TAG)) {
      return null;
    }
    // Takes the text before the first '>'. Then "<b>" gives "b" and "</b>" gives "b", while "<a
    // href=x>" gives "a href=x", since attributes are not removed.
    final String prefix = StringUtil.substringBefore(tag.getText(), ">");
    if (prefix == null) {
      return null;
    }
    return isClosingHtmlTag(tag) ? StringUtil.substringAfter(prefix, "</") : StringUtil.substringAfter(prefix, "<");
  }

  private static boolean isClosingHtmlTag(@Nullable PsiElement element) {
    return isOfType(element, PhpDocTokenTypes.DOC_HTML_TAG) && element.getText().startsWith("</");
  }

  private static void autoIndentBreak(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, int offset) {
    // Runs only when the code style does not indent break relative to case.
    boolean indentBreak = CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE).INDENT_BREAK_FROM_CASE;
    if (!indentBreak) {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      PsiElement currElement = file.findElementAt(offset - 1);
      if (currElement != null) {
        currElement = currElement.getParent();
        if (isOfType(currElement, PhpElementTypes.BREAK)) {
          PsiElement parent = currElement.getParent();
          // A break wrapped in a group statement is matched against the group's parent, so a break
          // in braces under a case also qualifies.
          if (parent instanceof GroupStatement) {
            parent = parent.getParent();
          }
          if (isOfType(parent, PhpElementTypes.CASE)) {
            CodeStyleManager.getInstance(project).adjustLineIndent(file, currElement.getTextOffset());
          }
        }
      }
    }
  }

  private static void stripExtraSpaces(Editor editor, int atOffset) {
    Document document = editor.getDocument();
    int line = document.getLineNumber(atOffset);
    int lineStart = document.getLineStartOffset(line);
    int lineEnd = document.getLineEndOffset(line);
    String original = document.getText(new TextRange(lineStart, lineEnd));
    // Drops the line's last character, which is the typed '@' when the caret is at the line end.
    String replacement = original.substring(0, original.length() - 1);
    // Rewrites only lines holding nothing but whitespace and one '*': "   *     @" becomes "   *
    // @". A line with any other text stays as is.
    if ("*".equals(replacement.trim())) {
      int starPos = replacement.indexOf('*');
      replacement = replacement.substring(0, starPos + 1) + " @";
      document.replaceString(lineStart, lineEnd, replacement);
    }
  }

  private static boolean isInDocComment(Project project, Editor editor, PsiFile file, int offset) {
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    // Looks at the element at the caret, not before it, and requires its direct parent to be a doc
    // comment.
    PsiElement currElement = file.findElementAt(offset);
    if (currElement != null) {
      PsiElement parent = currElement.getParent();
      return parent instanceof PhpDocComment;
    }
    return false;
  }

  /**
   * Children are checked in order. An error element or ignored token before the end token means
   * incomplete, and so does a comment without an end token.
   */
  protected static boolean isCompleteDocComment(final PsiElement docComment) {
    for (PsiElement child = docComment.getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode childNode = child.getNode();
      // A child without an AST node counts as incomplete.
      if (childNode == null) return false;
      final IElementType elementType = childNode.getElementType();

      if (child instanceof PsiErrorElement) return false;

      if (elementType == PhpDocTokenTypes.DOC_IGNORED) return false;

      // The first end token decides; children after it are not inspected.
      if (elementType == PhpDocTokenTypes.DOC_COMMENT_END) return true;
    }

    return false;
  }

  /**
   * Builds a new type from each of the input's type strings, mapped through
   * getGlobalPreservingPolymorphicType.
   */
  public static @NotNull PhpType globalPreserving$This(@NotNull PhpType type, @NotNull PsiElement context) {
    PhpType global = new PhpType();
    for (String s : type.getTypes()) {
      global.add(getGlobalPreservingPolymorphicType(s, context));
    }
    return global;
  }

  private static @Nullable String getGlobalPreservingPolymorphicType(String type, @NotNull PsiElement context) {
    // Only a method context rewrites anything. A self-signed type becomes "self", and a
    // polymorphic one becomes "static" in static methods and "$this" otherwise. All other strings
    // pass through unchanged.
    if (context instanceof Method) {
      if (PhpTypeSignatureKey.SELF_CLASS.isSigned(type)) {
        return "self";
      }
      else if (PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(type)) {
        return ((Method)context).isStatic() ? "static" : "$this";
      }
    }

    return type;
  }
}
