/*
 * Holds the declaration node types, each a static final IElementType of PhpLanguage.
 * PhpElementTypes extends this interface, so the parser classes name these types unqualified.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/**
 * The element types of declarations: classes, functions, methods, fields, constants, namespaces and
 * imports.
 */
public interface PhpStubElementTypes {
  /**
   * Marks a class, interface, trait or enum alike; the keyword token inside the node tells them
   * apart.
   */
  IElementType CLASS = new IElementType("CLASS", PhpLanguage.INSTANCE);
  IElementType CLASS_METHOD = new IElementType("CLASS_METHOD", PhpLanguage.INSTANCE);
  IElementType FUNCTION = new IElementType("FUNCTION", PhpLanguage.INSTANCE);
  IElementType NAMESPACE = new IElementType("NAMESPACE", PhpLanguage.INSTANCE);
  /**
   * USE is one imported name with its optional alias, and USE_LIST wraps the whole statement.
   */
  IElementType USE = new IElementType("USE", PhpLanguage.INSTANCE);
  IElementType USE_LIST = new IElementType("USE_LIST", PhpLanguage.INSTANCE);
  IElementType DEFINE = new IElementType("DEFINE", PhpLanguage.INSTANCE);
  /**
   * One node per declared field; the fields of one statement sit together under CLASS_FIELDS.
   */
  IElementType CLASS_FIELD = new IElementType("CLASS_FIELD", PhpLanguage.INSTANCE);
  IElementType CLASS_CONSTANT = new IElementType("CLASS_CONSTANT", PhpLanguage.INSTANCE);
  IElementType PARAMETER = new IElementType("PARAMETER", PhpLanguage.INSTANCE);
}
