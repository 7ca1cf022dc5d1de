// Stand-in for the host IDE's PsiTreeUtil: finds PSI elements by class among children and parents.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  /**
   * The innermost element of the class that holds the leaf at the offset; with strictStart it must
   * also start at the offset.
   */
  public static <T extends PsiElement> @Nullable T findElementOfClassAtOffset(@NotNull PsiFile file, int offset, @NotNull Class<T> clazz,
                                                                             boolean strictStart) {
    T found = getParentOfType(file.findElementAt(offset), clazz, false);
    return found == null || strictStart && found.getTextRange().getStartOffset() != offset ? null : found;
  }

  /**
   * Without strict, the element itself counts.
   */
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> clazz, boolean strict) {
    for (PsiElement e = element == null || !strict ? element : element.getParent(); e != null; e = e.getParent()) {
      if (clazz.isInstance(e)) return clazz.cast(e);
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> clazz) {
    List<T> children = getStubChildrenOfTypeAsList(element, clazz);
    return children.isEmpty() ? null : children.get(0);
  }

  public static <T extends PsiElement> @NotNull List<T> getStubChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<T> clazz) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (clazz.isInstance(child)) result.add(clazz.cast(child));
    }
    return result;
  }
}
