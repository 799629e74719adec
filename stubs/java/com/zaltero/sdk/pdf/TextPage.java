package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;

import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

/** Stand-in for the PDF SDK's text page: Apache PDFBox extracts the page's text. */
public class TextPage {
    private final String text;

    public TextPage(PDFPage page, int flags) {
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(page.getIndex() + 1);
            stripper.setEndPage(page.getIndex() + 1);
            text = stripper.getText(page.getDocument()).trim();
        } catch (IOException e) {
            throw new PDFException(PDFDoc.e_ErrFormat);
        }
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    public int getCharCount() {
        return text.length();
    }

    public String getChars(int start, int count) {
        return text.substring(start, start + count);
    }
}
