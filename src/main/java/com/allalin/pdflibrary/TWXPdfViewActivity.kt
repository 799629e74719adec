/*
 * Hosts the PDF reader. onCreate reads TWXPdfReaderOptions from the intent, may swap options.page
 * for the page stored under the document's path, styles the toolbar and builds the page-overview
 * grid. It then adds a TWXViewFragment, or finds the one restored after recreation. The menu and
 * the fragment's and overview's listener callbacks steer the fragment, mostly through goToPage.
 * Search scans each page's text on the IO dispatcher and hands the hits back to the fragment on
 * the main thread.
 */
package com.allalin.pdflibrary

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.handler.TWXPdfPagesHandler
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfPageHelper
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.zaltero.sdk.PDFException
import com.zaltero.sdk.pdf.PDFDoc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The PDF reader's screen: TWXViewFragment under a toolbar with the title, search, table of
 * contents, page overview, read-aloud and share. TWXNavigator starts it with the options in
 * EXTRA_PDF_OPTIONS; with savePdfReadPosition it opens at the page last read.
 */
class TWXPdfViewActivity : AppCompatActivity(), TWXViewFragment.ViewFragmentListener, TWXPageViewAdapter.TWXPageViewListener {

    companion object {
        const val EXTRA_PDF_OPTIONS = "com.allalin.EXTRA_PDF_OPTIONS"
        /**
         * Characters of context kept on each side of a search hit.
         */
        private const val SNIPPET = 30
    }

    private lateinit var options: TWXPdfReaderOptions
    private lateinit var fragment: TWXViewFragment
    private lateinit var toolbar: Toolbar
    private lateinit var overview: RecyclerView
    private var searchItem: MenuItem? = null
    private var speechItem: MenuItem? = null
    /**
     * Chooses what the read-aloud item does next; pauseSpeechConfig clears it again.
     */
    private var isSpeaking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)
        // The intent must carry the options; without them this throws.
        options = intent.getParcelableExtra(EXTRA_PDF_OPTIONS)!!
        val savePosition = intent.getBooleanExtra("savePdfReadPosition", false)
        if (savePosition && options.path != null) {
            // options.page is the fallback when no page has been stored for this path.
            options.page = TWXPdfPagesHandler.getPageStatus(options.path, this, options.page)
        }

        toolbar = findViewById(R.id.pdf_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setBackgroundColor(options.toolbarColor)
        toolbar.navigationIcon?.setTint(options.toolbarIconTintColor)
        toolbar.overflowIcon?.setTint(options.toolbarIconTintColor)
        findViewById<TextView>(R.id.pdf_title).apply {
            text = options.title
            setTextColor(options.toolbarTextColor)
            // titleSize scales the layout's own pixel size: 48 px with a titleSize of 1.25 gives
            // 60 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * options.titleSize)
            options.titleTypefacePath?.let { typeface = Typeface.createFromFile(it) }
        }
        findViewById<View>(R.id.pdf_fragment).setBackgroundColor(options.backgroundColor)

        overview = findViewById(R.id.pdf_overview)
        // Two columns for a two-up document, otherwise three.
        overview.layoutManager = GridLayoutManager(this, if (options.isTwoUp) 2 else 3)
        // A third of the screen width in pixels, so 1080 px gives 360.
        overview.adapter = TWXPageViewAdapter(this, options, resources.displayMetrics.widthPixels / 3)

        // After recreation the fragment manager has already restored the fragment, and adding
        // another would stack a second one on top.
        if (savedInstanceState == null) {
            fragment = TWXViewFragment.newInstance(options, intent.getBooleanExtra("secureWhenInBackground", false), savePosition)
            // commitNow attaches the fragment before onCreate returns, so menu actions can use it
            // at once.
            supportFragmentManager.beginTransaction().add(R.id.pdf_fragment, fragment).commitNow()
        } else {
            fragment = supportFragmentManager.findFragmentById(R.id.pdf_fragment) as TWXViewFragment
        }
    }

    override fun onPause() {
        super.onPause()
        options.handler?.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        options.handler?.onResume(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdf_view, menu)
        menu.findItem(R.id.action_share).isVisible = options.isToolbarShareButtonVisible
        speechItem = menu.findItem(R.id.action_speech)
        // The menu must have action_search with a SearchView as its action view, or the cast below
        // fails.
        searchItem = menu.findItem(R.id.action_search)
        (searchItem!!.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                search(query)
                return true
            }

            // Typing alone does nothing; only a submitted query searches.
            override fun onQueryTextChange(newText: String) = false
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_toc -> fragment.setVisibilityToc(!fragment.isTocVisible())
            R.id.action_overview -> {
                // Rebinding first lets the grid pick up page changes made since it was last shown.
                overview.adapter!!.notifyDataSetChanged()
                overview.visibility = if (overview.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            R.id.action_speech -> if (isSpeaking) {
                fragment.stopTextPageToSpeech()
                pauseSpeechConfig()
            } else {
                isSpeaking = true
                item.setTitle(R.string.pdf_stop_reading)
                fragment.playPdfTextToSpeech(this)
            }
            R.id.action_share -> options.handler?.onShare(this)
            else -> return super.onOptionsItemSelected(item)
        }
        // Each item handled above is reported as consumed.
        return true
    }

    /** Searches the document's text off the main thread; the panel shows a spinner until the hits come. */
    fun search(query: String) {
        // Without a loaded document nothing is searched.
        val doc = options.doc ?: return
        fragment.onSearchUpdated(null)
        // lifecycleScope runs on the main thread and is cancelled with the activity, so results
        // come back on the UI thread and only while the activity exists.
        lifecycleScope.launch {
            fragment.onSearchUpdated(withContext(Dispatchers.IO) { searchText(doc, query) })
        }
    }

    private fun searchText(doc: PDFDoc, query: String): List<TWXPdfSearchItem> {
        val hits = ArrayList<TWXPdfSearchItem>()
        try {
            // Pages are 0-based, and a page that yields no text is skipped.
            for (page in 0 until doc.pageCount) {
                val text = TWXPdfPageHelper.INSTANCE.getTextFromPdfPage(doc, page) ?: continue
                var at = text.indexOf(query, ignoreCase = true)
                while (at >= 0) {
                    // With text of 100 characters, a hit at 10 and a 5-character query, the
                    // snippet is text[0, 45).
                    val snippet = text.substring(maxOf(0, at - SNIPPET), minOf(text.length, at + query.length + SNIPPET))
                    hits.add(TWXPdfSearchItem(page, snippet.replace('\n', ' ')))
                    // Searching resumes after the hit, so matches that overlap are not counted:
                    // "aa" in "aaa" gives one hit.
                    at = text.indexOf(query, at + query.length, ignoreCase = true)
                }
            }
        } catch (e: PDFException) {
            e.printStackTrace()
        }
        return hits
    }

    /** A collection opened from a link of the document: the caller goes there. */
    fun goToCollection(collectionId: String) {
        setResult(RESULT_OK, Intent().putExtra(TWXViewFragment.MESSAGE_COLLECTION_ID, collectionId))
        finish()
    }

    /** Read-aloud stopped (the document's end, or a language the device cannot speak). */
    fun pauseSpeechConfig() {
        isSpeaking = false
        speechItem?.setTitle(R.string.pdf_read_aloud)
    }

    override fun onDocumentClicked() {
        toolbar.visibility = if (toolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** Kept in the options, which the fragment saves from and the page overview highlights. */
    override fun onPageChanged(page: Int) {
        options.page = page
    }

    override fun onOpenTocView() {}

    override fun onCloseTocView() {}

    override fun onOpenSearchView() {}

    override fun onCloseSearchView() {
        searchItem?.collapseActionView()
    }

    override fun onTocItemClicked(page: Int) {
        fragment.setVisibilityToc(false)
        fragment.goToPage(page)
    }

    override fun onSearchItemClicked(item: TWXPdfSearchItem) {
        // The search panel closes before the jump.
        fragment.closeSearch(true)
        fragment.goToPage(item.page)
    }

    override fun onPagePressed(page: Int) {
        // The grid is hidden before the jump.
        overview.visibility = View.GONE
        fragment.goToPage(page)
    }

    override fun onPDFError(pDFException: PDFException) {
        Log.e("TWXPdfViewActivity", "The document's pages cannot be read", pDFException)
    }
}
