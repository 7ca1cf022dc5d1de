/*
 * Declares every token type the PHP lexer produces, all tied to PHP's language, plus token sets
 * that group them. Interface fields are static and final, so each type exists once and tokens are
 * compared by identity. The debug names are not only for display: PhpLexer builds its keyword
 * table by stripping the first two characters of each keyword's name. Classes that implement this
 * interface, as PhpLexer does, use the constants unqualified.
 */
package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;

/**
 * The tokens of the PHP lexer. The formatter reads them unqualified, so the element type
 * interfaces extend this one.
 */
public interface PhpTokenTypes {
  /**
   * Emitted for both "<?php" and the short "<?"; emitting it switches the lexer into PHP mode.
   */
  IElementType PHP_OPENING_TAG = new IElementType("PHP_OPENING_TAG", PhpLanguage.INSTANCE);
  /**
   * The "<?=" tag; like the other opening tag, it switches the lexer into PHP mode.
   */
  IElementType PHP_ECHO_OPENING_TAG = new IElementType("PHP_ECHO_OPENING_TAG", PhpLanguage.INSTANCE);
  /**
   * "?>"; after it the lexer produces HTML until the next "<?".
   */
  IElementType PHP_CLOSING_TAG = new IElementType("PHP_CLOSING_TAG", PhpLanguage.INSTANCE);
  /**
   * Text outside PHP tags, up to the next "<?" or the end of the range; never empty.
   */
  IElementType HTML = new IElementType("HTML", PhpLanguage.INSTANCE);
  /**
   * Starts with "#" or "//" and stops before the line break or "?>", neither of which is included.
   * "#[" is lexed as ATTRIBUTE_START instead.
   */
  IElementType LINE_COMMENT = new IElementType("LINE_COMMENT", PhpLanguage.INSTANCE);
  IElementType C_STYLE_COMMENT = new IElementType("C_STYLE_COMMENT", PhpLanguage.INSTANCE);
  /**
   * The "$" together with its name; the first char after "$" is never a digit.
   */
  IElementType VARIABLE = new IElementType("VARIABLE", PhpLanguage.INSTANCE);
  /**
   * Any name not in the keyword table, plus keyword-spelled names after "->" or "::", and "set" or
   * "enum" outside the places where they are keywords.
   */
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", PhpLanguage.INSTANCE);
  /**
   * A lone "$" with no name start after it, as the first "$" of "$$x".
   */
  IElementType DOLLAR = new IElementType("DOLLAR", PhpLanguage.INSTANCE);
  /**
   * A backslash, taken from the operator table as one character.
   */
  IElementType BACKSLASH = new IElementType("BACKSLASH", PhpLanguage.INSTANCE);
  /**
   * Double-quoted and backtick strings, quotes included, as a single token with no split for
   * interpolation.
   */
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", PhpLanguage.INSTANCE);
  /**
   * Single-quoted strings, quotes included; a backslash skips the next char, so an escaped quote
   * does not end the token.
   */
  IElementType STRING_LITERAL_SINGLE_QUOTE = new IElementType("STRING_LITERAL_SINGLE_QUOTE", PhpLanguage.INSTANCE);
  /**
   * Decimal digits with underscores, and anything after a 0x, 0b or 0o prefix.
   */
  IElementType INTEGER_LITERAL = new IElementType("INTEGER_LITERAL", PhpLanguage.INSTANCE);
  /**
   * A number with a fraction after '.', an exponent, or both.
   */
  IElementType FLOAT_LITERAL = new IElementType("FLOAT_LITERAL", PhpLanguage.INSTANCE);
  // A heredoc or nowdoc, from "<<<" to its closing label, is one token.
  IElementType HEREDOC_LITERAL = new IElementType("HEREDOC_LITERAL", PhpLanguage.INSTANCE);
  /**
   * Only the opening "#["; the matching "]" is an ordinary chRBRACKET.
   */
  IElementType ATTRIBUTE_START = new IElementType("ATTRIBUTE_START", PhpLanguage.INSTANCE);
  /**
   * "->"; a name lexed right after it, even past a comment, is always IDENTIFIER.
   */
  IElementType ARROW = new IElementType("ARROW", PhpLanguage.INSTANCE);
  /**
   * "::"; like ARROW, it makes the name after it an IDENTIFIER.
   */
  IElementType SCOPE_RESOLUTION = new IElementType("SCOPE_RESOLUTION", PhpLanguage.INSTANCE);
  /**
   * A "(" that does not open a cast such as "(int)"; casts are one token of their own.
   */
  IElementType chLPAREN = new IElementType("chLPAREN", PhpLanguage.INSTANCE);
  IElementType chRPAREN = new IElementType("chRPAREN", PhpLanguage.INSTANCE);
  IElementType chLBRACKET = new IElementType("chLBRACKET", PhpLanguage.INSTANCE);
  IElementType chRBRACKET = new IElementType("chRBRACKET", PhpLanguage.INSTANCE);
  /**
   * The indent processor treats children after a "{" as the body of a class, match, property hooks
   * or switch.
   */
  IElementType chLBRACE = new IElementType("chLBRACE", PhpLanguage.INSTANCE);
  IElementType chRBRACE = new IElementType("chRBRACE", PhpLanguage.INSTANCE);

  /**
   * Each keyword becomes lexable only through tsKEYWORDS, and its debug name must be "kw" plus the
   * lowercased word it matches; lexing ignores case, so "IF" also gives kwIF.
   */
  IElementType kwABSTRACT = new IElementType("kwABSTRACT", PhpLanguage.INSTANCE);
  IElementType kwARRAY = new IElementType("kwARRAY", PhpLanguage.INSTANCE);
  IElementType kwAS = new IElementType("kwAS", PhpLanguage.INSTANCE);
  IElementType kwBREAK = new IElementType("kwBREAK", PhpLanguage.INSTANCE);
  IElementType kwCASE = new IElementType("kwCASE", PhpLanguage.INSTANCE);
  IElementType kwCATCH = new IElementType("kwCATCH", PhpLanguage.INSTANCE);
  IElementType kwCLASS = new IElementType("kwCLASS", PhpLanguage.INSTANCE);
  IElementType kwCLONE = new IElementType("kwCLONE", PhpLanguage.INSTANCE);
  IElementType kwCONST = new IElementType("kwCONST", PhpLanguage.INSTANCE);
  IElementType kwCONTINUE = new IElementType("kwCONTINUE", PhpLanguage.INSTANCE);
  IElementType kwDECLARE = new IElementType("kwDECLARE", PhpLanguage.INSTANCE);
  IElementType kwDEFAULT = new IElementType("kwDEFAULT", PhpLanguage.INSTANCE);
  IElementType kwDO = new IElementType("kwDO", PhpLanguage.INSTANCE);
  IElementType kwECHO = new IElementType("kwECHO", PhpLanguage.INSTANCE);
  IElementType kwELSE = new IElementType("kwELSE", PhpLanguage.INSTANCE);
  IElementType kwELSEIF = new IElementType("kwELSEIF", PhpLanguage.INSTANCE);
  IElementType kwENDFOR = new IElementType("kwENDFOR", PhpLanguage.INSTANCE);
  IElementType kwENDFOREACH = new IElementType("kwENDFOREACH", PhpLanguage.INSTANCE);
  IElementType kwENDIF = new IElementType("kwENDIF", PhpLanguage.INSTANCE);
  IElementType kwENDSWITCH = new IElementType("kwENDSWITCH", PhpLanguage.INSTANCE);
  IElementType kwENDWHILE = new IElementType("kwENDWHILE", PhpLanguage.INSTANCE);
  /**
   * Produced only when white space and a name other than extends or implements follow "enum".
   */
  IElementType kwENUM = new IElementType("kwENUM", PhpLanguage.INSTANCE);
  IElementType kwEXTENDS = new IElementType("kwEXTENDS", PhpLanguage.INSTANCE);
  IElementType kwFINAL = new IElementType("kwFINAL", PhpLanguage.INSTANCE);
  IElementType kwFINALLY = new IElementType("kwFINALLY", PhpLanguage.INSTANCE);
  IElementType kwFN = new IElementType("kwFN", PhpLanguage.INSTANCE);
  IElementType kwFOR = new IElementType("kwFOR", PhpLanguage.INSTANCE);
  IElementType kwFOREACH = new IElementType("kwFOREACH", PhpLanguage.INSTANCE);
  IElementType kwFUNCTION = new IElementType("kwFUNCTION", PhpLanguage.INSTANCE);
  IElementType kwGLOBAL = new IElementType("kwGLOBAL", PhpLanguage.INSTANCE);
  IElementType kwIF = new IElementType("kwIF", PhpLanguage.INSTANCE);
  IElementType kwIMPLEMENTS = new IElementType("kwIMPLEMENTS", PhpLanguage.INSTANCE);
  IElementType kwINCLUDE = new IElementType("kwINCLUDE", PhpLanguage.INSTANCE);
  IElementType kwINCLUDE_ONCE = new IElementType("kwINCLUDE_ONCE", PhpLanguage.INSTANCE);
  IElementType kwINSTANCEOF = new IElementType("kwINSTANCEOF", PhpLanguage.INSTANCE);
  IElementType kwINSTEADOF = new IElementType("kwINSTEADOF", PhpLanguage.INSTANCE);
  IElementType kwINTERFACE = new IElementType("kwINTERFACE", PhpLanguage.INSTANCE);
  IElementType kwLIST = new IElementType("kwLIST", PhpLanguage.INSTANCE);
  IElementType kwMATCH = new IElementType("kwMATCH", PhpLanguage.INSTANCE);
  IElementType kwNAMESPACE = new IElementType("kwNAMESPACE", PhpLanguage.INSTANCE);
  IElementType kwNEW = new IElementType("kwNEW", PhpLanguage.INSTANCE);
  IElementType kwPRINT = new IElementType("kwPRINT", PhpLanguage.INSTANCE);
  IElementType kwPRIVATE = new IElementType("kwPRIVATE", PhpLanguage.INSTANCE);
  IElementType kwPROTECTED = new IElementType("kwPROTECTED", PhpLanguage.INSTANCE);
  IElementType kwPUBLIC = new IElementType("kwPUBLIC", PhpLanguage.INSTANCE);
  IElementType kwREADONLY = new IElementType("kwREADONLY", PhpLanguage.INSTANCE);
  IElementType kwREQUIRE = new IElementType("kwREQUIRE", PhpLanguage.INSTANCE);
  IElementType kwREQUIRE_ONCE = new IElementType("kwREQUIRE_ONCE", PhpLanguage.INSTANCE);
  IElementType kwRETURN = new IElementType("kwRETURN", PhpLanguage.INSTANCE);
  /**
   * Produced only when "set" stands directly after "(" and right before ")".
   */
  IElementType kwSET = new IElementType("kwSET", PhpLanguage.INSTANCE);
  IElementType kwSTATIC = new IElementType("kwSTATIC", PhpLanguage.INSTANCE);
  IElementType kwSWITCH = new IElementType("kwSWITCH", PhpLanguage.INSTANCE);
  IElementType kwTHROW = new IElementType("kwTHROW", PhpLanguage.INSTANCE);
  IElementType kwTRAIT = new IElementType("kwTRAIT", PhpLanguage.INSTANCE);
  IElementType kwTRY = new IElementType("kwTRY", PhpLanguage.INSTANCE);
  IElementType kwUSE = new IElementType("kwUSE", PhpLanguage.INSTANCE);
  IElementType kwVAR = new IElementType("kwVAR", PhpLanguage.INSTANCE);
  IElementType kwWHILE = new IElementType("kwWHILE", PhpLanguage.INSTANCE);
  IElementType kwYIELD = new IElementType("kwYIELD", PhpLanguage.INSTANCE);

  /**
   * Also covers the by-reference forms "=&" and "= &", as one token.
   */
  IElementType opASGN = new IElementType("opASGN", PhpLanguage.INSTANCE);
  IElementType opPLUS_ASGN = new IElementType("opPLUS_ASGN", PhpLanguage.INSTANCE);
  IElementType opMINUS_ASGN = new IElementType("opMINUS_ASGN", PhpLanguage.INSTANCE);
  IElementType opMUL_ASGN = new IElementType("opMUL_ASGN", PhpLanguage.INSTANCE);
  IElementType opDIV_ASGN = new IElementType("opDIV_ASGN", PhpLanguage.INSTANCE);
  IElementType opREM_ASGN = new IElementType("opREM_ASGN", PhpLanguage.INSTANCE);
  IElementType opPOW_ASGN = new IElementType("opPOW_ASGN", PhpLanguage.INSTANCE);
  IElementType opCONCAT_ASGN = new IElementType("opCONCAT_ASGN", PhpLanguage.INSTANCE);
  IElementType opBIT_AND_ASGN = new IElementType("opBIT_AND_ASGN", PhpLanguage.INSTANCE);
  IElementType opBIT_OR_ASGN = new IElementType("opBIT_OR_ASGN", PhpLanguage.INSTANCE);
  IElementType opBIT_XOR_ASGN = new IElementType("opBIT_XOR_ASGN", PhpLanguage.INSTANCE);
  IElementType opSHIFT_LEFT_ASGN = new IElementType("opSHIFT_LEFT_ASGN", PhpLanguage.INSTANCE);
  IElementType opSHIFT_RIGHT_ASGN = new IElementType("opSHIFT_RIGHT_ASGN", PhpLanguage.INSTANCE);
  /**
   * "??=", the longest assignment operator, at the three-character limit of the operator loop.
   */
  IElementType opCOALESCE_ASGN = new IElementType("opCOALESCE_ASGN", PhpLanguage.INSTANCE);
  IElementType opEQUAL = new IElementType("opEQUAL", PhpLanguage.INSTANCE);
  /**
   * Both "!=" and "<>" map to this one type.
   */
  IElementType opNOT_EQUAL = new IElementType("opNOT_EQUAL", PhpLanguage.INSTANCE);
  IElementType opIDENTICAL = new IElementType("opIDENTICAL", PhpLanguage.INSTANCE);
  IElementType opNOT_IDENTICAL = new IElementType("opNOT_IDENTICAL", PhpLanguage.INSTANCE);
  IElementType opLESS = new IElementType("opLESS", PhpLanguage.INSTANCE);
  IElementType opGREATER = new IElementType("opGREATER", PhpLanguage.INSTANCE);
  IElementType opLESS_OR_EQUAL = new IElementType("opLESS_OR_EQUAL", PhpLanguage.INSTANCE);
  IElementType opGREATER_OR_EQUAL = new IElementType("opGREATER_OR_EQUAL", PhpLanguage.INSTANCE);
  IElementType opSPACESHIP = new IElementType("opSPACESHIP", PhpLanguage.INSTANCE);
  IElementType opAND = new IElementType("opAND", PhpLanguage.INSTANCE);
  IElementType opOR = new IElementType("opOR", PhpLanguage.INSTANCE);
  /**
   * The word operators and, or, xor come from the keyword table, so they are matched without
   * regard to case, as with "AND".
   */
  IElementType opLIT_AND = new IElementType("opLIT_AND", PhpLanguage.INSTANCE);
  IElementType opLIT_OR = new IElementType("opLIT_OR", PhpLanguage.INSTANCE);
  IElementType opLIT_XOR = new IElementType("opLIT_XOR", PhpLanguage.INSTANCE);
  IElementType opNOT = new IElementType("opNOT", PhpLanguage.INSTANCE);
  IElementType opBIT_AND = new IElementType("opBIT_AND", PhpLanguage.INSTANCE);
  IElementType opBIT_OR = new IElementType("opBIT_OR", PhpLanguage.INSTANCE);
  IElementType opBIT_XOR = new IElementType("opBIT_XOR", PhpLanguage.INSTANCE);
  IElementType opBIT_NOT = new IElementType("opBIT_NOT", PhpLanguage.INSTANCE);
  IElementType opSHIFT_LEFT = new IElementType("opSHIFT_LEFT", PhpLanguage.INSTANCE);
  IElementType opSHIFT_RIGHT = new IElementType("opSHIFT_RIGHT", PhpLanguage.INSTANCE);
  IElementType opPLUS = new IElementType("opPLUS", PhpLanguage.INSTANCE);
  IElementType opMINUS = new IElementType("opMINUS", PhpLanguage.INSTANCE);
  IElementType opMUL = new IElementType("opMUL", PhpLanguage.INSTANCE);
  IElementType opDIV = new IElementType("opDIV", PhpLanguage.INSTANCE);
  IElementType opREM = new IElementType("opREM", PhpLanguage.INSTANCE);
  IElementType opPOW = new IElementType("opPOW", PhpLanguage.INSTANCE);
  IElementType opINCREMENT = new IElementType("opINCREMENT", PhpLanguage.INSTANCE);
  IElementType opDECREMENT = new IElementType("opDECREMENT", PhpLanguage.INSTANCE);
  IElementType opCONCAT = new IElementType("opCONCAT", PhpLanguage.INSTANCE);
  IElementType opCOALESCE = new IElementType("opCOALESCE", PhpLanguage.INSTANCE);
  IElementType opQUEST = new IElementType("opQUEST", PhpLanguage.INSTANCE);
  IElementType opCOLON = new IElementType("opCOLON", PhpLanguage.INSTANCE);
  IElementType opSEMICOLON = new IElementType("opSEMICOLON", PhpLanguage.INSTANCE);
  IElementType opCOMMA = new IElementType("opCOMMA", PhpLanguage.INSTANCE);
  /**
   * "=>", between an array key and its value.
   */
  IElementType opHASH_ARRAY = new IElementType("opHASH_ARRAY", PhpLanguage.INSTANCE);
  /**
   * "...", matched before "." by the longest-match rule.
   */
  IElementType opVARIADIC = new IElementType("opVARIADIC", PhpLanguage.INSTANCE);
  /**
   * "@" before an expression.
   */
  IElementType opSILENCE = new IElementType("opSILENCE", PhpLanguage.INSTANCE);
  /**
   * "|>", matched before "|" by the longest-match rule.
   */
  IElementType opPIPE = new IElementType("opPIPE", PhpLanguage.INSTANCE);
  /**
   * Each cast token spans the parentheses, any spaces or tabs inside them, and the type word;
   * aliases such as "integer" share a type.
   */
  IElementType opINTEGER_CAST = new IElementType("opINTEGER_CAST", PhpLanguage.INSTANCE);
  IElementType opFLOAT_CAST = new IElementType("opFLOAT_CAST", PhpLanguage.INSTANCE);
  IElementType opSTRING_CAST = new IElementType("opSTRING_CAST", PhpLanguage.INSTANCE);
  IElementType opBOOLEAN_CAST = new IElementType("opBOOLEAN_CAST", PhpLanguage.INSTANCE);
  IElementType opARRAY_CAST = new IElementType("opARRAY_CAST", PhpLanguage.INSTANCE);
  IElementType opOBJECT_CAST = new IElementType("opOBJECT_CAST", PhpLanguage.INSTANCE);
  IElementType opUNSET_CAST = new IElementType("opUNSET_CAST", PhpLanguage.INSTANCE);

  /**
   * The lexer builds its word-to-keyword table from this set, so a keyword missing here is never
   * produced from source text, except kwSET and kwENUM, which are handled in context.
   */
  TokenSet tsKEYWORDS = TokenSet.create(kwABSTRACT, kwARRAY, kwAS, kwBREAK, kwCASE, kwCATCH, kwCLASS, kwCLONE, kwCONST,
    kwCONTINUE, kwDECLARE, kwDEFAULT, kwDO, kwECHO, kwELSE, kwELSEIF, kwENDFOR, kwENDFOREACH, kwENDIF,
    kwENDSWITCH, kwENDWHILE, kwENUM, kwEXTENDS, kwFINAL, kwFINALLY, kwFN, kwFOR, kwFOREACH, kwFUNCTION,
    kwGLOBAL, kwIF, kwIMPLEMENTS, kwINCLUDE, kwINCLUDE_ONCE, kwINSTANCEOF, kwINSTEADOF,
    kwINTERFACE, kwLIST, kwMATCH, kwNAMESPACE, kwNEW, kwPRINT, kwPRIVATE, kwPROTECTED, kwPUBLIC,
    kwREADONLY, kwREQUIRE, kwREQUIRE_ONCE, kwRETURN, kwSET, kwSTATIC, kwSWITCH, kwTHROW,
    kwTRAIT, kwTRY, kwUSE, kwVAR, kwWHILE, kwYIELD);
  /**
   * The indent processor never indents these, so endif and the like line up with their opening
   * statement.
   */
  TokenSet ALT_SYNTAX_END_KEYWORDS = TokenSet.create(kwENDIF, kwENDWHILE, kwENDFOR, kwENDFOREACH, kwENDSWITCH);
  /**
   * All seven cast token types, one for each cast family, with aliases already merged by the
   * lexer.
   */
  TokenSet CAST_OPERATORS = TokenSet.create(opINTEGER_CAST, opFLOAT_CAST, opSTRING_CAST, opBOOLEAN_CAST, opARRAY_CAST,
    opOBJECT_CAST, opUNSET_CAST);
  /**
   * The plain assignment and every compound assignment type, including "??=".
   */
  TokenSet tsASGN_OPS = TokenSet.create(opASGN, opPLUS_ASGN, opMINUS_ASGN, opMUL_ASGN, opDIV_ASGN, opREM_ASGN, opPOW_ASGN,
    opCONCAT_ASGN, opBIT_AND_ASGN, opBIT_OR_ASGN, opBIT_XOR_ASGN, opSHIFT_LEFT_ASGN, opSHIFT_RIGHT_ASGN, opCOALESCE_ASGN);
  TokenSet tsCOMMENTS = TokenSet.create(LINE_COMMENT, C_STYLE_COMMENT, PhpDocStubElementTypes.DOC_COMMENT);
}
