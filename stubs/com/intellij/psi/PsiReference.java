// Stand-in for the host IDE's PsiReference: a named reference held by an element.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Only getCanonicalText; the host's PsiReference also resolves and gives its element and range.
 */
public interface PsiReference {
  @NotNull String getCanonicalText();
}
