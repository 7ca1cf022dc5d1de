// Stand-in for the host IDE's CommonDataKeys: the keys of a DataContext used here.
package com.intellij.openapi.actionSystem;

import com.intellij.psi.PsiFile;

/**
 * Only PSI_FILE is defined here; the host's class has many more keys.
 */
public final class CommonDataKeys {
  public static final DataKey<PsiFile> PSI_FILE = DataKey.create("psi.File");

  private CommonDataKeys() {
  }
}
