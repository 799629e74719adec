package com.zaltero.sdk.pdf;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

import java.io.IOException;

/** Stand-in for the PDF SDK's bookmark, over an Apache PDFBox outline node. */
public class Bookmark {
    private final PDFDoc doc;
    private final PDOutlineNode node;

    Bookmark(PDFDoc doc, PDOutlineNode node) {
        this.doc = doc;
        this.node = node;
    }

    public Bookmark getFirstChild() {
        return node.getFirstChild() == null ? null : new Bookmark(doc, node.getFirstChild());
    }

    public Bookmark getNextSibling() {
        return node instanceof PDDocumentOutline || ((PDOutlineItem) node).getNextSibling() == null ? null
                : new Bookmark(doc, ((PDOutlineItem) node).getNextSibling());
    }

    public String getTitle() {
        return node instanceof PDOutlineItem ? ((PDOutlineItem) node).getTitle() : "";
    }

    /** The page the bookmark goes to, or -1. */
    public int getPageIndex() {
        try {
            PDPage page = node instanceof PDOutlineItem ? ((PDOutlineItem) node).findDestinationPage(doc.getDocument()) : null;
            return page == null ? -1 : doc.getDocument().getPages().indexOf(page);
        } catch (IOException e) {
            return -1;
        }
    }
}
