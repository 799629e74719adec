package com.allalin.pdflibrary.models.listeners

import com.zaltero.sdk.pdf.PDFDoc

/** The PDF viewer's document events. */
interface DocEventListener {
    /**
     * TWXPdfViewCtrl calls this only after a successful open, with errCode 0.
     */
    fun onDocOpened(pdfDocument: PDFDoc?, errCode: Int)
}
