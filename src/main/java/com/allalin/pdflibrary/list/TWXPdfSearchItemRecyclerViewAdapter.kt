/*
 * Lists search hits in rows built from the platform's two-line list item, with the 1-based page
 * number on the first line and the snippet on the second. The list can be swapped through setData,
 * and each row's tap goes to the optional listener.
 */
package com.allalin.pdflibrary.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfSearchItem

/** The hits of a search in the reader's side panel; a tap goes to the hit's page. */
class TWXPdfSearchItemRecyclerViewAdapter(
    private var items: List<TWXPdfSearchItem>,
    private val listener: OnSearchItemListener?
) : RecyclerView.Adapter<TWXPdfSearchItemRecyclerViewAdapter.ViewHolder>() {

    interface OnSearchItemListener {
        fun onSearchItemClicked(item: TWXPdfSearchItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val page: TextView = view.findViewById(android.R.id.text1)
        val text: TextView = view.findViewById(android.R.id.text2)
    }

    fun setData(data: List<TWXPdfSearchItem>) {
        // Only the reference is swapped; the caller must notify the adapter for the RecyclerView
        // to show the new list.
        items = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Pages are stored 0-based, so page 0 is shown as 1.
        holder.page.text = holder.itemView.context.getString(R.string.pdf_page_number, item.page + 1)
        holder.text.text = item.text
        // With no listener a tap does nothing; the lambda keeps the item bound here.
        holder.itemView.setOnClickListener { listener?.onSearchItemClicked(item) }
    }

    override fun getItemCount() = items.size
}
