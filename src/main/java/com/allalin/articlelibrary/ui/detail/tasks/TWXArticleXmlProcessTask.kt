package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandler
import com.allalin.pageslibrary.models.TWXArticle
import java.io.File
import javax.xml.parsers.SAXParserFactory

/**
 * Parses an InDesign article's publication.xml (in the item's folder) off the main thread with
 * TWXPublicationXmlHandler; loadArticleAndPublication then hands the first article to the
 * listener, or the error.
 */
class TWXArticleXmlProcessTask(
    private val activity: Activity?,
    private val listener: TWXArticleXmlProcessTaskListener,
    private val item: TWXContentItem
) {
    private var article: TWXArticle? = null
    private var publication: TWXPublication? = null
    private var file: File? = null
    private var error: Exception? = null

    /** Returns false when there is no activity to find the item's folder with. */
    fun call(): Boolean {
        // Without an activity nothing runs and no listener method is called later, so the caller
        // has to check the result.
        val context = activity ?: return false
        try {
            val xmlFile = File(item.localFolder(context), "publication.xml")
            // The handler matches local names, so the parser has to be namespace aware.
            val factory = SAXParserFactory.newInstance()
            factory.isNamespaceAware = true
            // The handler gets the listener as well as the two size strings.
            val handler = TWXPublicationXmlHandler(arrayOf("1024", "768"), listener)
            factory.newSAXParser().parse(xmlFile, handler)
            // Only the first article is kept; with none in the file, article stays null and is
            // still reported as loaded.
            article = handler.getArticle().firstOrNull()
            publication = handler.publicationSettings
            file = xmlFile
        } catch (e: Exception) {
            // Any failure, such as a missing file or malformed XML, is kept for
            // loadArticleAndPublication instead of thrown, and call still returns true.
            error = e
        }
        return true
    }

    /**
     * Meant to run after call; exactly one listener method is called.
     */
    fun loadArticleAndPublication() {
        if (error != null) {
            listener.onArticleAndPublicationError(error)
        } else {
            listener.onArticleAndPublicationLoaded(article, publication, file)
        }
    }

    interface TWXArticleXmlProcessTaskListener {
        fun setDimensions(width: Int, height: Int)
        fun onArticleAndPublicationLoaded(article: TWXArticle?, publication: TWXPublication?, file: File?)
        fun onArticleAndPublicationError(error: Exception?)
    }
}
