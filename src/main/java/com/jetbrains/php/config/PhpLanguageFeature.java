/*
 * Each constant records the language level from which a PHP feature exists, and isSupported
 * compares it with the newest level, which every project here targets, so the project argument is
 * never read.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Language features that depend on the PHP version a project targets.
 */
public enum PhpLanguageFeature {
  FLEXIBLE_HEREDOCS(73),
  TRAILING_COMMA_IN_FUNCTION_CALL(73),
  TRAILING_COMMA_IN_PARAMETER_LIST(80);

  /**
   * Language levels as major * 10 + minor, so 8.4 is 84.
   */
  private static final int NEWEST_LANGUAGE_LEVEL = 84;

  /**
   * In the same major * 10 + minor form as NEWEST_LANGUAGE_LEVEL, so 73 means 7.3 and 80 means
   * 8.0.
   */
  private final int mySince;

  PhpLanguageFeature(int since) {
    mySince = since;
  }

  /**
   * Projects here have no setting for the language level, so each targets the newest one.
   */
  public boolean isSupported(@NotNull Project project) {
    // 84 is at least every mySince declared here, so all three features answer true.
    return NEWEST_LANGUAGE_LEVEL >= mySince;
  }
}
