/*
 * Holds PHP's own formatting options as public, mutable fields with their starting values.
 * Example's applySettings sets them by field name through reflection, after the common settings
 * have been looked up without a match, so each field name is the NAME that an argument must give,
 * and a name shared with CommonCodeStyleSettings can never be set here that way. Only int, boolean
 * and enum fields can be set from an argument.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

/**
 * PHP's own code style options, beside the common ones. Public fields, as the settings page and
 * NAME=VALUE arguments set them; the values are the ones PHP starts with.
 */
public class PhpCodeStyleSettings {
  /**
   * How `else if` is written: kept as typed, joined into `elseif`, or split into `else if`.
   */
  public enum ElseIfStyle { AS_IS, COMBINE, SEPARATE }

  /**
   * Counts of blank lines and boolean switches; an argument such as BLANK_LINES_AFTER_FUNCTION=2
   * sets a count as an int.
   */
  public int BLANK_LINES_AFTER_OPENING_TAG = 0;
  public int BLANK_LINES_AFTER_FUNCTION = 1;
  public int BLANK_LINES_AROUND_CONSTANTS = 0;
  public int BLANK_LINES_AROUND_ENUM_CASES = 0;
  public int BLANK_LINES_BEFORE_RETURN_STATEMENT = 0;
  public int BLANK_LINES_BETWEEN_IMPORTS = 0;
  public int KEEP_BLANK_LINES_AFTER_LBRACE = 2;
  public boolean NEW_LINE_AFTER_PHP_OPENING_TAG = false;

  /**
   * Boolean options: as an argument, only a case-insensitive "true" sets one, and any other value
   * sets false.
   */
  public boolean CONCAT_SPACES = true;
  public boolean SPACES_AROUND_ARROW = false;
  public boolean SPACES_AROUND_NULL_COALESCE_OPERATOR = true;
  public boolean SPACES_AROUND_PIPE_IN_UNION_TYPE = false;
  public boolean SPACES_AROUND_AMPERSAND_IN_INTERSECTION_TYPE = false;
  public boolean SPACES_AROUND_VAR_WITHIN_BRACKETS = false;
  public boolean SPACES_WITHIN_COMPOUND_TYPE_PARENS = false;
  public boolean SPACES_WITHIN_SHORT_ECHO_TAGS = true;
  public boolean SPACE_BEFORE_UNARY_NOT = false;
  public boolean SPACE_AFTER_UNARY_NOT = false;
  public boolean SPACE_AROUND_ASSIGNMENT_IN_DECLARE = false;
  public boolean SPACE_BEFORE_CLOSURE_LEFT_PARENTHESIS = true;
  public boolean SPACE_BEFORE_SHORT_CLOSURE_LEFT_PARENTHESIS = false;
  public boolean SPACE_BEFORE_COLON_IN_RETURN_TYPE = false;
  public boolean SPACE_AFTER_COLON_IN_RETURN_TYPE = true;
  public boolean SPACE_BEFORE_COLON_IN_NAMED_ARGUMENT = false;
  public boolean SPACE_AFTER_COLON_IN_NAMED_ARGUMENT = true;
  public boolean SPACE_BEFORE_COLON_IN_ENUM_BACKED_TYPE = false;
  public boolean SPACE_AFTER_COLON_IN_ENUM_BACKED_TYPE = true;
  public boolean SPACE_BETWEEN_TERNARY_QUEST_AND_COLON = false;

  public int PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE = 1;
  public int PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME = 1;
  public int PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION = 1;

  /**
   * These hold CommonCodeStyleSettings' int constants, and an argument is parsed as an int, so it
   * must give the constant's number, not its name.
   */
  public int NAMESPACE_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
  public int ANONYMOUS_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
  /**
   * The one enum option; an argument names the constant exactly, as in ELSE_IF_STYLE=COMBINE.
   */
  public ElseIfStyle ELSE_IF_STYLE = ElseIfStyle.AS_IS;
  public boolean IF_LPAREN_ON_NEXT_LINE = false;
  public boolean IF_RPAREN_ON_NEXT_LINE = false;
  public boolean KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE = true;
  public boolean RETURN_TYPE_ON_NEW_LINE = false;
  public boolean FORCE_EMPTY_CLASSES_IN_ONE_LINE = false;
  public boolean FORCE_EMPTY_METHODS_IN_ONE_LINE = false;
  public boolean COLLAPSE_ABSTRACT_PROPERTY_HOOKS = false;
  public boolean COLLAPSE_LINE_BREAK_AFTER_TYPE_CAST = true;
  public boolean HEREDOC_ON_SAME_LINE = true;

  public boolean MULTILINE_CHAINED_CALLS_FIRST_CALL_ON_NEW_LINE = false;
  public boolean MULTILINE_CHAINED_CALLS_SEMICOLON_ON_NEW_LINE = false;
  public boolean MULTILINE_CLOSURE_LAMBDA_ON_NEW_LINE = false;
  public boolean TREAT_MULTILINE_ARRAYS_AND_LAMBDAS_MULTILINE = false;
  /**
   * The wrap options also hold CommonCodeStyleSettings' int constants, so the same rule applies: a
   * number, not a constant name.
   */
  public int GROUP_USE_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int UNION_TYPE_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int ATTRIBUTES_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int PARAMETERS_ATTRIBUTES_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
}
