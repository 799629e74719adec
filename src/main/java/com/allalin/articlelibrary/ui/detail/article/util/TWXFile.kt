package com.allalin.articlelibrary.ui.detail.article.util

import java.io.File

/**
 * Addresses of an article's own files for a web view or the PDF viewer.
 */
object TWXFile {
    /**
     * A relative or "webresource://" url becomes a "file://" url of the file under base (the
     * article's XML file, whose folder is used, or an item's folder); a url with any other scheme
     * (http, https, file, mailto, tp-...) is returned as it is.
     */
    fun getWebviewUrl(url: String, base: File): String {
        val path = url.removePrefix("webresource://")
        if (path == url && Regex("^[A-Za-z][A-Za-z0-9+.-]*:").containsMatchIn(url)) {
            return url
        }
        return "file://" + File(TWXFileLocator.folderOf(base), path).absolutePath
    }
}
