/*
 * Lists the document's outline as rows. At construction it flattens the bookmark tree into a list
 * of bookmarks with their depth, each parent directly followed by its children. Each row's start
 * padding grows with the depth, and a tap passes the bookmark's page index to the listener.
 */
package com.allalin.pdflibrary.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.zaltero.sdk.PDFException
import com.zaltero.sdk.pdf.Bookmark

/** The document's outline in the reader's side panel, indented by level; a tap goes to its page. */
class TWXTocRecyclerViewAdapter(
    private val activity: FragmentActivity?,
    private val listener: TocItemListener,
    options: TWXPdfReaderOptions
) : RecyclerView.Adapter<TWXTocRecyclerViewAdapter.ViewHolder>() {

    interface TocItemListener {
        fun onTocItemClicked(page: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
    }

    /** Each bookmark with its level */
    private val items = ArrayList<Pair<Bookmark, Int>>()

    init {
        try {
            // The root itself is not listed; its children are level 0. With no document or root
            // the list stays empty, and a PDFException keeps whatever was added before it.
            options.doc?.rootBookmark?.let { add(it.firstChild, 0) }
        } catch (e: PDFException) {
            e.printStackTrace()
        }
    }

    /**
     * A bookmark is followed by all its descendants and then its next sibling: A with children A1
     * and A2, then B, gives A 0, A1 1, A2 1, B 0.
     */
    private fun add(first: Bookmark?, level: Int) {
        var bookmark = first
        while (bookmark != null) {
            items.add(Pair(bookmark, level))
            add(bookmark.firstChild, level + 1)
            bookmark = bookmark.nextSibling
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(activity ?: parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (bookmark, level) = items[position]
        holder.title.text = bookmark.title
        // Start padding is the end padding times level + 1, so 16 px at level 2 gives 48 px; top
        // and bottom padding become 0.
        holder.title.setPaddingRelative(holder.title.paddingEnd * (level + 1), 0, holder.title.paddingEnd, 0)
        // The page index is read from the bookmark at the moment of the tap.
        holder.itemView.setOnClickListener { listener.onTocItemClicked(bookmark.pageIndex) }
    }

    override fun getItemCount() = items.size
}
