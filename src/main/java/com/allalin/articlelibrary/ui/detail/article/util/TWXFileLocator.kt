package com.allalin.articlelibrary.ui.detail.article.util

import java.io.File

/**
 * Where an article's assets and the PDFs it links to are on disk: the assets next to the
 * article's XML file, a downloaded PDF in the item's folder under its file name.
 */
object TWXFileLocator {
    /** The asset named by url (relative, or "webresource://..."), in the folder of articleFile. */
    fun getPathForUrl(url: String?, articleFile: File): File? {
        // A null url gives no file.
        if (url == null) {
            return null
        }
        return File(folderOf(articleFile), url.removePrefix("webresource://"))
    }

    /** The place of a PDF downloaded from the web, in the item's folder. */
    fun getDownloadPathForPDF(fileName: String, folder: File): File? {
        return File(folder, fileName)
    }

    /** A folder stands for itself, a file for the folder it is in. */
    fun folderOf(base: File): File = if (base.isDirectory || base.parentFile == null) base else base.parentFile!!
}
