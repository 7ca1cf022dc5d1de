// Stand-in for the host IDE's PsiBuilderImpl: lexes the whole text first, records the parser's
// markers in order, then builds the tree with each composite's PSI from the parser definition.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderImpl implements PsiBuilder {
  private final ParserDefinition myDefinition;
  private final CharSequence myText;
  private final List<IElementType> myTypes = new ArrayList<>();
  // Token i spans myStarts[i] to myStarts[i + 1].
  private final List<Integer> myStarts = new ArrayList<>();
  // StartMarkers and DoneEvents in the order the tree meets them.
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(@NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myDefinition = definition;
    myText = text;
    lexer.start(text);
    for (IElementType type = lexer.getTokenType(); type != null; lexer.advance(), type = lexer.getTokenType()) {
      myTypes.add(type);
      myStarts.add(lexer.getTokenStart());
    }
    myStarts.add(text.length());
  }

  private boolean isSkipped(int index) {
    IElementType type = myTypes.get(index);
    return myDefinition.getWhitespaceTokens().contains(type) || myDefinition.getCommentTokens().contains(type);
  }

  private void skip() {
    while (myCurrent < myTypes.size() && isSkipped(myCurrent)) myCurrent++;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    skip();
    return myCurrent < myTypes.size() ? myTypes.get(myCurrent) : null;
  }

  @Override
  public @Nullable String getTokenText() {
    return eof() ? null : myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  @Override
  public void advanceLexer() {
    if (!eof()) myCurrent++;
  }

  @Override
  public boolean eof() {
    return getTokenType() == null;
  }

  @Override
  public @Nullable IElementType lookAhead(int steps) {
    skip();
    for (int i = myCurrent; i < myTypes.size(); i++) {
      if (!isSkipped(i) && steps-- == 0) return myTypes.get(i);
    }
    return null;
  }

  @Override
  public @NotNull Marker mark() {
    skip();
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String message) {
    mark().error(message);
  }

  @Override
  public @NotNull ASTNode getTreeBuilt() {
    StartMarker rootMarker = (StartMarker)myProduction.get(0);
    // The root holds all of the text, the white space around it too.
    rootMarker.myIndex = 0;
    rootMarker.myDone.myIndex = myTypes.size();
    Deque<CompositeElement> stack = new ArrayDeque<>();
    CompositeElement root = null;
    int token = 0;
    for (Object event : myProduction) {
      if (event instanceof StartMarker) {
        StartMarker start = (StartMarker)event;
        if (start.myDone == null) throw new IllegalStateException("Marker not done: " + start.myType);
        if (!stack.isEmpty()) token = addLeaves(stack.peek(), token, start.myIndex);
        stack.push(new CompositeElement(start.myType));
      }
      else {
        DoneEvent done = (DoneEvent)event;
        CompositeElement node = stack.pop();
        token = addLeaves(node, token, done.myIndex);
        // The error element is built from the node alone and exposes no message here, while the
        // host's error element gives the text passed to error().
        node.setPsi(done.myStart.myError != null ? new PsiErrorElementImpl(node) : myDefinition.createElement(node));
        if (stack.isEmpty()) {
          root = node;
        }
        else {
          stack.peek().rawAddChild(node);
        }
      }
    }
    assert root != null;
    root.setStartOffset(0);
    return root;
  }

  private int addLeaves(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      IElementType type = myTypes.get(i);
      CharSequence text = myText.subSequence(myStarts.get(i), myStarts.get(i + 1));
      // Lazy-parseable tokens are parsed at once, while the tree is built; the host keeps them as
      // lazy elements and parses their text only on first access.
      parent.rawAddChild(type instanceof ILazyParseableElementType ? (TreeElement)((ILazyParseableElementType)type).parseContents(text)
                         : myDefinition.getWhitespaceTokens().contains(type) ? new PsiWhiteSpaceImpl(text)
                         : myDefinition.getCommentTokens().contains(type) ? new PsiCommentImpl(type, text) : new LeafPsiElement(type, text));
    }
    return Math.max(from, to);
  }

  private final class StartMarker implements Marker {
    int myIndex;
    IElementType myType;
    String myError;
    DoneEvent myDone;

    StartMarker(int index) {
      myIndex = index;
    }

    @Override
    public @NotNull Marker precede() {
      StartMarker marker = new StartMarker(myIndex);
      myProduction.add(myProduction.lastIndexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      // Searched from the end, where recent markers are, so a parse stays near linear.
      myProduction.remove(myProduction.lastIndexOf(this));
    }

    @Override
    public void done(@NotNull IElementType type) {
      myType = type;
      // Trailing white space and comments stay outside; empty nodes made inside are moved back with
      // the end, so they stay inside.
      int end = myCurrent;
      while (end > myIndex && isSkipped(end - 1)) end--;
      for (int i = myProduction.size() - 1; myProduction.get(i) != this; i--) {
        Object event = myProduction.get(i);
        if (event instanceof StartMarker) ((StartMarker)event).myIndex = Math.min(end, ((StartMarker)event).myIndex);
        if (event instanceof DoneEvent) ((DoneEvent)event).myIndex = Math.min(end, ((DoneEvent)event).myIndex);
      }
      myDone = new DoneEvent(this, end);
      myProduction.add(myDone);
    }

    @Override
    public void error(@NotNull String message) {
      myError = message;
      done(TokenType.ERROR_ELEMENT);
    }
  }

  private static final class DoneEvent {
    final StartMarker myStart;
    int myIndex;

    DoneEvent(StartMarker start, int index) {
      myStart = start;
      myIndex = index;
    }
  }
}
