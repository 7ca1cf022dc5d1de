/*
 * End-to-end checks of the formatter. Each test passes PHP text and "NAME=value" settings to
 * Example.format and compares the result, or a slice of it, with the expected layout. F1 is a
 * cramped file checked with default settings and with changed ones. The format helper lets the
 * other tests write code without the tag line. The wrap values behave as the tests show: 2 wraps
 * every later item, 1 wraps only past RIGHT_MARGIN, and 5 puts every item on its own line once the
 * line is too long.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The formatting jobs (the README's format runs), through Example's reformat as the host does it:
 * the model builder's blocks, PhpSpacingProcessor, PhpWrappingProcessor and the host's engine.
 */
class FormattingJobsTest {
  /**
   * Tokens are written with no spaces or breaks between them, and the doc comment has extra spaces
   * before "the first". The layout test expects those spaces collapsed to one.
   */
  private static final String F1 = """
    <?php
    namespace App;
    use Foo\\Bar;
    class A extends B implements C{
    const X=1;
    private $y=[1,2,3];
    /**
    * @param int $a   the first
    */
    public function f($a,$b){
    if($a>$b){return $a+$b;}else{return $a.'x'.$this->g( $b );}
    foreach($b as $k=>$v){echo $k;}
    }
    }
    """;

  /**
   * Formats PHP code written after an opening tag line, and answers it without that line and the
   * blank lines after it.
   */
  private static String format(String code, String... settings) {
    // Expected strings can start at the first statement, because replaceFirst drops any newlines
    // left after the tag line. substring assumes the result still begins with "<?php\n".
    return Example.format("<?php\n" + code, settings).substring("<?php\n".length()).replaceFirst("^\n+", "");
  }

  @Test
  void f1CrampedFileIsLaidOut() {
    // The whole output is compared, tag line included. It expects one blank line after the
    // namespace line, after the use line and before the documented method. It also expects
    // four-space indents per level and "} else {" on one line.
    assertEquals("""
                   <?php
                   namespace App;

                   use Foo\\Bar;

                   class A extends B implements C {
                       const X = 1;
                       private $y = [1, 2, 3];

                       /**
                        * @param int $a the first
                        */
                       public function f($a, $b) {
                           if ($a > $b) {
                               return $a + $b;
                           } else {
                               return $a . 'x' . $this->g($b);
                           }
                           foreach ($b as $k => $v) {
                               echo $k;
                           }
                       }
                   }
                   """, Example.format(F1));
  }

  @Test
  void f1SettingsChangeTheLayout() {
    // The settings remove spaces around "=" and ".", add spaces around "->", put two blank lines
    // before the method, and drop the space between if and "(".
    String text = Example.format(F1, "SPACE_AROUND_ASSIGNMENT_OPERATORS=false", "CONCAT_SPACES=false", "SPACES_AROUND_ARROW=true",
                                 "BLANK_LINES_AROUND_METHOD=2", "SPACE_BEFORE_IF_PARENTHESES=false");
    // Only the text from "class" to the foreach line is compared, so the namespace lines and the
    // loop are outside this check.
    assertEquals("""
                   class A extends B implements C {
                       const X=1;
                       private $y=[1, 2, 3];


                       /**
                        * @param int $a the first
                        */
                       public function f($a, $b) {
                           if($a > $b) {
                               return $a + $b;
                           } else {
                               return $a.'x'.$this -> g($b);
                           }
                   """, text.substring(text.indexOf("class"), text.indexOf("        foreach")));
  }

  @Test
  void f2WrapAlwaysPutsLaterItemsOnLinesOfTheirOwn() {
    // With 2, each later item goes on its own line even when the line fits. Call continuations get
    // eight spaces and array items four. The closure's use list and the implements list wrap their
    // first item as well.
    assertEquals("foo($a,\n        $b,\n        $c);\n", format("foo($a, $b, $c);\n", "CALL_PARAMETERS_WRAP=2"));
    assertEquals("$x->a()\n        ->b()\n        ->c();\n", format("$x->a()->b()->c();\n", "METHOD_CALL_CHAIN_WRAP=2"));
    assertEquals("$y = [1,\n    2,\n    3];\n", format("$y = [1, 2, 3];\n", "ARRAY_INITIALIZER_WRAP=2"));
    assertEquals("function f($a,\n        $b) {\n}\n", format("function f($a, $b) {}\n", "METHOD_PARAMETERS_WRAP=2"));
    assertEquals("$f = function () use (\n        $a\n) {\n};\n", format("$f = function () use ($a) {};\n", "METHOD_PARAMETERS_WRAP=2"));
    assertEquals("class A implements\n        C,\n        D {\n}\n", format("class A implements C, D {}\n", "EXTENDS_LIST_WRAP=2"));
    assertEquals("$z = $a +\n        $b +\n        $c;\n", format("$z = $a + $b + $c;\n", "BINARY_OPERATION_WRAP=2"));
  }

  @Test
  void f2AsNeededWrapsPastTheMarginAndChopDownWrapsEveryItem() {
    // The call is 35 characters long, so it fits the default margin unchanged. At margin 30,
    // setting 1 keeps "foo($alpha, $beta, $gamma," (26 characters) and moves only $delta, while
    // setting 5 moves every argument after the first.
    String call = "foo($alpha, $beta, $gamma, $delta);\n";
    assertEquals(call, format(call, "CALL_PARAMETERS_WRAP=1"));
    assertEquals(call, format(call, "CALL_PARAMETERS_WRAP=5"));
    assertEquals("foo($alpha, $beta, $gamma,\n        $delta);\n", format(call, "CALL_PARAMETERS_WRAP=1", "RIGHT_MARGIN=30"));
    assertEquals("foo($alpha,\n        $beta,\n        $gamma,\n        $delta);\n",
                 format(call, "CALL_PARAMETERS_WRAP=5", "RIGHT_MARGIN=30"));
    // At margin 30, the chain up to "->gamma()" is 28 characters and fits. Adding "->delta();"
    // would reach 38, so setting 1 wraps only the last call.
    String chain = "$x->alpha()->beta()->gamma()->delta();\n";
    assertEquals("$x->alpha()->beta()->gamma()\n        ->delta();\n", format(chain, "METHOD_CALL_CHAIN_WRAP=1", "RIGHT_MARGIN=30"));
    assertEquals("$x->alpha()\n        ->beta()\n        ->gamma()\n        ->delta();\n",
                 format(chain, "METHOD_CALL_CHAIN_WRAP=5", "RIGHT_MARGIN=30"));
    assertEquals("function f($alpha,\n        $beta,\n        $gamma) {\n}\n",
                 format("function f($alpha, $beta, $gamma) {}\n", "METHOD_PARAMETERS_WRAP=5", "RIGHT_MARGIN=30"));
  }

  @Test
  void spacingRules() {
    // With default settings, the ternary and binary operators get spaces, while unary "!" and "-"
    // and the cast stay tight. Spaces inside call parentheses and index brackets are removed.
    assertEquals("$a = $b ? $c : $d;\n", format("$a=$b?$c:$d;\n"));
    assertEquals("$u = !$a && -$b || $c instanceof D;\n", format("$u=!$a&&-$b||$c instanceof D;\n"));
    assertEquals("$v = (int)$w . foo($x, $y)[$i];\n", format("$v=(int) $w.foo( $x ,$y )[ $i ];\n"));
    // A space stays beside a number, where `1.2` would be a float.
    assertEquals("$n = 1 . 2 .$a.$b;\n", format("$n=1 . 2 . $a . $b;\n", "CONCAT_SPACES=false"));
    // An arrow function is written "fn(" with no space, unlike "function ()" in the closure cases.
    assertEquals("$f = fn($a) => $a + 1;\n", format("$f=fn($a)=>$a+1;\n"));
    assertEquals("$a = ['k' => 1];\n", format("$a=['k'=>1];\n"));
    // The "|" between exception types in a catch stays without spaces.
    assertEquals("try {\n} catch (\\A|\\B $e) {\n} finally {\n}\n", format("try{}catch(\\A|\\B $e){}finally{}\n"));
    // A line comment keeps the two spaces before it and the break after it. The next line
    // continues with eight spaces.
    assertEquals("$a = $b  // kept\n        + 1;\n", format("$a=$b  // kept\n+1;\n"));
    // A heredoc's text never changes; what follows it is formatted.
    assertEquals("$s = <<<EOT\n  a  =  b\n  EOT;\nfoo($a);\n", format("$s=<<<EOT\n  a  =  b\n  EOT;\nfoo( $a );\n"));
    // A chain of pipes takes a line a pipe; abstract hooks stay on one line only when collapsed.
    assertEquals("$r = $s\n        |> trim(...)\n        |> f(...);\n$o = $s |> f(...);\n", format("$r=$s|>trim(...)|>f(...);$o=$s|>f(...);\n"));
    String hooks = "interface I{public int $t{get;set;}}\n";
    // By default, each abstract hook goes on its own line inside braces.
    assertEquals("interface I {\n    public int $t {\n        get;\n        set;\n    }\n}\n", format(hooks));
    assertEquals("interface I {\n    public int $t { get; set; }\n}\n", format(hooks, "COLLAPSE_ABSTRACT_PROPERTY_HOOKS=true"));
  }

  @Test
  void blankLineRules() {
    // Consecutive use statements stay together, with one blank line before the code that follows.
    assertEquals("use A;\nuse B;\n\nfoo();\n", format("use A;use B;\nfoo();\n"));
    // A function declaration gets one blank line after it.
    assertEquals("function f() {\n}\n\nfoo();\n", format("function f(){}foo();\n"));
    // Five blank lines are cut to the default of two.
    assertEquals("foo();\n\n\nbar();\n", format("foo();\n\n\n\n\n\nbar();\n"));
    // Setting 0 removes every blank line in code.
    assertEquals("foo();\nbar();\n", format("foo();\n\n\nbar();\n", "KEEP_BLANK_LINES_IN_CODE=0"));
    // One blank line is put before the return, even though the source had none.
    assertEquals("function f() {\n    foo();\n\n    return 1;\n}\n",
                 format("function f(){foo();return 1;}\n", "BLANK_LINES_BEFORE_RETURN_STATEMENT=1"));
    // Setting 1 puts one blank line between the two fields.
    assertEquals("class A {\n    public $a;\n\n    public $b;\n}\n", format("class A{public $a;public $b;}\n", "BLANK_LINES_AROUND_FIELD=1"));
  }

  @Test
  void indentRules() {
    // Each statement of a case gets its own line.
    String code = "switch ($x) {\ncase 1:foo();break;\ndefault:\nbar();\n}\n";
    // By default, case lines are indented four and their statements, break included, eight.
    assertEquals("switch ($x) {\n    case 1:\n        foo();\n        break;\n    default:\n        bar();\n}\n", format(code));
    assertEquals("switch ($x) {\ncase 1:\n    foo();\n    break;\ndefault:\n    bar();\n}\n", format(code, "INDENT_CASE_FROM_SWITCH=false"));
    // With INDENT_BREAK_FROM_CASE off, break lines up with its case while other statements stay
    // indented.
    assertEquals("switch ($x) {\n    case 1:\n        foo();\n    break;\n    default:\n        bar();\n}\n",
                 format(code, "INDENT_BREAK_FROM_CASE=false"));
    // The doc comment moves to the class body's indent, and each later line gets one extra space
    // so the stars line up under the first.
    assertEquals("class A {\n    /**\n     * @var int\n     */\n    private $a;\n}\n",
                 format("class A {\n/**\n* @var int\n*/\nprivate $a;\n}\n"));
    // An if body without braces is indented four. Its continued argument gets eight more, which
    // makes twelve.
    assertEquals("if ($a)\n    foo($b,\n            $c);\n", format("if ($a)\nfoo($b,\n$c);\n"));
    // Each nested array level is indented four more, and the trailing commas are kept.
    assertEquals("$a = [\n    'k' => [\n        1,\n    ],\n];\n", format("$a = [\n'k' => [\n1,\n],\n];\n"));
    // A closure body passed as an argument is indented from the line's start, and the closing "},
    // 2);" comes back to column 0.
    assertEquals("foo(function () {\n    return 1;\n}, 2);\n", format("foo(function () {\nreturn 1;\n}, 2);\n"));
    // In the alternative if syntax, else and endif align with if and the bodies are indented four.
    assertEquals("if ($a):\n    foo();\nelse:\n    bar();\nendif;\n", format("if($a):\nfoo();\nelse:\nbar();\nendif;\n"));
  }

  @Test
  void wrapRules() {
    // The first argument and an empty argument list never wrap; the first call of a chain stays.
    assertEquals("foo($a)->b()\n        ->c();\n", format("foo($a)->b()->c();\n", "CALL_PARAMETERS_WRAP=2", "METHOD_CALL_CHAIN_WRAP=2"));
    // Without wrapping, existing line breaks are kept, and a long line stays long.
    assertEquals("foo($a,\n        $b, $c);\n", format("foo($a,\n$b, $c);\n", "RIGHT_MARGIN=10"));
    // The enclosing call's wrap breaks before its arguments' wraps, unless PREFER_PARAMETERS_WRAP is on.
    String nested = "foo($alpha, bar($beta, $gamma));\n";
    // The call is 32 characters at margin 30. By default, the outer call wraps at $alpha, which
    // leaves "bar($beta, $gamma));" on a 28-character line.
    assertEquals("foo($alpha,\n        bar($beta, $gamma));\n", format(nested, "CALL_PARAMETERS_WRAP=1", "RIGHT_MARGIN=30"));
    // With PREFER_PARAMETERS_WRAP, the first line runs to "bar($beta," (22 characters) and only
    // $gamma wraps.
    assertEquals("foo($alpha, bar($beta,\n        $gamma));\n",
                 format(nested, "CALL_PARAMETERS_WRAP=1", "RIGHT_MARGIN=30", "PREFER_PARAMETERS_WRAP=true"));
    // With BINARY_OPERATION_SIGN_ON_NEXT_LINE, each "." starts its continuation line instead of
    // ending the line before.
    assertEquals("$s = $a\n        . $b\n        . $c;\n",
                 format("$s = $a . $b . $c;\n", "BINARY_OPERATION_WRAP=2", "BINARY_OPERATION_SIGN_ON_NEXT_LINE=true"));
  }
}
