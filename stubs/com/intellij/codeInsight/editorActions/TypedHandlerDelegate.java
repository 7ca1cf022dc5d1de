// Stand-in for the host IDE's TypedHandlerDelegate: what a plug-in adds to typing one character.
// The host commits the document, calls beforeCharTyped, inserts the character unless STOP, then
// calls charTyped.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class TypedHandlerDelegate {
  public enum Result {
    /** The character is handled: the host does nothing more with it. */
    STOP,
    /** The host goes on with the next handlers and its own typing. */
    CONTINUE,
    /** The host goes on with its own typing, skipping the other handlers. */
    DEFAULT
  }

  public @NotNull Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    return Result.CONTINUE;
  }

  public @NotNull Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return Result.CONTINUE;
  }

  public boolean isImmediatePaintingEnabled(@NotNull Editor editor, char c, @NotNull DataContext context) {
    return true;
  }
}
