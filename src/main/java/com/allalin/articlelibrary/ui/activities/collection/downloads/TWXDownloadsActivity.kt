/*
 * Lists the project's items that have files on this device, measured and sorted, in a collection
 * view that is the whole content view. onCreate loads the downloads styles, and their callback
 * stores the cell style and calls onStyleLoaded, which triggers reloadData. reloadData runs one
 * database task: it filters and sorts the items, measures the downloaded ones, and reloads them
 * with their relations. It also sets each item's size text and the total in the subtitle. Removal
 * asks for confirmation, clears the files when mayBeDeleted allows it, zeroes the stored size and
 * reloads.
 */
package com.allalin.articlelibrary.ui.activities.collection.downloads

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.base.ToggleOfflineOnlineSortOrderComparator
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter

/**
 * The project's items that are downloaded on this device, in the downloads styles and in their sort
 * order, each with its size (text library key "size") and the total in the toolbar. Tapping one
 * opens it; a long press or its download icon removes its files, after asking.
 */
class TWXDownloadsActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener {

    /**
     * Set in onCreate after the project check, so reloadData checks isInitialized before using it.
     */
    private lateinit var collectionView: TWXCollectionView
    /**
     * Stays null until loadStyles answers, so any earlier list uses no cell style.
     */
    private var cellStyle: TWXIStyle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val project = project
        if (project == null) {
            onBackDispatched()
            return
        }
        collectionView = TWXCollectionView(
            "downloads", this, launcher, R.string.downloads_empty_title, R.string.downloads_empty_text, R.string.reload_button,
            object : TWXCallback() {
                override fun callback() {
                    reloadData(launcher) {}
                }
            })
        // The collection view is the whole content view, with no toolbar layout around it.
        setContentView(collectionView)
        configureWithProject(project, true, getString(R.string.downloads_title))

        loadStyles(project.downloadsCollectionStyleId, project.downloadsCellStyleId) {
            // Stored before onStyleLoaded so that the reload it triggers already uses this cell
            // style.
            cellStyle = it
            onStyleLoaded()
        }
    }

    override fun onStyleLoaded() {
        collectionView.setBackgroundColor(TWXColorKit.parseColor(style?.backgroundColor, -1))
        collectionView.setUpEmptyView(project, style)
        reloadData(launcher) {}
    }

    override fun reloadData(launcher: ActivityResultLauncher<Intent>, onClickListener: () -> Unit) {
        super.reloadData(launcher, onClickListener)
        val project = project ?: return
        if (!::collectionView.isInitialized) return
        // An optional title filter that ignores case; a null or empty value keeps every item.
        val query = intent.getStringExtra("downloadQuery")
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<List<TWXContentItemWithRelation>> {
            // Written inside executeQuery and read in onResult for the subtitle.
            var total = 0L

            override fun executeQuery(database: TWXDatabase): List<TWXContentItemWithRelation> {
                // Keeps the sorted order, and its keys later order the reloaded rows.
                val sizes = LinkedHashMap<String, Long>()
                database.itemDao().getAllByProjectId(project.id)
                    .filter { query.isNullOrEmpty() || it.title?.contains(query, ignoreCase = true) == true }
                    .sortedWith(ToggleOfflineOnlineSortOrderComparator<TWXContentItem>())
                    .forEach { item ->
                        if (item.isDownloaded(this@TWXDownloadsActivity)) {
                            item.updateDiskUsage(this@TWXDownloadsActivity)
                            // Items whose measured usage is zero are left out, even when
                            // isDownloaded is true.
                            if (item.diskUsage > 0) sizes[item.id] = item.diskUsage
                        }
                    }
                // For example, 1,500,000 + 500,000 bytes gives a total of 2,000,000 bytes.
                total = sizes.values.sum()
                // With nothing downloaded, the second query is skipped and the empty view shows.
                if (sizes.isEmpty()) return emptyList()
                val ids = sizes.keys.toList()
                // These rows come from a second query, so the sizes measured above are copied onto
                // their items.
                return database.searchDao().getItemss(ids).onEach {
                    val item = it.item ?: return@onEach
                    item.diskUsage = sizes[item.id] ?: 0
                    // Map addition replaces any existing "size" entry with the formatted size.
                    item.textLibrary = (item.textLibrary ?: emptyMap()) + ("size" to Formatter.formatShortFileSize(this@TWXDownloadsActivity, item.diskUsage))
                }.sortedBy { ids.indexOf(it.item?.id) }
            }

            override fun onResult(result: List<TWXContentItemWithRelation>) {
                // The subtitle is cleared when nothing was measured.
                supportActionBar?.subtitle = if (total > 0) Formatter.formatShortFileSize(this@TWXDownloadsActivity, total) else null
                collectionView.configureWithItems(project, style, cellStyle, result, this@TWXDownloadsActivity, twxWebviewListener)
            }
        })
    }

    /** Asks, then deletes the item's files (unless another item still uses them) and shows the list again. */
    private fun remove(item: TWXContentItem) {
        TWXAlerter.showOkCancel("", getString(R.string.downloads_remove_text), this,
            getString(R.string.downloads_remove_button), getString(R.string.cancel), object : TWXCallback() {
                override fun callback() {
                    TWXDatabaseHelper.executeTask(this@TWXDownloadsActivity, object : RoomCallback<Any?> {
                        override fun executeQuery(database: TWXDatabase): Any? {
                            // Files are cleared only when mayBeDeleted allows it.
                            if (item.mayBeDeleted(database)) {
                                item.clearDiskCache(this@TWXDownloadsActivity)
                            }
                            // The stored size is set to zero and written back whether or not files
                            // were cleared.
                            item.diskUsage = 0
                            database.itemDao().insert(item)
                            return null
                        }

                        override fun onResult(result: Any?) {
                            // Rebuilds the list, so a removed item drops out because it now has
                            // zero usage.
                            reloadData(launcher) {}
                        }
                    })
                }
            })
    }

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        if (contentItem == null || !contentItem.isHighlightable) return
        openContentItem(contentItem)
    }

    override fun onContentItemLongClicked(item: TWXContentItem) {
        // A long press and the download icon both lead to the same confirmation.
        remove(item)
    }

    override fun onContentItemDownloadIconClicked(item: TWXContentItem) {
        remove(item)
    }

    override fun onNewSize(size: Int, showBorder: Boolean, borderColor: String?) {
    }

    override fun reloadRecyclerView() {
        reloadData(launcher) {}
    }

    override fun onDatabaseError(e: Exception?) {
        displayError(e?.message)
    }
}
