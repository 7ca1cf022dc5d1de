// Stand-in for the host IDE's Editor: a document shown with one caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public class Editor {
  private final Document myDocument;
  private final CaretModel myCaretModel;

  public Editor(@NotNull Document document) {
    myDocument = document;
    myCaretModel = new CaretModel(document);
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public @NotNull CaretModel getCaretModel() {
    return myCaretModel;
  }
}
