/*
 * Declares the composite node types that the PHP parser marks in the tree, each a static final
 * IElementType tied to PhpLanguage, and TokenSets that group them by kind. The interface extends
 * PhpStubElementTypes and PhpTokenTypes, so any class that implements it can name declaration
 * types, token types and these node types without qualifying them. ClassParsing and
 * PhpParserDefinition both implement it in this way. Each constant exists as a single instance,
 * which is why callers compare types with == or TokenSet.contains.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

/**
 * The element types the PHP parser builds. VARIABLE here, the variable expression, hides the
 * VARIABLE token for readers of this interface.
 */
public interface PhpElementTypes extends PhpStubElementTypes, PhpTokenTypes {
  /**
   * Wraps a run of statements. The parser puts one around the whole file's statements, and a trait
   * adaptation block in a class body is marked with it too.
   */
  IElementType GROUP_STATEMENT = new IElementType("GROUP_STATEMENT", PhpLanguage.INSTANCE);
  /**
   * A general statement node. Among other uses, each trait adaptation rule such as "A::m insteadof
   * B;" is closed with this type.
   */
  IElementType STATEMENT = new IElementType("STATEMENT", PhpLanguage.INSTANCE);
  IElementType ECHO = new IElementType("ECHO", PhpLanguage.INSTANCE);
  IElementType RETURN = new IElementType("RETURN", PhpLanguage.INSTANCE);
  IElementType IF = new IElementType("IF", PhpLanguage.INSTANCE);
  IElementType ELSE = new IElementType("ELSE", PhpLanguage.INSTANCE);
  IElementType ELSE_IF = new IElementType("ELSE_IF", PhpLanguage.INSTANCE);
  IElementType WHILE = new IElementType("WHILE", PhpLanguage.INSTANCE);
  IElementType DO_WHILE = new IElementType("DO_WHILE", PhpLanguage.INSTANCE);
  IElementType FOR = new IElementType("FOR", PhpLanguage.INSTANCE);
  IElementType FOREACH = new IElementType("FOREACH", PhpLanguage.INSTANCE);
  IElementType SWITCH = new IElementType("SWITCH", PhpLanguage.INSTANCE);
  IElementType CASE = new IElementType("CASE", PhpLanguage.INSTANCE);
  IElementType CASE_DEFAULT = new IElementType("CASE_DEFAULT", PhpLanguage.INSTANCE);
  IElementType BREAK = new IElementType("BREAK", PhpLanguage.INSTANCE);
  IElementType CONTINUE = new IElementType("CONTINUE", PhpLanguage.INSTANCE);
  IElementType TRY = new IElementType("TRY", PhpLanguage.INSTANCE);
  IElementType CATCH = new IElementType("CATCH", PhpLanguage.INSTANCE);
  IElementType FINALLY = new IElementType("FINALLY", PhpLanguage.INSTANCE);
  IElementType THROW = new IElementType("THROW", PhpLanguage.INSTANCE);
  IElementType GLOBAL = new IElementType("GLOBAL", PhpLanguage.INSTANCE);
  IElementType DECLARE = new IElementType("DECLARE", PhpLanguage.INSTANCE);

  IElementType DECLARE_DIRECTIVE = new IElementType("DECLARE_DIRECTIVE", PhpLanguage.INSTANCE);
  /**
   * A top-level "const" list. The same syntax inside a class body is marked CLASS_CONSTANTS
   * instead, and in both cases each single constant is a CLASS_CONSTANT.
   */
  IElementType CONSTANTS = new IElementType("CONSTANTS", PhpLanguage.INSTANCE);
  IElementType EXTENDS_LIST = new IElementType("EXTENDS_LIST", PhpLanguage.INSTANCE);
  IElementType IMPLEMENTS_LIST = new IElementType("IMPLEMENTS_LIST", PhpLanguage.INSTANCE);
  IElementType CLASS_FIELDS = new IElementType("CLASS_FIELDS", PhpLanguage.INSTANCE);
  IElementType CLASS_CONSTANTS = new IElementType("CLASS_CONSTANTS", PhpLanguage.INSTANCE);
  /**
   * Marks the type of a field, and also the optional type of a typed constant.
   */
  IElementType FIELD_TYPE = new IElementType("FIELD_TYPE", PhpLanguage.INSTANCE);
  /**
   * Made only when at least one modifier is present, so a member without modifiers has no such
   * child.
   */
  IElementType MODIFIER_LIST = new IElementType("MODIFIER_LIST", PhpLanguage.INSTANCE);
  /**
   * Holds the braced items of a group use. The shared name prefix sits before it as a sibling in
   * the same USE_LIST.
   */
  IElementType USE_BRACES = new IElementType("USE_BRACES", PhpLanguage.INSTANCE);
  IElementType CLASS_REFERENCES_GROUP = new IElementType("CLASS_REFERENCES_GROUP", PhpLanguage.INSTANCE);
  /**
   * One "case" line of an enum body, with its optional "= value".
   */
  IElementType ENUM_CASE = new IElementType("ENUM_CASE", PhpLanguage.INSTANCE);
  /**
   * The type after the colon that follows a class name, as in "enum Suit: string".
   */
  IElementType BACKED_ENUM_TYPE = new IElementType("BACKED_ENUM_TYPE", PhpLanguage.INSTANCE);
  /**
   * PROPERTY_HOOKS is the braced block after a field, and PROPERTY_HOOK is each entry inside that
   * block.
   */
  IElementType PROPERTY_HOOK = new IElementType("PROPERTY_HOOK", PhpLanguage.INSTANCE);
  IElementType PROPERTY_HOOKS = new IElementType("PROPERTY_HOOKS", PhpLanguage.INSTANCE);
  /**
   * One "#[...]" group. Several groups in a row give several sibling lists.
   */
  IElementType ATTRIBUTES_LIST = new IElementType("ATTRIBUTES_LIST", PhpLanguage.INSTANCE);
  /**
   * Spans only what lies between the parentheses; the parentheses themselves stay outside as
   * siblings.
   */
  IElementType PARAMETER_LIST = new IElementType("PARAMETER_LIST", PhpLanguage.INSTANCE);
  IElementType PARAMETER_TYPE = new IElementType("PARAMETER_TYPE", PhpLanguage.INSTANCE);
  IElementType RETURN_TYPE = new IElementType("RETURN_TYPE", PhpLanguage.INSTANCE);

  IElementType LOGICAL_EXPRESSION = new IElementType("LOGICAL_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType BIT_EXPRESSION = new IElementType("BIT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType EQUALITY_EXPRESSION = new IElementType("EQUALITY_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType RELATIONAL_EXPRESSION = new IElementType("RELATIONAL_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType SHIFT_EXPRESSION = new IElementType("SHIFT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType ADDITIVE_EXPRESSION = new IElementType("ADDITIVE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType MULTIPLICATIVE_EXPRESSION = new IElementType("MULTIPLICATIVE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CONCATENATION_EXPRESSION = new IElementType("CONCATENATION_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType COALESCE_EXPRESSION = new IElementType("COALESCE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType INSTANCEOF_EXPRESSION = new IElementType("INSTANCEOF_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType PIPE_EXPRESSION = new IElementType("PIPE_EXPRESSION", PhpLanguage.INSTANCE);

  IElementType INFIX_EXPRESSION = new IElementType("INFIX_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType INFIX_WRITE_EXPRESSION = new IElementType("INFIX_WRITE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType POSTFIX_EXPRESSION = new IElementType("POSTFIX_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType UNARY_EXPRESSION = new IElementType("UNARY_EXPRESSION", PhpLanguage.INSTANCE);

  /**
   * Code in an implementing class that needs the token must write PhpTokenTypes.VARIABLE, as
   * ClassParsing does for fields and parameters.
   */
  IElementType VARIABLE = new IElementType("VARIABLE", PhpLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", PhpLanguage.INSTANCE);
  IElementType STRING = new IElementType("STRING", PhpLanguage.INSTANCE);
  IElementType CONSTANT_REF = new IElementType("CONSTANT_REF", PhpLanguage.INSTANCE);
  IElementType NS_REFERENCE = new IElementType("NS_REFERENCE", PhpLanguage.INSTANCE);
  IElementType CLASS_REFERENCE = new IElementType("CLASS_REFERENCE", PhpLanguage.INSTANCE);
  IElementType FUNCTION_CALL = new IElementType("FUNCTION_CALL", PhpLanguage.INSTANCE);
  IElementType METHOD_REFERENCE = new IElementType("METHOD_REFERENCE", PhpLanguage.INSTANCE);
  IElementType FIELD_REFERENCE = new IElementType("FIELD_REFERENCE", PhpLanguage.INSTANCE);
  IElementType CLASS_CONSTANT_REFERENCE = new IElementType("CLASS_CONSTANT_REFERENCE", PhpLanguage.INSTANCE);
  IElementType NEW_EXPRESSION = new IElementType("NEW_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType ARRAY_CREATION_EXPRESSION = new IElementType("ARRAY_CREATION_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType ARRAY_ACCESS_EXPRESSION = new IElementType("ARRAY_ACCESS_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType ASSIGNMENT_EXPRESSION = new IElementType("ASSIGNMENT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType SELF_ASSIGNMENT_EXPRESSION = new IElementType("SELF_ASSIGNMENT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType MULTIASSIGNMENT_EXPRESSION = new IElementType("MULTIASSIGNMENT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType TERNARY_EXPRESSION = new IElementType("TERNARY_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType PARENTHESIZED_EXPRESSION = new IElementType("PARENTHESIZED_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CLOSURE = new IElementType("CLOSURE", PhpLanguage.INSTANCE);
  IElementType INCLUDE_EXPRESSION = new IElementType("INCLUDE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType HEREDOC = new IElementType("HEREDOC", PhpLanguage.INSTANCE);
  IElementType SHELL_COMMAND = new IElementType("SHELL_COMMAND", PhpLanguage.INSTANCE);
  IElementType MATCH_EXPRESSION = new IElementType("MATCH_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CALLABLE_FUNCTION = new IElementType("CALLABLE_FUNCTION", PhpLanguage.INSTANCE);
  IElementType CALLABLE_METHOD = new IElementType("CALLABLE_METHOD", PhpLanguage.INSTANCE);

  IElementType ARRAY_VALUE = new IElementType("ARRAY_VALUE", PhpLanguage.INSTANCE);
  IElementType ARRAY_KEY = new IElementType("ARRAY_KEY", PhpLanguage.INSTANCE);
  IElementType HASH_ARRAY_ELEMENT = new IElementType("HASH_ARRAY_ELEMENT", PhpLanguage.INSTANCE);
  IElementType ARRAY_INDEX = new IElementType("ARRAY_INDEX", PhpLanguage.INSTANCE);
  IElementType MATCH_ARM = new IElementType("MATCH_ARM", PhpLanguage.INSTANCE);
  IElementType DEFAULT_MATCH_ARM = new IElementType("DEFAULT_MATCH_ARM", PhpLanguage.INSTANCE);

  /**
   * A one-element set, so GROUP_STATEMENT can be tested through TokenSet calls alongside other
   * sets.
   */
  TokenSet ANY_GROUP_STATEMENT = TokenSet.create(GROUP_STATEMENT);
  /**
   * Every node type that stands as a statement, including declaration types from
   * PhpStubElementTypes and top-level CONSTANTS. CLASS_CONSTANTS and the member types are not in
   * it.
   */
  TokenSet STATEMENTS = TokenSet.create(STATEMENT, ECHO, RETURN, IF, ELSE, ELSE_IF, WHILE, DO_WHILE, FOR, FOREACH, SWITCH, CASE,
    CASE_DEFAULT, BREAK, CONTINUE, TRY, CATCH, FINALLY, THROW, GLOBAL, DECLARE, NAMESPACE, USE_LIST, CLASS, FUNCTION, CONSTANTS);
  TokenSet BINARY_EXPRESSIONS = TokenSet.create(LOGICAL_EXPRESSION, BIT_EXPRESSION, EQUALITY_EXPRESSION, RELATIONAL_EXPRESSION,
    SHIFT_EXPRESSION, ADDITIVE_EXPRESSION, MULTIPLICATIVE_EXPRESSION, CONCATENATION_EXPRESSION, COALESCE_EXPRESSION,
    INSTANCEOF_EXPRESSION, PIPE_EXPRESSION);
  /**
   * Groups INFIX_EXPRESSION, INFIX_WRITE_EXPRESSION, POSTFIX_EXPRESSION and UNARY_EXPRESSION.
   */
  TokenSet UNARY_EXPRESSIONS = TokenSet.create(INFIX_EXPRESSION, INFIX_WRITE_EXPRESSION, POSTFIX_EXPRESSION, UNARY_EXPRESSION);
  /**
   * Holds only ARRAY_CREATION_EXPRESSION, which tsEXPRESSIONS lists as well.
   */
  TokenSet tsARRAY_EXPRESSIONS = TokenSet.create(ARRAY_CREATION_EXPRESSION);
  /**
   * The union of the binary set, the unary set and the remaining expression types. VARIABLE here
   * is the element type, not the token. A new expression type must be added here, or checks
   * against this set will not count it.
   */
  TokenSet tsEXPRESSIONS = TokenSet.orSet(BINARY_EXPRESSIONS, UNARY_EXPRESSIONS, TokenSet.create(VARIABLE, NUMBER, STRING,
    CONSTANT_REF, NS_REFERENCE, CLASS_REFERENCE, FUNCTION_CALL, METHOD_REFERENCE, FIELD_REFERENCE, CLASS_CONSTANT_REFERENCE,
    NEW_EXPRESSION, ARRAY_CREATION_EXPRESSION, ARRAY_ACCESS_EXPRESSION, ASSIGNMENT_EXPRESSION, SELF_ASSIGNMENT_EXPRESSION,
    MULTIASSIGNMENT_EXPRESSION, TERNARY_EXPRESSION, PARENTHESIZED_EXPRESSION, CLOSURE, INCLUDE_EXPRESSION, HEREDOC, SHELL_COMMAND,
    MATCH_EXPRESSION, CALLABLE_FUNCTION, CALLABLE_METHOD));
}
