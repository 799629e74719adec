/*
 * Fragment page that shows one content item as a full-size image inside the detail pager.
 * onCreateLoadView clears the image view. onCreateContentCompleteView then replaces the loading
 * layout with a new ImageView, resolves the item's local path on an IO coroutine and loads it with
 * Picasso on the main thread. Failures go to onContentItemError. Tapping the image toggles the
 * navigation tools, which are hidden on load and on completion while the pager reports this page
 * visible.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TWXDetailPageImage: TWXDetailPage(), View.OnClickListener {
    /**
     * Only acts when a pager is attached and reports this fragment visible, so off-screen pages
     * leave the navigation tools alone.
     */
    private fun changeToCorrectNavigation() {
        val pager = detailViewPager
        if ((pager != null) && (pager.isFragmentVisible(this))) {
            onDetailPageHideNavigationTools()
        }
    }

    /**
     * Always returns false; this page adds no back handling of its own.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        onDetailPageToggleNavigationTools()
    }

    override fun onCreateContentCompleteView() {
        if ((mainLayout != null) && (loadingLayout != null)) {
            mainLayout!!.removeView(loadingLayout)
        }
        // The null check makes the view build run once per load cycle; onCreateLoadView resets
        // imageView so that a reload builds a fresh view.
        if (imageView == null) {
            super.onCreateContentCompleteView()
            changeToCorrectNavigation()

            imageView = ImageView(activityContext)

            val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

            // Clears whatever else mainLayout still holds so the image is its only child.
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(imageView, lp)
            imageView!!.setOnClickListener(this)

            if (activityContext != null) {
                // Resolve the local file off the main thread, then load it into the view on the main thread.
                val target = imageView!!
                CoroutineScope(Dispatchers.IO).launch {
                    val localPath = contentItem!!.localPath(activityContext!!)
                    withContext(Dispatchers.Main) {
                        val loader = Picasso.get()
                        val file = File(localPath)
                        val uri = Uri.fromFile(file)
                        val request = loader.load(uri)
                        // fit defers the load until the view is measured and scales the image to
                        // its bounds; centerInside keeps the aspect ratio and shows the whole
                        // image.
                        request.fit()
                        request.centerInside()
                        request.into(target, object : Callback {
                            override fun onSuccess() { }
                            override fun onError(exception: Exception) {
                                try {
                                    // getString throws IllegalStateException once the fragment is
                                    // detached from its context, which can happen if the load
                                    // fails after the page is gone; that case is only logged.
                                    onContentItemError(getString(R.string.error_no_content_available))
                                } catch (ex: IllegalStateException) {
                                    TWXLogger.error(ex)
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onCreateLoadView() {
        this.imageView = null
        super.onCreateLoadView()
    }

    override fun onLoad() {
        super.onLoad()
        changeToCorrectNavigation()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            position: Int, project: TWXProject?, collection: TWXCollection?, collectionStyle: TWXCollectionStyle?,
            contentItemUid: String?, pageNumber: Int, preloadContentItemIds: MutableList<String>?
        ): TWXDetailPageImage {
            val myFragment = TWXDetailPageImage()
            val args = Bundle()
            // Any exception here is swallowed, so the fragment still gets whatever arguments were
            // written before the failure.
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", collectionStyle)
                args.putString("contentItemId", contentItemUid)
                args.putInt("position", position)
                args.putInt("page_number", pageNumber)
                // Copied into an ArrayList because the bundle stores only that list type; a null
                // list stays null.
                args.putStringArrayList("preloadContentItemIds", preloadContentItemIds?.let { ArrayList(it) })
            } catch (ex: Exception) { }
            myFragment.arguments = args
            return myFragment
        }
    }

    private var imageView: ImageView? = null
}
