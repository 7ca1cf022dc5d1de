// Stand-in for the host IDE's CaretModel: the one caret of an editor. An edit before the caret
// moves it; an insert at the caret leaves it where it is.
package com.intellij.openapi.editor;

public class CaretModel {
  private final Document myDocument;
  private int myOffset;

  CaretModel(Document document) {
    myDocument = document;
    document.myCarets.add(this);
  }

  public int getOffset() {
    return myOffset;
  }

  public void moveToOffset(int offset) {
    myOffset = Math.max(0, Math.min(offset, myDocument.getTextLength()));
  }

  /**
   * Only the column shift is used by the callers; it stays within the caret's line.
   */
  public void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
    // lineShift, the selection flags and scrollToCaret are ignored, and the caret never leaves its
    // line; the host's method can move across lines and select.
    int line = myDocument.getLineNumber(myOffset);
    int target = myOffset + columnShift;
    moveToOffset(Math.max(myDocument.getLineStartOffset(line), Math.min(target, myDocument.getLineEndOffset(line))));
  }

  /**
   * Fixed at 1 here; a host editor can have several carets.
   */
  public int getCaretCount() {
    return 1;
  }

  void documentChanged(int offset, int oldLength, int newLength) {
    if (myOffset <= offset) {
      return;
    }
    if (myOffset >= offset + oldLength) {
      myOffset += newLength - oldLength;
    }
    else {
      myOffset = Math.min(myOffset, offset + newLength);
    }
  }
}
