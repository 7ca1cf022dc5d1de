// Stand-in for the host IDE's CodeStyle: hands out the code style settings of a project, one
// settings object per project.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private static final Map<Project, CodeStyleSettings> ourSettings = new WeakHashMap<>();

  private CodeStyle() {
  }

  public static synchronized @NotNull CodeStyleSettings getSettings(@NotNull Project project) {
    return ourSettings.computeIfAbsent(project, p -> new CodeStyleSettings());
  }

  public static @NotNull CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file, @NotNull Language language) {
    return getSettings(file.getProject()).getCommonSettings(language);
  }
}
