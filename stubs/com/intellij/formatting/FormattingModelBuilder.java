// Stand-in for the host IDE's FormattingModelBuilder: a language's start of formatting, here
// reduced to making the root block. A plug-in registers its builder as a java.util.ServiceLoader
// service (META-INF/services), the plain stand-in for the host's extension point.
package com.intellij.formatting;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public interface FormattingModelBuilder {
  /**
   * The language of the files this builder formats.
   */
  @NotNull Language getLanguage();

  @NotNull Block createRootBlock(@NotNull PsiFile file, @NotNull CodeStyleSettings settings);
}
