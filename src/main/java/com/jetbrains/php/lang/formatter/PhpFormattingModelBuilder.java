/*
 * Builds the root formatting block for a PHP file. It reads PHP's common and custom code style
 * settings, and wraps two of the common line-break settings in an XML formatting policy. It then
 * hands all three, with the file's tree node, to a PhpBlock that has no parent and no indent.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * Where the host starts formatting a PHP file: the root PhpBlock, with PHP's settings. Registered
 * in META-INF/services.
 */
public class PhpFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public @NotNull Language getLanguage() {
    return PhpLanguage.INSTANCE;
  }

  @Override
  public @NotNull Block createRootBlock(@NotNull PsiFile file, @NotNull CodeStyleSettings settings) {
    CommonCodeStyleSettings common = settings.getCommonSettings(PhpLanguage.INSTANCE);
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    // Markup between PHP tags keeps its line breaks as PHP code does.
    XmlFormattingPolicy policy = new XmlFormattingPolicy() {
      @Override
      public boolean getShouldKeepLineBreaks() {
        // Reads the captured settings object each time it is asked, so the policy reports whatever
        // that object holds at call time.
        return common.KEEP_LINE_BREAKS;
      }

      @Override
      public int getKeepBlankLines() {
        return common.KEEP_BLANK_LINES_IN_CODE;
      }
    };
    // A null parent and a none indent make this the top of the block tree, so nothing above it
    // shifts the file's text right.
    return new PhpBlock(file.getNode(), null, Indent.getNoneIndent(), common, phpSettings, policy);
  }
}
