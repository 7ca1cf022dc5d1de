// Stand-in for the host IDE's TemplateXmlTagBlock: the block of one markup tag in a template
// file. Only the type is used; nothing here makes one.
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Block;

public abstract class TemplateXmlTagBlock implements Block {
}
