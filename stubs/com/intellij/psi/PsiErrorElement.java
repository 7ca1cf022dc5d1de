// Stand-in for the host IDE's PsiErrorElement: marks text the parser could not accept.
package com.intellij.psi;

/**
 * Has no getErrorDescription, unlike the host's PsiErrorElement, which gives the parser's message.
 */
public interface PsiErrorElement extends PsiElement {
}
