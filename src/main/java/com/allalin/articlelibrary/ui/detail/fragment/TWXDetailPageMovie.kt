/*
 * A detail page fragment that shows one content item as a movie. When its content view is created,
 * it replaces the loading layout with an inflated movie player and wires analytics and error
 * callbacks. It then builds an ExoPlayer for that view and resolves the item's URL on a background
 * coroutine, loading it on the main thread. Lifecycle and paging callbacks pause, resume, rewind
 * and release the player. A non-null moviePlayer marks the view as built, and onCreateLoadView
 * clears it so the next content view builds a fresh player.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.media3.exoplayer.ExoPlayer
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.media3.common.PlaybackException

class TWXDetailPageMovie : TWXDetailPage() {

    /**
     * Created in onCreateContentCompleteView and released in onCreateLoadView and onDestroy.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Written on the background coroutine in startLoading and read afterwards on the main thread.
     */
    private var contentUrl: String? = null
    /**
     * Non-null means the content view is already built, which stops onCreateContentCompleteView
     * from inflating a second player.
     */
    private var moviePlayer: TWXMoviePlayer? = null

    override fun onCreateContentCompleteView() {
        // The loading layout comes off even when the method returns early below.
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }

        // Returns when the player already exists or the fragment has no activity.
        if (moviePlayer != null || activity == null) {
            return
        }

        super.onCreateContentCompleteView()

        // Inflate view
        moviePlayer = (context as Activity).layoutInflater.inflate(R.layout.simple_exo_player, null) as TWXMoviePlayer
        moviePlayer!!.setPlayerControlViews()

        // Set callback for views
        moviePlayer!!.setOnViewAnalyticEvent(object : TWXCallbackAnalyticEvent
        {
            override fun callback(property: String?, value: String?)
            {
                // A null value becomes an empty string, so the tracking calls always get a
                // non-null string.
                var value = value
                if (value == null)
                {
                    value = ""
                }

                // Scrollable-content and slideshow events are tracked for every content type,
                // while movie, sound, image-sequence and button events are tracked only when the
                // content type is "indesign-article". The page is passed one-based, so pageNumber
                // 0 is tracked as 1. Unknown properties are ignored.
                when (property) {
                    "view-scrollable-content" -> TWXNewAnalyticsService.getInstance(activity!!)?.trackScrollableContent(project!!, collection, contentItem, pageNumber + 1, value)
                    "view-slideshow-slide" -> TWXNewAnalyticsService.getInstance(activity!!)?.trackViewSlideshowSlide(project!!, collection, contentItem, pageNumber + 1, value)
                    "view-movie" -> if (contentItem?.contentType == "indesign-article") TWXNewAnalyticsService.getInstance(activity!!)?.trackViewMovie(project!!, collection, contentItem, pageNumber + 1, value)
                    "view-sound" -> if (contentItem?.contentType == "indesign-article") TWXNewAnalyticsService.getInstance(activity!!)?.trackViewSound(project!!, collection, contentItem, pageNumber + 1, value)
                    "view-image-sequence" -> if (contentItem?.contentType == "indesign-article") TWXNewAnalyticsService.getInstance(activity!!)?.trackViewImageSequence(project!!, collection, contentItem, pageNumber + 1, value)
                    "view-button" -> if (contentItem?.contentType == "indesign-article") TWXNewAnalyticsService.getInstance(activity!!)?.trackViewButton(project!!, collection, contentItem, pageNumber + 1, value)
                }
            }
        })

        // Set the correct actionBar
        changeToCorrectNavigation()

        moviePlayer!!.setExceptionListener(object : TWXMoviePlayer.ExceptionListener
        {
            override fun onVideoException(error: PlaybackException?)
            {
                // A null error is ignored and shows nothing.
                if (error != null)
                {
                    // The message of the cause becomes the text shown to the user, falling back
                    // to the error's own message when no cause is attached.
                    onContentItemError(error.cause?.message ?: error.message)
                }
            }
        })
        moviePlayer!!.setTopBarMode(2)

        // requireContext throws if the fragment is not attached, but activity was checked non-null
        // above.
        exoPlayer = ExoPlayer.Builder(requireContext())
                .build()
        moviePlayer!!.player = exoPlayer
        moviePlayer!!.setFullScreenVisibility(View.GONE)
        moviePlayer!!.setBackgroundColor(Color.BLACK)

        val relativeLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The top margin equals the action bar height, so the player sits below the bar, and the
        // other margins are zero.
        TWXPixelKit.setScaledMargins(relativeLayoutParams, 0f, TWXDeviceKit.getActionBarHeight(activityContext!!).toFloat(), 0f, 0f, activityContext!!)

        // Anything else left in mainLayout is cleared before the player's root view is added.
        mainLayout!!.removeAllViews()
        mainLayout!!.addView(moviePlayer!!.rootView, relativeLayoutParams)

        // Loading starts only after the player is attached, because startLoading captures
        // moviePlayer.
        startLoading()
    }

    override fun onCreateLoadView() {
        // The player is released before the view reference is dropped, so the next content view
        // builds its own ExoPlayer.
        if (moviePlayer != null)
        {
            if (exoPlayer != null)
            {
                exoPlayer!!.release()
            }

            moviePlayer = null
        }

        super.onCreateLoadView()
    }

    override fun onDestroy() {
        // The player is released only when a player view was built.
        if (moviePlayer != null)
        {
            if (exoPlayer != null)
            {
                exoPlayer!!.release()
            }
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        if (moviePlayer != null) moviePlayer!!.pause()
    }

    override fun onResume() {
        super.onResume()

        if (moviePlayer != null) moviePlayer!!.resume()
    }

    override fun onLoad() {
        super.onLoad()

        // A page that becomes loaded in the pager resumes playback.
        if (moviePlayer != null) moviePlayer!!.resume()

        // Set the correct actionBar
        changeToCorrectNavigation()
    }

    override fun onUnload() {
        super.onUnload()

        // Unloading pauses and seeks to 0, so returning to the page starts the movie from the
        // beginning.
        if (moviePlayer != null) {
            moviePlayer!!.pause()
            moviePlayer!!.goTo(0)
        }
    }

    /**
     * Always returns false, so this page never claims the back press.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    private fun changeToCorrectNavigation() {
        // The navigation tools are shown only when the pager reports this page as visible.
        if (detailViewPager!!.isFragmentVisible(this as TWXDetailPage)) {
            onDetailPageShowNavigationTools()
        }
    }

    private fun startLoading() {
        // Start getting the correct file to play
        val player = moviePlayer
        val context = activityContext!!
        // Validation and path lookup run on the Default dispatcher, off the main thread.
        CoroutineScope(Dispatchers.Default).launch() {

            // First check if has error?
            val contentError = contentItem!!.validationErrors(context)
            contentUrl = contentItem!!.contentUrlString

            // Prefer the local file when packaged or downloaded
            if (contentItem!!.isPackaged || contentItem!!.isDownloaded(context)) {
                contentUrl = contentItem!!.localURL(context)
            }

            // Local paths need a file scheme
            if (contentUrl != null) {
                if (!contentUrl!!.startsWith("http") && !contentUrl!!.startsWith("https")) {
                    contentUrl = "file://" + contentUrl!!
                }
            }

            // Need to continue on Main Thread
            withContext(Dispatchers.Main) {
                // The result is dropped if the player was rebuilt or cleared, or the activity is
                // gone, while the background work ran.
                if (player == null || player !== moviePlayer || activity == null) return@withContext
                // A validation error wins over a resolved URL, and when there is no URL the
                // generic could-not-open message is shown.
                if (contentError != null) {
                    onContentItemError(contentError)
                } else if (contentUrl != null) {
                    // Start loading the movie
                    moviePlayer!!.loadUrl(contentUrl, false, 0, false)
                } else {
                    // Error display error :(
                    onContentItemError(getString(com.allalin.articlelibrary.R.string.error_could_not_open, null))
                }
            }
        }

        val relativeLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        TWXPixelKit.setScaledMargins(relativeLayoutParams, 0f, TWXDeviceKit.getActionBarHeight(activityContext!!).toFloat(), 0f, 0f, activityContext!!)
    }

    companion object {
        /**
         * Stores the project, collection and style as parcelables, together with the item id,
         * position, page number and preload ids, under the keys written below.
         */
        fun newInstance(position: Int, project: TWXProject, collection: TWXCollection, style: TWXCollectionStyle, contentItemId: String, pageNumber: Int, preloadContentItemIds:List<String>): TWXDetailPageMovie {
            val fragment = TWXDetailPageMovie()

            val args = Bundle()
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", style)
                args.putString("contentItemId", contentItemId)
                args.putInt("position", position)
                args.putInt("page_number", pageNumber)
                // Any exception while filling the bundle is swallowed and the fragment gets whatever
                // arguments were written before it.
                args.putStringArrayList("preloadContentItemIds", java.util.ArrayList(preloadContentItemIds))
            } catch (e: Exception) {
                // Can't write value to bundle
            }

            // The bundle is attached even when it was only partly filled.
            fragment.arguments = args
            return fragment
        }
    }
}
