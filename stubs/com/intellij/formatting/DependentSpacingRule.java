// Stand-in for the host IDE's DependentSpacingRule: whether a dependent spacing breaks the line
// when its ranges hold a line break, or when they hold none.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class DependentSpacingRule {
  public enum Trigger { HAS_LINE_FEEDS, DOES_NOT_HAVE_LINE_FEEDS }

  public static final DependentSpacingRule DEFAULT = new DependentSpacingRule(Trigger.HAS_LINE_FEEDS);

  private final Trigger myTrigger;

  public DependentSpacingRule(@NotNull Trigger trigger) {
    myTrigger = trigger;
  }

  public @NotNull Trigger getTrigger() {
    return myTrigger;
  }
}
