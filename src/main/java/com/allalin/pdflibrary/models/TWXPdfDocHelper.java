/*
 * Stateless singleton helpers for a loaded PDF document, reached through INSTANCE. One chooses
 * single-page or two-up display from the catalog or from page shapes; the other finds a title from
 * the info dictionary or the file name.
 */
package com.allalin.pdflibrary.models;

import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.objects.PDFDictionary;
import com.zaltero.sdk.pdf.objects.PDFObject;

import java.io.File;

public final class TWXPdfDocHelper {
    public static final TWXPdfDocHelper INSTANCE = new TWXPdfDocHelper();
    private static final int VIEWMODE_SINGLE_PAGE = 2;
    public static final int VIEWMODE_TWO_UP = 1;

    private TWXPdfDocHelper() {
    }

    /**
     * A PageLayout naming a two-page layout gives 1 (two-up), and any other PageLayout value gives
     * 2. Without PageLayout, an even page count of at least two gives two-up only if the last page
     * and pages 0 to count - 3 are portrait; with 4 pages, index 3 is checked, then 0 and 1.
     */
    public final int getOptimalViewMode(PDFDoc doc) {
        int pageCount = doc.getPageCount();
        PDFDictionary catalog = doc.getCatalog();
        PDFObject element = catalog != null ? catalog.getElement("PageLayout") : null;
        if (element != null) {
            String string = element.getString();
            if (string.contains("TwoPage")) {
                return 1;
            }
        } else if (pageCount >= 2 && pageCount % 2 == 0) {
            PDFPage page = doc.getPage(doc.getPageCount() - 1);
            TWXPdfPageHelper twxPdfPageHelper = TWXPdfPageHelper.INSTANCE;
            if (twxPdfPageHelper.getPageOrientation(page) == TWXPdfPageHelper.TWXORIENTATION.PORTRAIT) {
                int pagesToCheck = doc.getPageCount() - 2;
                for (int pageIndex = 0; pageIndex < pagesToCheck; pageIndex++) {
                    PDFPage page2 = doc.getPage(pageIndex);
                    TWXPdfPageHelper twxPdfPageHelper2 = TWXPdfPageHelper.INSTANCE;
                    if (twxPdfPageHelper2.getPageOrientation(page2) != TWXPdfPageHelper.TWXORIENTATION.PORTRAIT) {
                        return 2;
                    }
                }
                return 1;
            }
        }
        return 2;
    }

    /**
     * Prefers the info dictionary's Title. Otherwise it removes every ".pdf" from the file name,
     * so "/docs/report.pdf" gives "report" while "Report.PDF" is unchanged.
     */
    public final String getTitle(PDFDoc doc, String path) {
        if (doc.getInfo() != null) {
            PDFObject element = doc.getInfo().getElement("Title");
            if (element != null) {
                String string = element.getString();
                return string;
            }
        }
        String name = new File(path).getName();
        return name.replace(".pdf", "");
    }
}
