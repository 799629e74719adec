/*
 * Opens the PDF at a path with no password, drives the SDK's stepwise load to its end and keeps
 * the document for getDoc.
 */
package com.allalin.pdflibrary.models;

import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.pdf.PDFDoc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** A PDF file opened without a password, to learn whether it needs one (doc.getPasswordType()). */
public class TWXPdfContainer {
    private final PDFDoc doc;

    public TWXPdfContainer(String path) throws IOException {
        // Throws FileNotFoundException for a missing path or a directory, before the SDK is
        // called.
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        doc = new PDFDoc(path);
        Progressive loading = doc.startLoad(null, true, null);
        int state = Progressive.e_ToBeContinued;
        // The end state is not checked, so a document that stops loading for a password is still
        // kept.
        while (state == Progressive.e_ToBeContinued) {
            state = loading.resume();
        }
    }

    public PDFDoc getDoc() {
        return doc;
    }
}
