package com.zaltero.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;

/** Stand-in for the PDF SDK's PDF object, over an Apache PDFBox object. */
public class PDFObject {
    private final COSBase object;

    public PDFObject(COSBase object) {
        this.object = object;
    }

    public String getString() {
        if (object instanceof COSString) {
            return ((COSString) object).getString();
        }
        return object instanceof COSName ? ((COSName) object).getName() : "";
    }

    public int getInteger() {
        return object instanceof COSNumber ? ((COSNumber) object).intValue() : 0;
    }
}
