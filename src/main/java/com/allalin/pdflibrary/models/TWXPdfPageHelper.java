/*
 * Stateless helpers that classify a page's shape, extract a page's text, and load a page, parsing
 * it to completion first when needed. Text extraction goes through that loader.
 */
package com.allalin.pdflibrary.models;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.TextPage;

public final class TWXPdfPageHelper {
    public static final TWXPdfPageHelper INSTANCE = new TWXPdfPageHelper();

    public enum TWXORIENTATION {
        PORTRAIT,
        LANDSCAPE,
        SQUARE
    }

    private TWXPdfPageHelper() {
    }

    /**
     * Equal sides give SQUARE, and so does a failure to read the size.
     */
    public final TWXORIENTATION getPageOrientation(PDFPage page) {
        try {
            if (page.getWidth() > page.getHeight()) {
                return TWXORIENTATION.LANDSCAPE;
            }
            return page.getHeight() > page.getWidth() ? TWXORIENTATION.PORTRAIT : TWXORIENTATION.SQUARE;
        } catch (PDFException e) {
            e.printStackTrace();
            return TWXORIENTATION.SQUARE;
        }
    }

    /**
     * Returns null when the page cannot be loaded, has no content, or gives an empty text page;
     * otherwise returns all characters from 0 up to the character count.
     */
    public final String getTextFromPdfPage(PDFDoc pdfDoc, int pageIndex) {
        PDFPage loadPage = loadPage(pdfDoc, pageIndex, 0);
        if (loadPage == null || loadPage.isEmpty()) {
            return null;
        }
        TextPage textPage = new TextPage(loadPage, 0);
        if (textPage.isEmpty()) {
            return null;
        }
        int charCount = textPage.getCharCount();
        return textPage.getChars(0, charCount);
    }

    /**
     * A final parse state of 0 returns null. Any exception returns whatever page was fetched: null
     * if getPage itself failed, otherwise the page, parsed or not.
     */
    public final PDFPage loadPage(PDFDoc doc, int pageIndex, int parseFlags) {
        PDFPage page = null;
        try {
            page = doc.getPage(pageIndex);
            if (!page.isParsed()) {
                Progressive progressive = page.startParse(parseFlags, null, false);
                // Keep resuming while parsing reports it is still in progress
                int state = 1;
                while (state == 1) {
                    state = progressive.resume();
                }
                if (state == 0) {
                    return null;
                }
            }
            return page;
        } catch (Exception e) {
            return page;
        }
    }
}
