// Stand-in for the host IDE's EditorModificationUtilEx: typing a string at the caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class EditorModificationUtilEx {
  private EditorModificationUtilEx() {
  }

  /**
   * Inserts at the caret and puts the caret after the inserted text.
   */
  public static void insertStringAtCaret(@NotNull Editor editor, @NotNull String s) {
    CaretModel caret = editor.getCaretModel();
    int offset = caret.getOffset();
    editor.getDocument().insertString(offset, s);
    caret.moveToOffset(offset + s.length());
  }
}
