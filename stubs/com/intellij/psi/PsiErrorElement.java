// Stand-in for the host IDE's PsiErrorElement: marks text the parser could not accept.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiErrorElement extends PsiElement {
  @NotNull String getErrorDescription();
}
