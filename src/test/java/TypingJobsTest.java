/*
 * Checks the PHP typing handler by typing characters into text where "<caret>" marks the caret,
 * through Example.type, and comparing the resulting text, caret mark included. A third argument
 * such as "INDENT_BREAK_FROM_CASE=false" changes a code style option, and the same typing without
 * it shows the default. A few checks call BasicPhpTypedHandler directly on a file parsed by open:
 * the immediate-painting decision, the @var lookup with no element, and how a type's entries are
 * rewritten for a method context.
 */
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.editor.BasicPhpTypedHandler;
import com.jetbrains.php.lang.parser.PhpParserDefinition;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a typing job (the README's type runs), driven through Example's typing loop as the host
 * does it.
 */
class TypingJobsTest {
  /**
   * createFile gives an empty PHP file. Binding it to a Document is what gives the file its text
   * and tree, and lets getDocument hand that same document back to build an Editor.
   */
  private static PsiFile open(Project project, String text) {
    PsiFile file = new PhpParserDefinition().createFile(project);
    PsiDocumentManager.getInstance(project).bind(file, new Document(text));
    return file;
  }

  @Test
  void openTagIsCompletedAndTheRepeatedLettersAreDropped() {
    // Typed into an empty file, the whole line must come out exactly as typed: whatever the
    // handler does after "<?" leaves no letter added or doubled.
    assertEquals("<?php echo 1;<caret>", Example.type("<caret>", "<?php echo 1;"));
    Project project = new Project();
    PsiFile file = open(project, "<?php");
    Editor editor = new Editor(PsiDocumentManager.getInstance(project).getDocument(file));
    // Offset 5 is just past "<?php", which is five characters long.
    editor.getCaretModel().moveToOffset(5);
    BasicPhpTypedHandler handler = new BasicPhpTypedHandler();
    // The data context answers only the PSI_FILE key, giving the parsed file; with that file
    // known, typing 'h' here must turn immediate painting off.
    assertFalse(handler.isImmediatePaintingEnabled(editor, 'h', id -> id.equals(CommonDataKeys.PSI_FILE.getName()) ? file : null));
    // With a context that knows no file, 'e' is painted at once.
    assertTrue(handler.isImmediatePaintingEnabled(editor, 'e', id -> null));
  }

  @Test
  void arrowAfterThisIsInsertedAndTheTypedGreaterThanDropped() {
    // Both results are the input plus the typed text and nothing more: after $this the typed "->"
    // must not end up doubled, and after $that the same typing passes through unchanged.
    assertEquals("<?php\n$this->foo();<caret>", Example.type("<?php\n$this<caret>", "->foo();"));
    assertEquals("<?php\n$that->foo<caret>", Example.type("<?php\n$that<caret>", "->foo"));
  }

  @Test
  void equalsInAnArrayElementBecomesAHashArrow() {
    // Typing "=> 1" after a key inside [...] gives exactly "=> 1" before the "]"; after a plain
    // value outside an array, a lone "=" stays a lone "=".
    assertEquals("<?php\n$a = ['k' => 1<caret>];", Example.type("<?php\n$a = ['k' <caret>];", "=> 1"));
    assertEquals("<?php\n$a = 1 =<caret>;", Example.type("<?php\n$a = 1 <caret>;", "="));
  }

  @Test
  void closingParenOfACastIsSteppedOver() {
    // The caret sits before the cast's existing ")"; typing ")" moves past it, so the result has
    // one ")" and the caret after it.
    assertEquals("<?php\n$a = (int)<caret>$b;", Example.type("<?php\n$a = (int<caret>)$b;", ")"));
  }

  @Test
  void oneLineDocComments() {
    assertEquals("<?php\nclass A {\n  /** @var int <caret> */\n  private int $x;\n}",
                 Example.type("<?php\nclass A {\n  /**<caret>\n  private int $x;\n}", " "));
    // Above a variable assigned from a call, the type is left blank and the variable name follows
    // the caret.
    assertEquals("<?php\n/** @var <caret> $a */\n$a = foo();", Example.type("<?php\n/**<caret>\n$a = foo();", " "));
    // The key and value of a foreach make a multi-line comment with one @var per variable, and the
    // caret goes in the first.
    assertEquals("<?php\n/**\n * @var <caret> $k\n * @var  $v\n */\nforeach ($items as $k => $v) {}",
                 Example.type("<?php\n/**<caret>\nforeach ($items as $k => $v) {}", " "));
    assertEquals("<?php\n/** <caret> */\n$a = 1;", Example.type("<?php\n/**<caret> */\n$a = 1;", " "));
    // With a null element, getVarDocComment answers null instead of throwing.
    assertNull(new BasicPhpTypedHandler().getVarDocComment(null, new Project(), "@var"));
  }

  @Test
  void caseAndBreakLinesAreReindented() {
    String switchText = "<?php\nswitch ($a) {\n    case 1:\n        foo();\n        break;\n          case 2<caret>\n        bar();\n}";
    // "case 2" starts at ten spaces; typing ":" brings it to four, the column of "case 1", and the
    // body lines keep their indent.
    assertEquals("<?php\nswitch ($a) {\n    case 1:\n        foo();\n        break;\n    case 2:<caret>\n        bar();\n}",
                 Example.type(switchText, ":"));
    String breakText = "<?php\nswitch ($a) {\n    case 1:\n        foo();\n        break<caret>\n}";
    // With INDENT_BREAK_FROM_CASE off, typing ";" moves "break" from eight spaces to four.
    assertEquals("<?php\nswitch ($a) {\n    case 1:\n        foo();\n    break;<caret>\n}",
                 Example.type(breakText, ";", "INDENT_BREAK_FROM_CASE=false"));
    // With the default settings the same typing only inserts ";", and the line keeps its eight
    // spaces.
    assertEquals(breakText.replace("<caret>", ";<caret>"), Example.type(breakText, ";"));
  }

  @Test
  void closingHtmlTagInADocComment() {
    // Typing ">" after "<b" in a doc comment adds "</b>" after the caret.
    assertEquals("<?php\n/** <b><caret></b> text */", Example.type("<?php\n/** <b<caret> text */", ">"));
    // "<br" gets no closing tag.
    assertEquals("<?php\n/** <br><caret> text */", Example.type("<?php\n/** <br<caret> text */", ">"));
    // No closing tag is added when "</b>" already follows later in the comment.
    assertEquals("<?php\n/** <b><caret> text</b> */", Example.type("<?php\n/** <b<caret> text</b> */", ">"));
    // Nor is one added when the comment is never closed.
    assertEquals("<?php\n/** <b><caret>", Example.type("<?php\n/** <b<caret>", ">"));
  }

  @Test
  void atSignInADocCommentLineDropsTheExtraSpaces() {
    // On a doc comment line, typing "@" after six spaces past "*" leaves a single space between
    // "*" and "@".
    assertEquals("<?php\n/**\n * @<caret>\n */\n$a = 1;", Example.type("<?php\n/**\n *      <caret>\n */\n$a = 1;", "@"));
  }

  @Test
  void selfAndPolymorphicTypesInAMethodContext() {
    Project project = new Project();
    String text = "<?php\nclass A {\n  static function f() {}\n  function g() {}\n}";
    PsiFile file = open(project, text);
    // The offsets of "f()" and "g()" fall inside the two method names, so the lookups yield the
    // static f and the instance method g.
    Method staticMethod = PsiTreeUtil.findElementOfClassAtOffset(file, text.indexOf("f()"), Method.class, false);
    Method method = PsiTreeUtil.findElementOfClassAtOffset(file, text.indexOf("g()"), Method.class, false);
    // These entries print as self and static inside the static f, as self and $this inside g, and
    // stay unchanged when the context is the file rather than a method; "int" passes through all
    // three.
    PhpType type = new PhpType().add("#sA").add("#pA").add("int");
    assertEquals("self|static|int", BasicPhpTypedHandler.globalPreserving$This(type, staticMethod).toString());
    assertEquals("self|$this|int", BasicPhpTypedHandler.globalPreserving$This(type, method).toString());
    assertEquals("#sA|#pA|int", BasicPhpTypedHandler.globalPreserving$This(type, file).toString());
  }
}
