/*
 * Feeds a paged list of table-of-contents rows for one collection. updateCollection runs a Room
 * query through TWXDatabaseHelper, which wraps the DAO's data source in a Pager with pages of 20
 * loaded on the IO dispatcher. Each PagingData that the resulting LiveData emits is submitted to
 * this adapter while the owner's lifecycle allows. onBindViewHolder fills each row's title,
 * subtitle and accessibility text from the item's first style, routes taps to the listener, and
 * loads a cover image with Picasso once the row is laid out. The constructor's project chooses
 * online or offline image URLs, while the project passed to updateCollection only scopes the
 * query.
 */
package com.allalin.articlelibrary.ui.detail.toc

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView
import com.allalin.articlelibrary.util.categories.TWXString
import java.io.File
import kotlinx.coroutines.Dispatchers

class TWXTOCMenuAdapter(
    private val context: Context,
    private val menuItemSelectedListener: MenuItemSelectedListener,
    private val project: TWXProject?
) : PagingDataAdapter<TWXContentItemWithRelation, TWXTOCMenuAdapter.MenuViewHolder>(
    object : DiffUtil.ItemCallback<TWXContentItemWithRelation>() {
        /**
         * Rows are matched by the id of the wrapped item. The assertion throws if either wrapper
         * has no item.
         */
        override fun areItemsTheSame(
            oldItem: TWXContentItemWithRelation,
            newItem: TWXContentItemWithRelation
        ): Boolean {
            return oldItem.item!!.id == newItem.item!!.id
        }

        /**
         * Compares only ids, the same test as areItemsTheSame, so two rows with the same id count
         * as unchanged whatever else differs between them.
         */
        override fun areContentsTheSame(
            oldItem: TWXContentItemWithRelation,
            newItem: TWXContentItemWithRelation
        ): Boolean {
            return (oldItem.item!!.id == newItem.item!!.id)
        }
    }
) {

    override fun onBindViewHolder(menuViewHolder: MenuViewHolder, i: Int) {
        // getItem returns null for a placeholder that has not loaded yet. The row is then left as
        // the recycled holder last showed it.
        val pagedItem = getItem(i) ?: return
        val item = pagedItem.item
        // An empty style list yields no style. In that case the title, subtitle and content
        // description are cleared for this row.
        val itemStyle = if (pagedItem.itemStyle!!.isEmpty()) null else pagedItem.itemStyle!![0]

        // With no item, the row keeps its previous click listener, text and image.
        if (item != null) {
            // item
            menuViewHolder.itemView.setOnClickListener {
                menuItemSelectedListener.menuItemSelected(item)
            }

            // style
            if (itemStyle?.tocStyle != null) {
                // The title template is remapped against the item's text library before its
                // transform is applied. The transform assertion throws if the toc style lacks one.
                val title = TWXString.remapString(itemStyle.tocStyle!!.tocTitleText, item.textLibrary)
                val formatedTitle =
                    itemStyle.transformString(title, itemStyle.tocStyle!!.tocTitleTextTransform!!)
                // The "item: " prefix gives screen readers the same title that is shown on screen.
                menuViewHolder.relLayout.contentDescription = "item: $formatedTitle"
                menuViewHolder.textView.text = formatedTitle
                menuViewHolder.subtitleView.text = itemStyle.transformString(
                    TWXString.remapString(itemStyle.tocStyle!!.tocSubtitleText, item.textLibrary),
                    itemStyle.tocStyle!!.tocSubtitleTextTransform!!
                )
            } else {
                menuViewHolder.relLayout.contentDescription = null
                menuViewHolder.textView.text = ""
                menuViewHolder.subtitleView.text = ""
            }



            // image
            menuViewHolder.imageView.post({
                if (project == null) {
                    return@post
                }
                // The first argument is true only when the project is not in offline mode.
                val imageUrl = item.getCoverImageUrl(
                    !project.offlineMode,
                    menuViewHolder.imageView.width,
                    menuViewHolder.imageView.height
                )
                if (TextUtils.isEmpty(imageUrl)) {
                    return@post
                }
                var imageRequest: RequestCreator
                // Any string starting with "http" is treated as a web address, which already
                // covers "https". Anything else is taken as a local file path and wrapped in a
                // file Uri. fit scales the image to the view's measured size, and centerCrop fills
                // that size.
                if (imageUrl!!.startsWith("http") || imageUrl.startsWith("https")) {
                    imageRequest = Picasso.get().load(imageUrl)
                    imageRequest.fit()
                    imageRequest.centerCrop()
                    imageRequest.into(menuViewHolder.imageView, null)
                } else {
                    imageRequest = Picasso.get().load(Uri.fromFile(File(imageUrl)))
                    imageRequest.fit()
                    imageRequest.centerCrop()
                    imageRequest.into(menuViewHolder.imageView, null)
                }
            })
        }
    }



    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MenuViewHolder {
        return MenuViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.menu_toc_item_cell, viewGroup,
                false
            )
        )
    }

    fun updateCollection(
        owner: LifecycleOwner?,
        project: TWXProject,
        collection: TWXCollection
    ) {
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<LiveData<PagingData<TWXContentItemWithRelation>>> {
            override fun executeQuery(database: TWXDatabase): LiveData<PagingData<TWXContentItemWithRelation>> {
                val contentItemDao = database.itemDao()!!
                val datasource = contentItemDao.getTocItemsDatasourceFromCollection(
                    project.id,
                    collection.id
                )!!
                // Each page holds 20 rows. The paging source factory loads on Dispatchers.IO.
                // asLiveData collects the flow only while the LiveData has an active observer.
                val result = Pager(
                    PagingConfig(pageSize = 20),
                    pagingSourceFactory = datasource.asPagingSourceFactory(Dispatchers.IO)
                ).flow.asLiveData()

                return result
            }

            override fun onResult(result: LiveData<PagingData<TWXContentItemWithRelation>>?) {
                // Both result and owner are asserted non-null, so a null owner throws here. Each
                // emission is handed to submitData with the owner's lifecycle.
                result!!.observe(owner!!) { value ->
                    this@TWXTOCMenuAdapter.submitData(owner.lifecycle, value!!)
                }

            }
        })

    }


    // Called with the item bound to the tapped row. This adapter only sets the listener when that
    // item is non-null.
    interface MenuItemSelectedListener {
        fun menuItemSelected(contentItem: TWXContentItem?)
    }

    // Looks up the four row views once per inflated layout, so binding reuses these references.
    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subtitleView: TextView = itemView.findViewById(R.id.menuSubtitleview)
        val relLayout: ConstraintLayout = itemView.findViewById(R.id.menuRelativeLayout)
        val imageView: TWXTopCropImageView = itemView.findViewById(R.id.menuImage)
        val textView: TextView = itemView.findViewById(R.id.menuTextview)

    }

}
