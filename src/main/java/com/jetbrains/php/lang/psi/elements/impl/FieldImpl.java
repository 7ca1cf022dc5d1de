/*
 * Reads a field or constant's type from the tree. getTypeDeclaration finds the type element that
 * all fields of one declaration share. getType splits that element's text into names, or, when no
 * declaration exists, infers a type from a literal first child. Each call builds a new PhpType.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.BasicPhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class field or class constant.
 */
public class FieldImpl extends PhpPsiElementImpl implements Field {
  public FieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull PhpType getType() {
    PhpType type = new PhpType();
    PhpTypeDeclaration declaration = getTypeDeclaration();
    if (declaration != null) {
      // Spaces are dropped, "?" is removed, and the text is split on "|" and "&". "?int" gives int
      // then null, and "A | B" gives A and B.
      String text = declaration.getText().replace(" ", "");
      for (String name : text.replace("?", "").split("[|&]")) type.add(name);
      return text.startsWith("?") ? type.add("null") : type;
    }
    // Only the first PHP child is tested. A NUMBER gives float when its first token is a
    // FLOAT_LITERAL and int otherwise. A STRING gives string and an array literal gives array.
    PhpPsiElement value = getFirstPsiChild();
    if (BasicPhpPsiUtil.isOfType(value, PhpElementTypes.NUMBER)) {
      return type.add(BasicPhpPsiUtil.isOfType(value.getFirstChild(), PhpTokenTypes.FLOAT_LITERAL) ? "float" : "int");
    }
    if (BasicPhpPsiUtil.isOfType(value, PhpElementTypes.STRING)) return type.add("string");
    if (BasicPhpPsiUtil.isOfType(value, PhpElementTypes.ARRAY_CREATION_EXPRESSION)) return type.add("array");
    // matches needs the whole text to be true or false in any case, so "TRUE" gives bool and
    // "trueish" does not.
    if (BasicPhpPsiUtil.isOfType(value, PhpElementTypes.CONSTANT_REF) && value.getText().matches("(?i)true|false")) {
      return type.add("bool");
    }
    // Any other first child, or none at all, leaves the type empty.
    return type;
  }

  /**
   * The type declared in front of the fields of one declaration.
   */
  @Override
  public @Nullable PhpTypeDeclaration getTypeDeclaration() {
    // The first PhpTypeDeclaration child of the parent is taken, so in "private int $a, $b;" both
    // fields get int. No such child gives null.
    return PsiTreeUtil.getChildOfType(getParent(), PhpTypeDeclaration.class);
  }
}
