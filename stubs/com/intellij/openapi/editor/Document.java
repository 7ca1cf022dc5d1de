// Stand-in for the host IDE's Document: the editable text of a file, split into lines by '\n'.
// Carets of editors on it follow its edits.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Document {
  private final StringBuilder myText;
  final List<CaretModel> myCarets = new ArrayList<>();

  public Document(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  public @NotNull CharSequence getCharsSequence() {
    return myText;
  }

  public @NotNull String getText() {
    return myText.toString();
  }

  public @NotNull String getText(@NotNull TextRange range) {
    return myText.substring(range.getStartOffset(), range.getEndOffset());
  }

  public int getTextLength() {
    return myText.length();
  }

  public int getLineNumber(int offset) {
    int line = 0;
    // An offset past the end gives the last line here; the host's Document throws for it.
    for (int i = 0; i < offset && i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') line++;
    }
    return line;
  }

  public int getLineStartOffset(int line) {
    int offset = 0;
    for (int i = 0; i < line; i++) {
      offset = myText.indexOf("\n", offset) + 1;
    }
    return offset;
  }

  /**
   * The offset of the line's '\n', or the text's end for the last line.
   */
  public int getLineEndOffset(int line) {
    int end = myText.indexOf("\n", getLineStartOffset(line));
    return end < 0 ? myText.length() : end;
  }

  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    // No write action is needed here, unlike the host's Document, which fails an edit made outside
    // one.
    myText.replace(startOffset, endOffset, s.toString());
    for (CaretModel caret : myCarets) {
      caret.documentChanged(startOffset, endOffset - startOffset, s.length());
    }
  }
}
