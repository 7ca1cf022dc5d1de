// The host's part, and no more: a project with PHP code style settings, a file opened into a
// document and an editor, the PHP file made through the plug-in's parser definition, then either
// the host's typing loop over TEXT or a reformat. Not part of the plug-in.

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.editor.BasicPhpTypedHandler;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.parser.PhpParserDefinition;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public final class Example {
  private static final String CARET = "<caret>";

  public static void main(String[] args) throws IOException {
    // format needs FILE; everything after it is taken as NAME=VALUE settings, and with nothing
    // after it copyOfRange gives an empty array.
    if (args.length >= 2 && args[0].equals("format")) {
      System.out.print(format(Files.readString(Path.of(args[1])), Arrays.copyOfRange(args, 2, args.length)));
    }
    else if (args.length >= 3 && args[0].equals("type")) {
      // type also needs TEXT, typed one character at a time, so its settings start at index 3;
      // `Example type a.php "()"` types '(' and then ')'.
      System.out.print(type(Files.readString(Path.of(args[1])), args[2], Arrays.copyOfRange(args, 3, args.length)));
    }
    else {
      // Any other input, including too few arguments, prints the usage line and exits with status
      // 2.
      System.err.println("usage: Example format FILE [NAME=VALUE ...] | Example type FILE TEXT [NAME=VALUE ...]");
      System.exit(2);
    }
  }

  /**
   * Reformats the whole file and answers the new text.
   */
  public static String format(String text, String... settings) {
    Project project = new Project();
    // Settings go onto the project before the file is opened, so the reformat sees them.
    applySettings(project, settings);
    Document document = new Document(text);
    PsiFile file = openFile(project, document);
    CodeStyleManager.getInstance(project).reformat(file);
    // The answer is read from the document that openFile bound to the file.
    return document.getText();
  }

  /**
   * Types each character of typed at the text's caret marker, as the host does, and answers the
   * text with the marker where the caret ends.
   */
  public static String type(String text, String typed, String... settings) {
    // Only the first marker is used: it is cut out, and its offset becomes the caret offset, since
    // the text before it is unchanged. "a<caret>b" gives the document "ab" with the caret at 1;
    // any later marker stays in the document as text.
    int caret = text.indexOf(CARET);
    if (caret < 0) {
      throw new IllegalArgumentException("FILE holds no " + CARET + " marker");
    }
    Project project = new Project();
    applySettings(project, settings);
    Document document = new Document(text.substring(0, caret) + text.substring(caret + CARET.length()));
    PsiFile file = openFile(project, document);
    Editor editor = new Editor(document);
    editor.getCaretModel().moveToOffset(caret);
    BasicPhpTypedHandler handler = new BasicPhpTypedHandler();
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    for (char c : typed.toCharArray()) {
      // Committing before each character lets the handler see a tree that matches the text left by
      // the previous character, including anything charTyped inserted.
      documentManager.commitDocument(document);
      // If beforeCharTyped answers STOP, the character is neither inserted nor passed to
      // charTyped; otherwise it goes in at the caret and charTyped follows.
      if (handler.beforeCharTyped(c, project, editor, file, () -> "PHP") != TypedHandlerDelegate.Result.STOP) {
        EditorModificationUtilEx.insertStringAtCaret(editor, String.valueOf(c));
        handler.charTyped(c, project, editor, file);
      }
    }
    // The caret's final offset puts the marker back: with the document "()" and the caret at 1,
    // the answer is "(<caret>)".
    int end = editor.getCaretModel().getOffset();
    return document.getText().substring(0, end) + CARET + document.getText().substring(end);
  }

  private static PsiFile openFile(Project project, Document document) {
    PsiFile file = new PhpParserDefinition().createFile(project);
    // Binds the file through the same document manager that type commits through before each
    // character.
    PsiDocumentManager.getInstance(project).bind(file, document);
    return file;
  }

  /**
   * Sets NAME=VALUE on PHP's common settings or, where it has no such field, on the PHP settings:
   * ints, true/false, or an enum constant's name.
   */
  private static void applySettings(Project project, String... settings) {
    CommonCodeStyleSettings common = CodeStyle.getSettings(project).getCommonSettings(PhpLanguage.INSTANCE);
    PhpCodeStyleSettings php = CodeStyle.getSettings(project).getCustomSettings(PhpCodeStyleSettings.class);
    for (String setting : settings) {
      // Only the first '=' splits the argument, so "A=B=C" sets A to "B=C", and an empty name or
      // value is passed on as it is.
      int eq = setting.indexOf('=');
      if (eq < 0) {
        throw new IllegalArgumentException("not NAME=VALUE: " + setting);
      }
      String name = setting.substring(0, eq);
      String value = setting.substring(eq + 1);
      try {
        // Common settings come first: the PHP settings are searched only when
        // CommonCodeStyleSettings has no public field by that name.
        Object target = common;
        Field field;
        try {
          field = CommonCodeStyleSettings.class.getField(name);
        }
        catch (NoSuchFieldException e) {
          field = PhpCodeStyleSettings.class.getField(name);
          target = php;
        }
        // A value that fails to parse, such as "x" for an int, is not caught here and ends the
        // run.
        field.set(target, parse(field.getType(), value));
      }
      catch (NoSuchFieldException | IllegalAccessException e) {
        // Reached when neither class has a public field by that name, or when the field cannot be
        // set.
        throw new IllegalArgumentException("no code style setting " + name, e);
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object parse(Class<?> type, String value) {
    if (type == int.class) return Integer.parseInt(value);
    if (type == boolean.class) return Boolean.parseBoolean(value);
    if (type.isEnum()) return Enum.valueOf((Class<? extends Enum>)type, value);
    throw new IllegalArgumentException("unsupported setting type " + type);
  }
}
