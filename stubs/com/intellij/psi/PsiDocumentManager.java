// Stand-in for the host IDE's PsiDocumentManager: one per project, it ties documents to their PSI
// files and brings a file's tree up to its document's text on commit.
package com.intellij.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> ourInstances = new WeakHashMap<>();
  private final Map<Document, PsiFile> myFiles = new HashMap<>();

  public static synchronized @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new PsiDocumentManager());
  }

  /**
   * Makes the document the text of the file and commits it. The host does this when it opens a
   * file; here its caller does, with a file from the language's ParserDefinition.createFile.
   */
  public void bind(@NotNull PsiFile file, @NotNull Document document) {
    myFiles.put(document, file);
    commitDocument(document);
  }

  public @Nullable Document getDocument(@Nullable PsiFile file) {
    for (Map.Entry<Document, PsiFile> entry : myFiles.entrySet()) {
      if (entry.getValue() == file) return entry.getKey();
    }
    return null;
  }

  /**
   * Reparses the bound file when its text differs from the document's, so the same tree, and the
   * elements taken from it, stay valid while nothing changed.
   */
  public void commitDocument(@NotNull Document document) {
    PsiFile file = myFiles.get(document);
    // The whole file is reparsed here; the host reparses only the changed part and keeps unchanged
    // elements valid.
    if (file instanceof PsiFileBase && !file.getText().contentEquals(document.getCharsSequence())) {
      ((PsiFileBase)file).reparse(document.getText());
    }
  }
}
