/*
 * A search screen: a search view stacked above a collection view, fed by one query at a time. The
 * styles load first, and then the query from the intent is shown and searched. Every text change
 * runs search, which stores the query and runs a database task. That task gets ranked ids from the
 * local search database or from a synchronous platform call, then loads the rows in that rank
 * order. A result is shown only if its query is still the current one, and reloads rerun the
 * stored query.
 */
package com.allalin.articlelibrary.ui.activities.collection.search

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.base.TWXSearchView
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter

/**
 * Search: the typed query is looked up in the project's downloaded search database, or through the
 * platform's search when there is none, and the matching items are shown in the search styles.
 * An empty query or no hits shows the empty view.
 */
class TWXSearchActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXSearchView.OnTextChangedListener {

    private lateinit var searchView: TWXSearchView
    private lateinit var collectionView: TWXCollectionView
    private var cellStyle: TWXIStyle? = null
    /**
     * The latest query; onResult compares against it, and reloads rerun it.
     */
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (project == null) {
            onBackDispatched()
            return
        }
        searchView = TWXSearchView(this)
        // No reload callback is given here.
        collectionView = TWXCollectionView("search", this, launcher, R.string.search_empty_title, R.string.search_empty_text, R.string.reload_button)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(searchView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // A zero height with weight 1 makes the list fill the space below the search view.
        layout.addView(collectionView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
        configureWithProject(project, true, getString(R.string.search_title))
        searchView.onTextChangedListener = this

        // The search styles of the project; then the query the screen was opened with is searched.
        loadStyles(project!!.searchCollectionStyleId, project!!.searchCellStyleId) {
            cellStyle = it
            onStyleLoaded()
        }
    }

    override fun onStyleLoaded() {
        val foreground = TWXColorKit.parseColor(style?.textColor, -0x1000000)
        searchView.setForegroundColor(foreground)
        collectionView.setBackgroundColor(TWXColorKit.parseColor(style?.backgroundColor, -1))
        collectionView.setUpEmptyView(project, style)
        // A missing extra searches "", which shows the empty view.
        val startQuery = intent.getStringExtra("searchQuery") ?: ""
        searchView.setEditText(startQuery)
        search(startQuery)
    }

    override fun onTextChanged(searchView: TWXSearchView, query: CharSequence) {
        search(query.toString())
    }

    private fun search(query: String) {
        // Stored before the project check, so the latest text is kept even when no search runs.
        this.query = query
        val project = project ?: return
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<List<TWXContentItemWithRelation>> {
            override fun executeQuery(database: TWXDatabase): List<TWXContentItemWithRelation> {
                // Trimmed here only: "  " finds nothing, while the stored query keeps the spaces.
                val ids = searchIds(project, query.trim())
                if (ids.isEmpty()) return emptyList()
                // Rows come back in the ranked order of ids.
                return database.searchDao().getItemss(ids).sortedBy { ids.indexOf(it.item?.id) }
            }

            override fun onResult(result: List<TWXContentItemWithRelation>) {
                // A result that comes after the query changed again is dropped.
                if (this@TWXSearchActivity.query == query) {
                    collectionView.configureWithItems(project, style, cellStyle, result, this@TWXSearchActivity, twxWebviewListener)
                }
            }
        })
    }

    /** The ids of the items matching the query: from the search database, else from the platform. Runs off the main thread. */
    private fun searchIds(project: TWXProject, query: String): List<String> {
        // An empty query never reaches either source.
        if (query.isEmpty()) return emptyList()
        if (TWXDatabaseHelper.canSearch(this, project)) {
            return TWXDatabaseHelper.search(this, query, project)
        }
        // Calls the platform's project search with type "all"; a null response gives no ids.
        return SearchCalls.INSTANCE.searchSync(this, "projects/${project.id}/search", query, "all")?.contentItemIds ?: emptyList()
    }

    override fun reloadData(launcher: ActivityResultLauncher<Intent>, onClickListener: () -> Unit) {
        super.reloadData(launcher, onClickListener)
        // Reruns the current query once the views exist.
        if (::collectionView.isInitialized) search(query)
    }

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        if (contentItem == null || !contentItem.isHighlightable) return
        openContentItem(contentItem)
    }

    override fun onContentItemLongClicked(item: TWXContentItem) {
    }

    override fun onContentItemDownloadIconClicked(item: TWXContentItem) {
    }

    override fun onNewSize(size: Int, showBorder: Boolean, borderColor: String?) {
    }

    override fun reloadRecyclerView() {
        // The list is refreshed by searching again with the same query.
        search(query)
    }

    override fun onDatabaseError(e: Exception?) {
        displayError(e?.message)
    }
}
