package com.allalin.articlelibrary.ui.activities.base

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.webkit.GeolocationPermissions
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomExceptionListener
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * Base of the reader's screens: the project, collection and content item the screen shows, the
 * back button (by default it closes the screen with message 2), the action bar in the project's
 * colours, the geolocation requests of the web views it hosts, and, as the launcher does, the
 * application's transition timer that tells going to the background from moving between screens.
 */
abstract class TWXBaseActivity : AppCompatActivity(), RoomExceptionListener, TWXWebView.TWXGeoPermissionListener {

    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null

    companion object {
        /** Set when the project was reloaded elsewhere; the collection screens reload their data on resume. */
        private var shouldReloadData = false

        @JvmStatic
        fun setReloadData(reloadData: Boolean) {
            // One flag for all screens in the process: the first collection screen to resume
            // clears it for the others.
            shouldReloadData = reloadData
        }

        @JvmStatic
        fun isReloadData(): Boolean = shouldReloadData

        /** On a screen's pause: unless another screen resumes within the timer, the project's background tasks run. */
        @JvmStatic
        fun startTransitionTimer(activity: Activity, project: TWXProject?) {
            (activity.application as TWXReaderApplication).startActivityTransitionTimer(object : TWXCallback() {
                // Runs only if the timer ends without a stopTransitionTimer; with a null project
                // no background tasks run.
                override fun callback() {
                    if (project != null) {
                        TWXTasks.performEnterBackgroundTasks(activity, project)
                    }
                }
            })
        }

        /** On a screen's resume: the timer stops, and after a real background period the project's foreground tasks run. */
        @JvmStatic
        fun stopTransitionTimer(activity: Activity, project: TWXProject?) {
            val app = activity.application as TWXReaderApplication
            // Foreground tasks need an open database; the !! throws when there is no database at
            // all.
            if (app.isWasInBackground && project != null && TWXDatabaseHelper.getDatabase(activity)!!.isOpen) {
                TWXTasks.performEnterForegroundTasks(activity, project)
            }
            // isWasInBackground is read above, before the timer is stopped.
            app.stopActivityTransitionTimer()
        }

        /** A screen outside this base takes part in the timer as the others do: started on pause, stopped on resume. */
        @JvmStatic
        fun followTransitionTimer(activity: AppCompatActivity, project: TWXProject?) {
            // project is captured once here; later changes to the screen's project are not seen by
            // the timer.
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onPause(owner: LifecycleOwner) = startTransitionTimer(activity, project)

                override fun onResume(owner: LifecycleOwner) = stopTransitionTimer(activity, project)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this screen as owner, so it acts only while started and goes on destroy;
        // subclasses override onBackDispatched.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackDispatched()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Every pause starts the timer and the next screen's onResume stops it, so only leaving
        // the app lets it run out.
        startTransitionTimer(this, project)
    }

    override fun onResume() {
        super.onResume()
        stopTransitionTimer(this, project)
    }

    open fun onBackDispatched() {
        // 2 is also what getResultMessage reads when a result carries no message.
        TWXActivityKit.finishWithMessage(2, this)
    }

    fun hideNavigationTools() {
        supportActionBar?.hide()
    }

    fun showNavigationTools() {
        supportActionBar?.show()
    }

    fun translate(resId: Int): String = TWXTranslationKit.translate(this, resId)

    /**
     * The action bar in the project's navigation bar colours, with the title and, when asked, the
     * back button.
     */
    fun configureWithProject(project: TWXProject?, showBackButton: Boolean, title: String?) {
        // Without an action bar nothing is set, not even the title.
        val actionBar = supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(showBackButton)
        if (project?.navBarBackgroundColor != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(TWXColorKit.parseColor(project.navBarBackgroundColor)))
        }
        // The title falls back to the project's title, then to an empty text.
        val text = SpannableString(title ?: project?.title ?: "")
        if (project?.navBarForegroundColor != null) {
            // The span covers the whole title, from 0 to its length.
            text.setSpan(ForegroundColorSpan(TWXColorKit.parseColor(project.navBarForegroundColor)), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        actionBar.title = text
    }

    /**
     * A web page may learn the location only when the app holds the location permission.
     */
    override fun geoPermissionListener(origin: String?, callback: GeolocationPermissions.Callback) {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Only fine location is checked; retain is false, so the answer is not kept and each
        // request checks again.
        callback.invoke(origin, granted, false)
    }
}
