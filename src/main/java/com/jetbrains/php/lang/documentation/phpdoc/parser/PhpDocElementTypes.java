/*
 * Element types that PhpDocParser gives to the parts inside a tag: the type after @param, @var,
 * @return or @throws, the variable after @param or @var, and the rest of the tag as its value. It
 * extends PhpDocStubElementTypes, so both sets of names can be reached through it.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/**
 * The parts of a doc comment tag. phpDocTag is any tag without a type of its own.
 */
public interface PhpDocElementTypes extends PhpDocStubElementTypes {
  IElementType phpDocTag = new IElementType("phpDocTag", PhpLanguage.INSTANCE);
  IElementType phpDocType = new IElementType("phpDocType", PhpLanguage.INSTANCE);
  IElementType phpDocVariable = new IElementType("phpDocVariable", PhpLanguage.INSTANCE);
  IElementType phpDocTagValue = new IElementType("phpDocTagValue", PhpLanguage.INSTANCE);
}
