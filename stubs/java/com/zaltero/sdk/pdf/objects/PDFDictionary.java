package com.zaltero.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;

/** Stand-in for the PDF SDK's PDF dictionary, over an Apache PDFBox dictionary. */
public class PDFDictionary extends PDFObject {
    private final COSDictionary dictionary;

    public PDFDictionary(COSDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }

    /** null when the key is absent */
    public PDFObject getElement(String key) {
        COSBase value = dictionary.getDictionaryObject(key);
        return value == null ? null : new PDFObject(value);
    }
}
