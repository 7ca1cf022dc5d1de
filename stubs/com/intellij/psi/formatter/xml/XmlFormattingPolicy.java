// Stand-in for the host IDE's XmlFormattingPolicy: how markup around embedded code keeps its
// line breaks.
package com.intellij.psi.formatter.xml;

public abstract class XmlFormattingPolicy {
  public abstract boolean getShouldKeepLineBreaks();

  public abstract int getKeepBlankLines();
}
