/*
 * Parses PHP text into a file bound to a document and checks the tree the PHP parser builds. parse
 * builds the file, tree renders any node as a compact string without white space, and statements
 * strips the opening "<?php " group, so each test compares only the statements it wrote. The tests
 * cover operator precedence, error recovery, many named constructs and doc comments.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PhpParserTest {
  private static PsiFile parse(String text) {
    Project project = new Project();
    PsiFile file = new PhpParserDefinition().createFile(project);
    PsiDocumentManager.getInstance(project).bind(file, new Document(text));
    // tree() drops white space, so comparing the file's text with the input is what shows the
    // parser neither lost nor repeated any character.
    assertEquals(text, file.getText());
    return file;
  }

  /**
   * Composites as TYPE(children), tokens as their text, white space left out.
   */
  private static String tree(ASTNode node) {
    // Only a childless node whose PSI is the node itself prints as token text; the expected
    // ERROR_ELEMENT() below shows an empty composite taking the TYPE() branch instead.
    if (node.getFirstChildNode() == null && node.getPsi() instanceof ASTNode) {
      // White space gives "", which the caller's isEmpty check skips, so no separator is added for
      // it either.
      return node.getElementType() == TokenType.WHITE_SPACE ? "" : node.getText();
    }
    StringBuilder result = new StringBuilder(node.getElementType() + "(");
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      String text = tree(child);
      // There is no space right after "(" and one space between siblings: VARIABLE($a), "=" and
      // the value render as "ASSIGNMENT_EXPRESSION(VARIABLE($a) = ...".
      if (!text.isEmpty()) result.append(result.charAt(result.length() - 1) == '(' ? "" : " ").append(text);
    }
    return result.append(")").toString();
  }

  /**
   * The tree of the statements after "<?php ".
   */
  private static String statements(String code) {
    // The file node's first child is the group holding "<?php" and the statements. Cutting the
    // "GROUP_STATEMENT(<?php " prefix and the final ")" turns "GROUP_STATEMENT(<?php
    // STATEMENT(VARIABLE($a) ;))" into "STATEMENT(VARIABLE($a) ;)".
    String group = tree(parse("<?php " + code).getNode().getFirstChildNode());
    return group.substring("GROUP_STATEMENT(<?php ".length(), group.length() - 1);
  }

  @Test
  void binaryOperatorsNestByPrecedence() {
    // Reading outward from the tightest node: 2 * 3 sits inside 1 + ..., that sum inside ... - 4,
    // and the arithmetic inside the concatenation with 'x'. Then come ?? and the short ternary,
    // whose "?:" shows as the two tokens "? :", and the assignment holds all of it.
    assertEquals("STATEMENT(ASSIGNMENT_EXPRESSION(VARIABLE($a) = TERNARY_EXPRESSION(COALESCE_EXPRESSION(CONCATENATION_EXPRESSION(" +
                 "ADDITIVE_EXPRESSION(ADDITIVE_EXPRESSION(NUMBER(1) + MULTIPLICATIVE_EXPRESSION(NUMBER(2) * NUMBER(3))) - NUMBER(4))" +
                 " . STRING('x')) ?? VARIABLE($b)) ? : VARIABLE($c))) ;)",
                 statements("$a = 1 + 2 * 3 - 4 . 'x' ?? $b ?: $c;"));
    // Here "and" is outermost, above the assignment. ! binds to $a alone and && nests inside ||.
    // On the right, << nests inside <, < inside ==, and == inside |.
    assertEquals("STATEMENT(LOGICAL_EXPRESSION(ASSIGNMENT_EXPRESSION(VARIABLE($x) = LOGICAL_EXPRESSION(LOGICAL_EXPRESSION(" +
                 "INFIX_EXPRESSION(! VARIABLE($a)) && VARIABLE($b)) || VARIABLE($c))) and BIT_EXPRESSION(EQUALITY_EXPRESSION(" +
                 "VARIABLE($d) == RELATIONAL_EXPRESSION(VARIABLE($e) < SHIFT_EXPRESSION(VARIABLE($f) << NUMBER(1)))) | NUMBER(2))) ;)",
                 statements("$x = !$a && $b || $c and $d == $e < $f << 1 | 2;"));
    // The power $a ** 2 nests inside the unary minus, and that negation is the left operand of
    // instanceof.
    assertEquals("STATEMENT(INSTANCEOF_EXPRESSION(INFIX_EXPRESSION(- MULTIPLICATIVE_EXPRESSION(VARIABLE($a) ** NUMBER(2)))" +
                 " instanceof CLASS_REFERENCE(B)) ;)", statements("-$a ** 2 instanceof B;"));
  }

  /**
   * Missing pieces become empty ERROR_ELEMENT nodes where they were expected, and parsing goes on.
   * A hash element with no value gets one as its value. In "foo(1," the list keeps its ",", the
   * call gets one error for the missing ")", and the statement gets another for the missing ";".
   */
  @Test
  void recoveryKeepsTheNodes() {
    // Once "=>" is typed, "['k' =>" is a hash element.
    assertEquals("STATEMENT(ASSIGNMENT_EXPRESSION(VARIABLE($a) = ARRAY_CREATION_EXPRESSION([ HASH_ARRAY_ELEMENT(ARRAY_KEY(" +
                 "STRING('k')) => ERROR_ELEMENT()) ])) ;) STATEMENT(FUNCTION_CALL(foo (PARAMETER_LIST(NUMBER(1) ,) ERROR_ELEMENT())" +
                 " ERROR_ELEMENT())", statements("$a = ['k' =>]; foo(1,"));
    // Without the ";" after "$a = 1" the first statement ends with an error node, and "$b" on the
    // next line still opens a statement of its own.
    assertEquals("STATEMENT(ASSIGNMENT_EXPRESSION(VARIABLE($a) = NUMBER(1)) ERROR_ELEMENT()) STATEMENT(VARIABLE($b) ERROR_ELEMENT())",
                 statements("$a = 1\n$b"));
  }

  @Test
  void constructsThatTheRulesNameParseIntoTheirNodes() {
    // Each construct maps to its own node. For example, a top-level const is CONSTANTS holding
    // CLASS_CONSTANT, and the heredoc stays one token. "[$a] = list($c) = match ..." nests the
    // second multi-assignment as the right side of the first, the anonymous class is a CLASS
    // inside NEW_EXPRESSION, and a case body gets its own GROUP_STATEMENT.
    assertEquals("DECLARE(declare (DECLARE_DIRECTIVE(strict_types = NUMBER(1)) ) STATEMENT(;)) CONSTANTS(const CLASS_CONSTANT(" +
                 "M = NUMBER(1)) ;) STATEMENT(ASSIGNMENT_EXPRESSION(VARIABLE($s) = HEREDOC(<<<EOT\n a\n EOT)) ;) CLASS(ATTRIBUTES_LIST(" +
                 "#[ CLASS_REFERENCE(A) (PARAMETER_LIST(NUMBER(1)) ) , CLASS_REFERENCE(B) ]) enum E : BACKED_ENUM_TYPE(CLASS_REFERENCE(" +
                 "string)) { ENUM_CASE(case H = STRING('h') ;) }) STATEMENT(MULTIASSIGNMENT_EXPRESSION(ARRAY_CREATION_EXPRESSION([ " +
                 "ARRAY_VALUE(VARIABLE($a)) ]) = MULTIASSIGNMENT_EXPRESSION(ARRAY_CREATION_EXPRESSION(list (ARRAY_VALUE(VARIABLE($c)) ))" +
                 " = MATCH_EXPRESSION(match (VARIABLE($n) ) { MATCH_ARM(NUMBER(1) , NUMBER(2) => NUMBER(3)) , DEFAULT_MATCH_ARM(" +
                 "default => NUMBER(4)) }))) ;) FUNCTION(function f (PARAMETER_LIST(PARAMETER(ATTRIBUTES_LIST(#[ CLASS_REFERENCE(C) ])" +
                 " $p)) ) GROUP_STATEMENT({ STATEMENT(static ASSIGNMENT_EXPRESSION(VARIABLE($n) = NUMBER(0)) ;) RETURN(return " +
                 "NEW_EXPRESSION(new CLASS(class { })) ;) })) SWITCH(switch (VARIABLE($x) ) { CASE(case NUMBER(1) : GROUP_STATEMENT(" +
                 "STATEMENT(VARIABLE($a) ;) BREAK(break ;))) })",
                 statements("declare(strict_types=1); const M = 1; $s = <<<EOT\n a\n EOT;\n#[A(1), B] enum E: string { case H = 'h'; }" +
                            " [$a] = list($c) = match ($n) { 1, 2 => 3, default => 4 }; function f(#[C] $p) { static $n = 0;" +
                            " return new class {}; } switch ($x) { case 1: $a; break; }"));
    // "enum" as a name; yield; throw and print; a type group; variable variables; hooks; pipes and
    // callables; a typed constant and a trait use's block.
    String tree = statements("class S extends Enum {} Enum::from(1); function f(?Enum $e) {} enum E {} function g() { yield" +
                             " $k => $v; yield from $g; } $v = $x ?? throw new E(); print 'x'; function h((A&B)|null $x) {}" +
                             " $$n = ${'k'} + $o->{'p'}; class P { public string $a { get => 1; set(int $v) {} }" +
                             " public private(set) int $b; const string Y = 'a'; use A, B { A::f insteadof B; f as protected g; } }" +
                             " $r = $s |> trim(...) |> $o->m(...);");
    // The second text must contain no error node anywhere; the message carries the whole tree, so
    // a failure shows where one appeared.
    assertFalse(tree.contains("ERROR_ELEMENT"), tree);
    // The second tree is checked by fragments, each the start of one node's rendering. For
    // example, "VARIABLE($ VARIABLE($n))" stands for $$n: the "$" token followed by the inner
    // variable.
    for (String node : new String[]{"CLASS(enum E", "UNARY_EXPRESSION(yield VARIABLE($k) => VARIABLE($v))",
      "UNARY_EXPRESSION(yield from", "?? UNARY_EXPRESSION(throw", "UNARY_EXPRESSION(print", "PARAMETER_TYPE(CLASS_REFERENCES_GROUP(",
      "VARIABLE($ VARIABLE($n))", "VARIABLE($ { STRING('k') })", "FIELD_REFERENCE(VARIABLE($o) -> { STRING('p') })",
      "PROPERTY_HOOKS({ PROPERTY_HOOK(get => NUMBER(1) ;) PROPERTY_HOOK(set (", "CLASS_CONSTANTS(const FIELD_TYPE(",
      "GROUP_STATEMENT({ STATEMENT(", "PIPE_EXPRESSION(PIPE_EXPRESSION(VARIABLE($s) |> CALLABLE_FUNCTION(", "|> CALLABLE_METHOD("}) {
      // The fragment doubles as the failure message and names the check that failed.
      assertTrue(tree.contains(node), node);
    }
  }

  @Test
  void docCommentsAreCompositeCommentsBeforeTheirElement() {
    assertEquals("CLASS(class A { DOC_COMMENT(/** * phpDocParam(@param phpDocType(int | null) phpDocVariable($a) phpDocTagValue(" +
                 "the <b> first </b>)) * phpDocTag(@var) */) CLASS_FIELDS(MODIFIER_LIST(public) CLASS_FIELD($f) ;) DOC_COMMENT(" +
                 "/** */) })", statements("class A {\n/**\n * @param int|null $a  the <b>first</b>\n * @var\n */\npublic $f; /**  */}"));
    PsiFile file = parse("<?php\n/** @var int\n$a = 1;");
    PhpDocComment unclosed = PsiTreeUtil.findElementOfClassAtOffset(file, 8, PhpDocComment.class, false);
    assertNotNull(unclosed);
    // The doc comment is also a PsiComment, so code handling comments in general sees it.
    assertInstanceOf(PsiComment.class, unclosed);
    assertEquals("ERROR_ELEMENT", unclosed.getNode().getLastChildNode().getElementType().toString());
    // White space between the parts is the comment's own child, so the caret's leaf there has it as parent.
    assertEquals(unclosed, file.findElementAt(9).getParent());
  }
}
