/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.allalin.pdflibrary.handler;

public abstract class PdfHandlerBase {
}
