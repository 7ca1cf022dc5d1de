// Stand-in for the host IDE's CodeStyleManager: reformats a file, a range of it or the indent of
// one line, by a plain engine over the blocks of the language's formatting model builder.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.CodeStyle;
import com.intellij.formatting.Block;
import com.intellij.formatting.DependentSpacingRule;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeStyleManager {
  private final Project myProject;

  private CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    // Makes a new manager on each call; the host's getInstance returns the project's one service
    // instance.
    return new CodeStyleManager(project);
  }

  public void reformat(@NotNull PsiFile file) {
    // Returns nothing here; the host's reformat takes any PsiElement and returns the formatted
    // element.
    format(file, 0, Integer.MAX_VALUE, -1);
  }

  /**
   * Rewrites only the white space that touches [startOffset, endOffset].
   */
  public void reformatRange(@NotNull PsiFile file, int startOffset, int endOffset) {
    format(file, startOffset, endOffset, -1);
  }

  /**
   * Re-indents the line that holds the offset, its line breaks and the rest of the text unchanged.
   */
  public void adjustLineIndent(@NotNull PsiFile file, int offset) {
    // Returns nothing here, where the host's adjustLineIndent returns an offset in the file.
    format(file, offset, offset, offset);
  }

  /**
   * Everything is computed from one tree and then applied to the document back to front; the
   * commit at the end makes the tree match the text again.
   */
  private void format(@NotNull PsiFile file, int startOffset, int endOffset, int indentOnlyOffset) {
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
    Document document = documentManager.getDocument(file);
    FormattingModelBuilder builder = findBuilder(file);
    if (document == null || builder == null) {
      return;
    }
    documentManager.commitDocument(document);
    CodeStyleSettings settings = CodeStyle.getSettings(myProject);
    Block root = builder.createRootBlock(file, settings);
    Layout layout = new Layout(document.getText(), root, settings.getCommonSettings(builder.getLanguage()),
                               startOffset, endOffset, indentOnlyOffset);
    List<int[]> edits = new ArrayList<>();
    List<String> texts = new ArrayList<>();
    layout.collectEdits(edits, texts);
    for (int i = edits.size() - 1; i >= 0; i--) {
      document.replaceString(edits.get(i)[0], edits.get(i)[1], texts.get(i));
    }
    documentManager.commitDocument(document);
  }

  /**
   * Builders are registered as java.util.ServiceLoader services; the one for the file's language
   * is used.
   */
  private static @Nullable FormattingModelBuilder findBuilder(@NotNull PsiFile file) {
    Language language = file.getNode().getElementType().getLanguage();
    // Builders come from java.util.ServiceLoader here, and a file with a null language takes the
    // first one found; the host looks the builder up by language through its LanguageFormatting
    // extension point.
    for (FormattingModelBuilder builder : ServiceLoader.load(FormattingModelBuilder.class)) {
      if (language == null || builder.getLanguage() == language) {
        return builder;
      }
    }
    return null;
  }

  /**
   * The white space between adjacent leaf blocks, laid out from left to right. Gap i is the text
   * between leaf i - 1 and leaf i.
   */
  private static final class Layout {
    private final String myText;
    private final CommonCodeStyleSettings mySettings;
    private final int myStartOffset;
    private final int myEndOffset;
    private final boolean myIndentOnly;
    private final int myIndentOnlyGap;
    private final List<Block> myLeaves = new ArrayList<>();
    private final List<Block[]> myPaths = new ArrayList<>();
    private final Map<Block, Integer> myFirstLeaf = new IdentityHashMap<>();
    private final Map<Wrap, Integer> myWrapLeaf = new IdentityHashMap<>();
    private final Spacing[] mySpacings;
    private final String[] myWhiteSpace;
    private final boolean[] myStartsLine;
    private final int[] myColumns;
    private final Set<Wrap> myChoppedWraps = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Integer> myBrokenGaps = new HashSet<>();

    Layout(@NotNull String text, @NotNull Block root, @NotNull CommonCodeStyleSettings settings,
           int startOffset, int endOffset, int indentOnlyOffset) {
      myText = text;
      mySettings = settings;
      myStartOffset = startOffset;
      myEndOffset = endOffset;
      collectLeaves(root, new ArrayList<>());
      int n = myLeaves.size();
      mySpacings = new Spacing[n];
      myWhiteSpace = new String[n];
      myStartsLine = new boolean[n];
      myColumns = new int[n];
      for (int i = 1; i < n; i++) {
        myWhiteSpace[i] = gapText(i);
        mySpacings[i] = spacingOfGap(i);
      }
      myIndentOnly = indentOnlyOffset >= 0;
      myIndentOnlyGap = myIndentOnly ? findLineStartGap(indentOnlyOffset) : -1;
    }

    private void collectLeaves(@NotNull Block block, @NotNull List<Block> path) {
      path.add(block);
      List<Block> subBlocks = block.getSubBlocks();
      if (subBlocks.isEmpty()) {
        for (Block b : path) {
          myFirstLeaf.putIfAbsent(b, myLeaves.size());
          if (b.getWrap() != null) myWrapLeaf.putIfAbsent(b.getWrap(), myLeaves.size());
        }
        myLeaves.add(block);
        myPaths.add(path.toArray(new Block[0]));
      }
      for (Block subBlock : subBlocks) {
        collectLeaves(subBlock, path);
      }
      path.remove(path.size() - 1);
    }

    /**
     * Asks the deepest block that holds both leaves about its two children that hold them.
     */
    private @Nullable Spacing spacingOfGap(int i) {
      Block[] left = myPaths.get(i - 1);
      Block[] right = myPaths.get(i);
      int k = 0;
      while (k < left.length && k < right.length && left[k] == right[k]) {
        k++;
      }
      return left[k - 1].getSpacing(left[k], right[k]);
    }

    private int start(int leaf) {
      return myLeaves.get(leaf).getTextRange().getStartOffset();
    }

    private int end(int leaf) {
      return myLeaves.get(leaf).getTextRange().getEndOffset();
    }

    private @NotNull String gapText(int i) {
      return myText.substring(end(i - 1), Math.max(end(i - 1), start(i)));
    }

    /**
     * The gap before the first leaf of the offset's line, or -1 when no leaf starts that line.
     */
    private int findLineStartGap(int offset) {
      int lineStart = myText.lastIndexOf('\n', Math.max(0, offset - 1)) + 1;
      for (int i = 1; i < myLeaves.size(); i++) {
        if (start(i) >= lineStart) {
          return myText.substring(lineStart, start(i)).isBlank() && myWhiteSpace[i].contains("\n") ? i : -1;
        }
      }
      // A line that no leaf starts gets no indent here; the host indents such a line from the
      // enclosing block's getChildAttributes.
      return -1;
    }

    private boolean isEditable(int i) {
      String gap = myWhiteSpace[i];
      if (!gap.isBlank() || mySpacings[i] != null && mySpacings[i].isReadOnly()) return false;
      if (myIndentOnly || end(i - 1) > myEndOffset || start(i) < myStartOffset) return i == myIndentOnlyGap;
      return true;
    }

    void collectEdits(@NotNull List<int[]> edits, @NotNull List<String> texts) {
      // Dependent spacings are re-checked on the laid out text until none changes its mind; once
      // broken they stay broken, so this ends.
      Set<Spacing> triggered = Collections.newSetFromMap(new IdentityHashMap<>());
      String[] current = myWhiteSpace.clone();
      for (int round = 0; round < 5; round++) {
        int before = triggered.size();
        addTriggered(current, triggered);
        if (round > 0 && triggered.size() == before) break;
        current = layOut(triggered);
      }
      for (int i = 1; i < myLeaves.size(); i++) {
        if (!current[i].equals(myWhiteSpace[i])) {
          edits.add(new int[]{end(i - 1), start(i)});
          texts.add(current[i]);
        }
      }
    }

    private void addTriggered(@NotNull String[] whiteSpace, @NotNull Set<Spacing> triggered) {
      for (int i = 1; i < myLeaves.size(); i++) {
        Spacing spacing = mySpacings[i];
        if (spacing == null || spacing.getDependentRanges().isEmpty()) continue;
        boolean hasLineFeeds = false;
        for (TextRange range : spacing.getDependentRanges()) {
          hasLineFeeds |= hasLineFeeds(range, whiteSpace);
        }
        DependentSpacingRule rule = spacing.getRule();
        if (hasLineFeeds == (rule == null || rule.getTrigger() == DependentSpacingRule.Trigger.HAS_LINE_FEEDS)) {
          triggered.add(spacing);
        }
      }
    }

    private boolean hasLineFeeds(@NotNull TextRange range, @NotNull String[] whiteSpace) {
      // Leaves are in text order, so the search starts at the first one that ends in the range.
      int low = 0;
      for (int high = myLeaves.size(); low < high; ) {
        int middle = (low + high) / 2;
        if (end(middle) <= range.getStartOffset()) low = middle + 1; else high = middle;
      }
      for (int i = low; i < myLeaves.size() && end(Math.max(0, i - 1)) < range.getEndOffset(); i++) {
        int from = Math.max(start(i), range.getStartOffset());
        int to = Math.min(end(i), range.getEndOffset());
        if (from < to && myText.substring(from, to).indexOf('\n') >= 0) return true;
        if (i > 0 && end(i - 1) >= range.getStartOffset() && start(i) <= range.getEndOffset() &&
            end(i - 1) < range.getEndOffset() && start(i) > range.getStartOffset() && whiteSpace[i].indexOf('\n') >= 0) {
          return true;
        }
      }
      return false;
    }

    /**
     * One pass from left to right; a line that passes the right margin makes the latest wrap on it
     * break, and the pass starts again.
     */
    private @NotNull String[] layOut(@NotNull Set<Spacing> triggered) {
      String[] result = new String[myLeaves.size()];
      boolean again = true;
      while (again && !myLeaves.isEmpty()) {
        again = false;
        int lineStart = myText.lastIndexOf('\n', start(0) - 1) + 1;
        int column = start(0) - lineStart;
        myStartsLine[0] = myText.substring(lineStart, start(0)).isBlank();
        int firstOnLine = 0;
        for (int i = 0; i < myLeaves.size() && !again; i++) {
          if (i > 0) {
            result[i] = whiteSpaceOf(i, triggered);
            int lf = result[i].lastIndexOf('\n');
            myStartsLine[i] = lf >= 0;
            column = lf >= 0 ? result[i].length() - lf - 1 : column + result[i].length();
            firstOnLine = lf >= 0 ? i : firstOnLine;
          }
          myColumns[i] = column;
          String leaf = myText.substring(start(i), end(i));
          int firstLf = leaf.indexOf('\n');
          int lineEnd = column + (firstLf < 0 ? leaf.length() : firstLf);
          if (lineEnd > mySettings.RIGHT_MARGIN && !myIndentOnly) {
            again = breakLatestWrap(firstOnLine, i);
          }
          column = firstLf < 0 ? lineEnd : leaf.length() - leaf.lastIndexOf('\n') - 1;
          firstOnLine = firstLf < 0 ? firstOnLine : i;
        }
      }
      result[0] = "";
      return result;
    }

    /**
     * Breaks the latest wrap on the line that is not broken yet and that moves its block left: a
     * NORMAL wrap before its one block, a CHOP_DOWN_IF_LONG wrap before all of its blocks. A list
     * chops down when the text past the margin lies in it, and then all of its chop-down items
     * break, also those that have a wrap of their own. A wrap's parent wrap later on the line breaks
     * before it.
     */
    private boolean breakLatestWrap(int firstOnLine, int last) {
      for (int j = last; j > firstOnLine; j--) {
        if (!isEditable(j) || indentOf(j, true) >= myColumns[j]) continue;
        Block[] path = myPaths.get(j);
        for (int m = 1; m < path.length; m++) {
          Wrap wrap = myFirstLeaf.get(path[m]) == j ? path[m].getWrap() : null;
          if (wrap == null) continue;
          Integer parent = wrap.getParent() == null ? null : myWrapLeaf.get(wrap.getParent());
          if (parent != null && parent > firstOnLine && parent < j && wrap.getParent().getType() == WrapType.NORMAL &&
              myBrokenGaps.add(parent)) {
            return true;
          }
          if (wrap.getType() == WrapType.NORMAL && myBrokenGaps.add(j)) return true;
          if (wrap.getType() == WrapType.CHOP_DOWN_IF_LONG && path[m - 1].getTextRange().getEndOffset() >= end(last) &&
              chopDown(wrap, path[m - 1])) {
            return true;
          }
        }
      }
      return false;
    }

    private boolean chopDown(@NotNull Wrap wrap, @NotNull Block list) {
      boolean changed = myChoppedWraps.add(wrap);
      for (Block item : list.getSubBlocks()) {
        if (item.getWrap() != null && item.getWrap().getType() == WrapType.CHOP_DOWN_IF_LONG) {
          changed |= myChoppedWraps.add(item.getWrap());
        }
      }
      return changed;
    }

    private boolean isBrokenByWrap(int i) {
      for (Block block : myPaths.get(i)) {
        Wrap wrap = myFirstLeaf.get(block) == i ? block.getWrap() : null;
        if (wrap != null && (wrap.getType() == WrapType.ALWAYS || myChoppedWraps.contains(wrap) ||
                             wrap.getType() == WrapType.NORMAL && myBrokenGaps.contains(i))) {
          return true;
        }
      }
      return false;
    }

    private @NotNull String whiteSpaceOf(int i, @NotNull Set<Spacing> triggered) {
      String gap = myWhiteSpace[i];
      if (!isEditable(i)) return gap;
      if (myIndentOnly) {
        return gap.substring(0, gap.lastIndexOf('\n') + 1) + " ".repeat(indentOf(i, true));
      }
      Spacing spacing = mySpacings[i];
      int oldLineFeeds = (int)gap.chars().filter(c -> c == '\n').count();
      int lineFeeds;
      if (spacing == null) {
        lineFeeds = Math.min(oldLineFeeds, mySettings.KEEP_BLANK_LINES_IN_CODE + 1);
      }
      else {
        lineFeeds = spacing.getMinLineFeeds();
        if (spacing.getKeepLineBreaks()) {
          lineFeeds = Math.max(lineFeeds, Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1));
        }
        if (triggered.contains(spacing)) {
          // A triggered spacing gets at least one line feed here and the rule's data is never
          // read; the host applies the rule's own anchor values, such as its minimum or maximum of
          // line feeds.
          lineFeeds = Math.max(lineFeeds, 1);
        }
      }
      if (lineFeeds == 0 && isBrokenByWrap(i)) {
        lineFeeds = 1;
      }
      if (lineFeeds > 0) {
        // Indents are always spaces here; the host uses tabs when the indent options ask for them.
        return "\n".repeat(lineFeeds) + " ".repeat(indentOf(i, true));
      }
      if (spacing == null) {
        return gap;
      }
      int spaces = oldLineFeeds > 0 ? spacing.getMinSpaces()
                                    : Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), gap.length()));
      return " ".repeat(spaces);
    }

    /**
     * The sum of the indents of the blocks on the leaf's path that start a line, counting the
     * leaf's own blocks as starting one when startsLine is true.
     */
    private int indentOf(int leaf, boolean startsLine) {
      // Block alignments are never read here, so aligned blocks are not lined up in one column as
      // the host's formatter does.
      int sum = 0;
      for (Block block : myPaths.get(leaf)) {
        int first = myFirstLeaf.get(block);
        if (first == leaf ? startsLine : myStartsLine[first]) {
          sum += size(block.getIndent());
        }
      }
      return sum;
    }

    private int size(@Nullable Indent indent) {
      if (indent == null) return 0;
      switch (indent.getType()) {
        case NORMAL: return mySettings.INDENT_SIZE;
        case CONTINUATION: return mySettings.CONTINUATION_INDENT_SIZE;
        case SPACES: return indent.getSpaces();
        // Other kinds, such as LABEL, count as no indent here; the host gives a label indent its
        // own size from the indent options.
        default: return 0;
      }
    }
  }
}
