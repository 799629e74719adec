package com.zaltero.sdk.pdf;

import com.zaltero.sdk.common.PauseCallback;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.Matrix2D;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.io.IOException;

/** Stand-in for the PDF SDK's page, over an Apache PDFBox page. */
public class PDFPage {
    private final PDFDoc doc;
    private final PDPage page;
    private final int index;
    private boolean parsed;

    PDFPage(PDFDoc doc, PDPage page, int index) {
        this.doc = doc;
        this.page = page;
        this.index = index;
    }

    public PDDocument getDocument() {
        return doc.getDocument();
    }

    public int getIndex() {
        return index;
    }

    private boolean turned() {
        return page.getRotation() % 180 != 0;
    }

    public float getWidth() {
        return turned() ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }

    public float getHeight() {
        return turned() ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    public boolean isEmpty() {
        return page == null;
    }

    public boolean isParsed() {
        return parsed;
    }

    /** PDFBox reads a page's content when it is used, so parsing only marks the page. */
    public Progressive startParse(int flags, PauseCallback pause, boolean isReparse) {
        parsed = true;
        return new Progressive(Progressive.e_Finished);
    }

    /** Maps the page onto the device rectangle (left, top, width, height); rotate is not used. */
    public Matrix2D getDisplayMatrix(int left, int top, int width, int height, int rotate) {
        return new Matrix2D(width / getWidth(), 0, 0, -height / getHeight(), left, top + height);
    }

    /** The address of the link at (x, y) in page space, or null. */
    public String getLinkAtPoint(float x, float y) {
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                PDRectangle rect = annotation.getRectangle();
                if (annotation instanceof PDAnnotationLink && rect != null && rect.contains(x, y)
                        && ((PDAnnotationLink) annotation).getAction() instanceof PDActionURI) {
                    return ((PDActionURI) ((PDAnnotationLink) annotation).getAction()).getURI();
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
