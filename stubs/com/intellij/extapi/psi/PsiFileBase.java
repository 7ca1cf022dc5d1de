// Stand-in for the host IDE's PsiFileBase: a file whose tree comes from its language's parser
// definition. A reparse replaces the whole tree; the file object stays the same.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileBase implements PsiFile {
  private final Project myProject;
  private final ParserDefinition myDefinition;
  private CompositeElement myRoot;

  /**
   * Takes a project and a parser definition, whereas the host's PsiFileBase takes a file view
   * provider and a language; the file starts with the tree of empty text.
   */
  protected PsiFileBase(@NotNull Project project, @NotNull ParserDefinition definition) {
    myProject = project;
    myDefinition = definition;
    reparse("");
  }

  /**
   * Builds a new tree for the text. Elements of the old tree that lie after the edit keep their
   * text and parents and answer their new offsets, as after the host's incremental reparse.
   */
  public void reparse(@NotNull CharSequence text) {
    String newText = text.toString();
    PsiBuilderImpl builder = new PsiBuilderImpl(myDefinition, myDefinition.createLexer(myProject), newText);
    CompositeElement root = (CompositeElement)myDefinition.createParser(myProject).parse(myDefinition.getFileNodeType(), builder);
    root.setPsi(this);
    if (myRoot != null) {
      String oldText = myRoot.getText();
      int max = Math.min(oldText.length(), newText.length());
      int prefix = 0;
      while (prefix < max && oldText.charAt(prefix) == newText.charAt(prefix)) prefix++;
      int suffix = 0;
      while (suffix < max - prefix && oldText.charAt(oldText.length() - 1 - suffix) == newText.charAt(newText.length() - 1 - suffix)) suffix++;
      myRoot.shiftOffsets(oldText.length() - suffix, newText.length() - oldText.length());
    }
    myRoot = root;
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    ASTNode node = myRoot;
    if (offset < 0 || offset >= node.getTextLength()) return null;
    while (node.getFirstChildNode() != null) {
      node = node.getFirstChildNode();
      while (node.getTextRange().getEndOffset() <= offset) node = node.getTreeNext();
    }
    return node.getPsi();
  }

  @Override
  public ASTNode getNode() {
    return myRoot;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }
}
