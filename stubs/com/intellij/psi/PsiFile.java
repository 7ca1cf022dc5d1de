// Stand-in for the host IDE's PsiFile: the root of a file's tree.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  /**
   * The leaf that covers the offset, or null past the end of the text.
   */
  @Nullable PsiElement findElementAt(int offset);
}
