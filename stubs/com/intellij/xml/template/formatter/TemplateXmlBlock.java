// Stand-in for the host IDE's TemplateXmlBlock: the block of markup in a template file. Only the
// type is used; nothing here makes one.
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Block;

public abstract class TemplateXmlBlock implements Block {
}
