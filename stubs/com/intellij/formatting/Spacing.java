// Stand-in for the host IDE's Spacing: the white space wanted between two adjacent blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Spacing {
  private static final Spacing READ_ONLY = new Spacing(0, 0, 0, true, 0, List.of(), null);

  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final List<TextRange> myDependentRanges;
  private final DependentSpacingRule myRule;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines,
                  @NotNull List<TextRange> dependentRanges, @Nullable DependentSpacingRule rule) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myDependentRanges = dependentRanges;
    myRule = rule;
  }

  public static @NotNull Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, List.of(), null);
  }

  /**
   * Spaces, or a line break when the range holds one once formatted.
   */
  public static @NotNull Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, @NotNull TextRange range,
                                                          boolean keepLineBreaks, int keepBlankLines) {
    return createDependentLFSpacing(minSpaces, maxSpaces, List.of(range), keepLineBreaks, keepBlankLines);
  }

  public static @NotNull Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, @NotNull List<TextRange> ranges,
                                                          boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, List.copyOf(ranges), DependentSpacingRule.DEFAULT);
  }

  public static @NotNull Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, @NotNull TextRange range,
                                                          boolean keepLineBreaks, int keepBlankLines,
                                                          @NotNull DependentSpacingRule rule) {
    return new Spacing(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, List.of(range), rule);
  }

  /**
   * Keeps the white space exactly as it is, indent included.
   */
  public static @NotNull Spacing getReadOnlySpacing() {
    return READ_ONLY;
  }

  public boolean isReadOnly() {
    return this == READ_ONLY;
  }

  public int getMinSpaces() {
    return myMinSpaces;
  }

  public int getMaxSpaces() {
    return myMaxSpaces;
  }

  /**
   * This stub stores 0 line feeds for a dependent spacing and never changes it, whereas in the
   * host IDE a dependent spacing whose rule has been triggered reports at least one line feed.
   */
  public int getMinLineFeeds() {
    return myMinLineFeeds;
  }

  public boolean getKeepLineBreaks() {
    return myKeepLineBreaks;
  }

  public int getKeepBlankLines() {
    return myKeepBlankLines;
  }

  /**
   * Empty unless this is a dependent spacing.
   */
  public @NotNull List<TextRange> getDependentRanges() {
    return myDependentRanges;
  }

  public @Nullable DependentSpacingRule getRule() {
    return myRule;
  }
}
