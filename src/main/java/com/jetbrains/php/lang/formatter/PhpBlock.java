/*
 * Builds the formatter's block tree lazily: each PhpBlock makes its sub-blocks from its node's
 * children the first time they are asked for, and makes its spacing and wrapping processors on
 * first use. The parent picks each child's wrap and indent when it builds the child, through
 * PhpWrappingProcessor and PhpIndentProcessor. Spacing between two children comes from the
 * parent's PhpSpacingProcessor, which PhpChainBlock also uses. A parent sets itself on each child
 * as it builds it, so buildSubBlocks relies on setParent having run before getSubBlocks is called.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The formatting block of one PHP tree node. Its sub-blocks are the node's children but white
 * space; the links of a method-call chain are grouped into a PhpChainBlock each.
 */
public class PhpBlock implements ASTBlock, BlockWithParent {
  /**
   * Nodes whose text is content, so their inside is never reformatted.
   */
  private static final TokenSet LEAF_TYPES = TokenSet.create(PhpElementTypes.STRING, PhpElementTypes.HEREDOC);

  private final ASTNode myNode;
  private final Wrap myWrap;
  private final Indent myIndent;
  private final CommonCodeStyleSettings mySettings;
  private final PhpCodeStyleSettings myPhpSettings;
  private final XmlFormattingPolicy myXmlFormattingPolicy;
  /**
   * Set by the block that builds this one: the enclosing PhpBlock, or the PhpChainBlock that holds
   * this block; it stays null for the root.
   */
  private BlockWithParent myParent;
  /**
   * Built on the first request and kept, so later calls answer the same list.
   */
  private List<Block> mySubBlocks;
  /**
   * Made on the first getSpacing call and reused for every pair of this block's children.
   */
  private PhpSpacingProcessor mySpacingProcessor;
  private PhpWrappingProcessor myWrappingProcessor;

  public PhpBlock(@NotNull ASTNode node,
                  @Nullable Wrap wrap,
                  @Nullable Indent indent,
                  @NotNull CommonCodeStyleSettings settings,
                  @NotNull PhpCodeStyleSettings phpSettings,
                  @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    myNode = node;
    myWrap = wrap;
    myIndent = indent;
    mySettings = settings;
    myPhpSettings = phpSettings;
    myXmlFormattingPolicy = xmlFormattingPolicy;
  }

  @Override
  public @NotNull ASTNode getNode() {
    return myNode;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @Override
  public @Nullable Wrap getWrap() {
    return myWrap;
  }

  @Override
  public @Nullable Indent getIndent() {
    return myIndent;
  }

  @Override
  public @Nullable BlockWithParent getParent() {
    return myParent;
  }

  @Override
  public void setParent(@Nullable BlockWithParent parent) {
    myParent = parent;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // Made lazily, so blocks whose spacing is never asked for never build a processor.
    if (mySpacingProcessor == null) {
      mySpacingProcessor = new PhpSpacingProcessor(myNode, mySettings, myPhpSettings, myXmlFormattingPolicy);
    }
    return mySpacingProcessor.getSpacing(child1, child2);
  }

  /**
   * The wrap that this block's children share, so that a list chops down as a whole.
   */
  @Nullable Wrap getChildWrap() {
    // Goes through the same processor that buildSubBlocks uses for its children's wraps.
    return getWrappingProcessor().getSharedWrap();
  }

  private @NotNull PhpWrappingProcessor getWrappingProcessor() {
    if (myWrappingProcessor == null) {
      myWrappingProcessor = new PhpWrappingProcessor(this, myNode, mySettings, myPhpSettings);
    }
    return myWrappingProcessor;
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = buildSubBlocks();
    }
    return mySubBlocks;
  }

  private @NotNull List<Block> buildSubBlocks() {
    List<Block> blocks = new ArrayList<>();
    // Strings and heredocs get no sub-blocks, so their text is one leaf and the formatter never
    // changes what is inside it.
    if (LEAF_TYPES.contains(myNode.getElementType())) {
      return blocks;
    }
    boolean isMethodReference = myNode.getElementType() == PhpElementTypes.METHOD_REFERENCE;
    // The wrap of the enclosing block, such as a call's, which its arguments may defer to.
    Wrap preferredWrap = myParent instanceof Block ? ((Block)myParent).getWrap() : null;
    PhpChainBlock chain = null;
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // White space is left to spacing, and children of zero length get no block.
      if (child.getElementType() == TokenType.WHITE_SPACE || child.getTextLength() == 0) {
        continue;
      }
      boolean isArrow = PhpAlignmentProcessor.isArrowOrNullsafeQuestOp(child);
      // A chain is opened at most once per method reference, at its first arrow: the receiver
      // before it stays a direct sub-block, and the arrow, the name, the parentheses and the
      // arguments after it go into the chain.
      if (isMethodReference && chain == null && isArrow) {
        // From its arrow on, a call is one link of the chain, which carries the chain's wrap.
        chain = new PhpChainBlock(this, getWrappingProcessor().createChildWrap(child, preferredWrap, getChildWrap()));
        blocks.add(chain);
      }
      // Inside a chain, both the '?' and the '->' of an arrow get no wrap of their own, because
      // the chain block carries the wrap for the link; the other children of the link still get
      // their own wraps.
      Wrap wrap = chain != null && (isArrow || child.getElementType() == PhpElementTypes.ARROW)
                  ? null : getWrappingProcessor().createChildWrap(child, preferredWrap, getChildWrap());
      // Blocks inside a link take no indent, because the chain's continuation indent moves the
      // link as a whole; the others take theirs from PhpIndentProcessor.
      Indent indent = chain != null ? Indent.getNoneIndent() : PhpIndentProcessor.getChildIndent(myNode, child, mySettings);
      PhpBlock block = new PhpBlock(child, wrap, indent, mySettings, myPhpSettings, myXmlFormattingPolicy);
      if (chain != null) {
        // add makes the chain, not this block, the parent of the new block.
        chain.add(block);
      }
      else {
        block.setParent(this);
        blocks.add(block);
      }
    }
    return blocks;
  }
}
