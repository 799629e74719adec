/*
 * Builds and launches every screen change in the app, plus the system share, browser, dialer and
 * email sheets. Most methods put the project, collection and content item under the keys
 * "project", "collection" and "contentItem", add screen-specific extras and a "REQUEST_CODE"
 * extra, then start the intent or hand it to the caller's ActivityResultLauncher.
 * navigateToContentItem and navigateToViewControllerForCollection call each other: a collection
 * link resolves to a collection, and a PDF item inside a collection goes back through the PDF
 * branch. Database and file work runs on IO coroutines or in TWXDatabaseHelper tasks, and the
 * intent is launched only afterwards, on the main thread.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import com.zaltero.sdk.PDFException
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.error.TWXErrorActivity
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.activities.movie.TWXFullScreenMovieActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXExternalPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXMailTo
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfContainer
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern

object TWXNavigator {
    /**
     * Value sent as the "REQUEST_CODE" extra by navigateToProject; the other screens use literal
     * codes such as 7, 8, 9, 10, 13 and 14.
     */
    private const val PROJECT_ACTIVITY_REQUEST_ID = 4039

    /**
     * Picasso holds Target objects only weakly, so each anonymous target is parked here until its
     * success or failure callback removes it; without this strong reference the target could be
     * collected before the cover finishes loading and the share sheet would never open.
     */
    private val shareTargets = mutableSetOf<Target>()

    /**
     * Builds one ACTION_SEND intent with subject, trimmed text and an optional PNG stream, then
     * shows it through a chooser that reports the picked app to ApplicationSelectorReceiver. item
     * is null-safe throughout, so a null item gives an empty subject and text.
     */
    private fun navigateToShare(item: TWXContentItem?, context: Context, bitmap: Bitmap?) {
        val share = Intent()
        share.setAction(Intent.ACTION_SEND)
        // shareSubject is the item's sharingText, or its title when sharingText is empty, and
        // stays "" for a null item; it also becomes the PNG file name in getLocalBitmapUri.
        var shareSubject = ""
        if (item != null) {
            shareSubject = item.sharingText.orEmpty()
            if (TextUtils.isEmpty(shareSubject)) {
                shareSubject = item.title.toString()
            }
        }
        // EXTRA_SUBJECT prefers a non-empty title; otherwise it falls back to shareSubject, which
        // can then only be sharingText or "".
        if (item != null && !TextUtils.isEmpty(item.title)) {
            share.putExtra(Intent.EXTRA_SUBJECT, item.title)
        } else {
            share.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
        }
        // Both parts are joined by a space, so with no sharing text and no URL the string is " ",
        // which passes the isEmpty check and is trimmed to "" below.
        var shareString = "${item?.sharingText.orEmpty()} ${item?.articleUrl.orEmpty()}"
        if (!android.text.TextUtils.isEmpty(shareString)) {
            val len = shareString.length
            var st = 0
            var et = len - 1
            var searchedNonWhiteSpace = false
            // Trims characters up to and including ' ' from both ends in one pass: st first
            // advances to the first non-blank character, then et walks back from the end. Example:
            // " ab  " (length 5) gives st=1, et=2 and the text "ab"; an all-blank " " pushes st
            // past et and yields subSequence(1, 1), an empty string.
            while (st <= et) {
                val index = if (!searchedNonWhiteSpace) st else et
                val match = shareString[index].code <= ' '.code
                if (!searchedNonWhiteSpace) {
                    if (!match) {
                        searchedNonWhiteSpace = true
                    } else {
                        st++
                    }
                } else {
                    if (!match) break
                    et--
                }
            }
            share.putExtra(Intent.EXTRA_TEXT, shareString.subSequence(st, et + 1).toString())
        }
        // The stream is attached only when Picasso delivered a bitmap; getLocalBitmapUri can still
        // return null on an IOException, in which case a null EXTRA_STREAM is put.
        if (bitmap != null) {
            share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(context, bitmap, shareSubject))
        }
        share.setType("image/*")
        // Notified with the app the user picks from the chooser
        val receiverIntent = Intent(context, ApplicationSelectorReceiver::class.java)
        val callback: PendingIntent
        // From API 31 a PendingIntent must state its mutability; FLAG_MUTABLE lets the system add
        // the chosen component to the broadcast. Request code 0 with FLAG_UPDATE_CURRENT makes
        // every share reuse and refresh the same PendingIntent.
        if (Build.VERSION.SDK_INT >= 31) {
            callback = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            callback = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // The three-argument createChooser fires the callback's IntentSender once the user picks a
        // target app.
        context.startActivity(Intent.createChooser(share, null, callback.intentSender))
    }

    /**
     * Records the social-share analytics event, then opens the share sheet. When the item has a
     * cover URL (asked for at 1000x1000, passing !project.offlineMode), the sheet opens from the
     * Picasso callback, with the bitmap on success or without it on failure; with no cover URL it
     * opens at once.
     */
    fun navigateToShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, context: Context) {
        TWXNewAnalyticsService.getInstance(context)?.setSocialShareEventAttributes(project, collection, contentItem)
        if (contentItem.getCoverImageUrl(!project.offlineMode, 1000, 1000) != null) {
            // The cover URL is computed a second time with the same arguments for the actual load.
            Picasso.get().load(contentItem.getCoverImageUrl(!project.offlineMode, 1000, 1000))
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            shareTargets.remove(this)
                            navigateToShare(contentItem, context, bitmap)
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            shareTargets.remove(this)
                            navigateToShare(contentItem, context, null)
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }
                    }.also { shareTargets.add(it) })
        } else {
            navigateToShare(contentItem, context, null)
        }
    }

    /**
     * Encodes each byte as two lowercase hex digits. Masking with 0xff gives 0..255; adding 0x100
     * forces a three-digit hex string from "100" to "1ff", and substring(1) drops the leading 1 so
     * the zero padding stays. Examples: 0x0A gives 266, "10a", "0a"; byte -1 gives 511, "1ff",
     * "ff".
     */
    private fun byteArrayToHexString(array: ByteArray): String {
        val result = StringBuilder()
        for (element in array) {
            result.append(Integer.toString((element.toInt() and 0xff) + 0x100, 16).substring(1))
        }
        return result.toString()
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures directory and returns a content
     * Uri for it, or null when an IOException is caught. The directory is cleared first, so only
     * the most recently shared image is kept on disk.
     */
    private fun getLocalBitmapUri(context: Context, bmp: Bitmap, title: String): Uri? {
        var bmpUri: Uri? = null
        try {
            val imagesPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            TWXFileKit.deleteRecursive(imagesPath!!)
            // The share subject becomes the file name, and FileProvider reports that name to the
            // receiving app.
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$title.png")
            val out = FileOutputStream(file)
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            // wrap File object into a content provider
            return FileProvider.getUriForFile(context, context.getApplicationContext().packageName + ".provider", file)
        } catch (e: IOException) {
            TWXLogger.error(e)
        }
        // Reached only when the write failed; bmpUri is never reassigned, so this returns null.
        return bmpUri
    }

    /**
     * Common base for screen intents: sets the target class and the three shared extras. The
     * Parcelable? casts pick the Parcelable overload of putExtra for the project and the item.
     */
    private fun getProjectIntent(context: Context, c: Class<*>, project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?): Intent {
        val intent = Intent(context, c)

        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("collection", collection)
        intent.putExtra("contentItem", contentItem as Parcelable?)
        return intent
    }

    /**
     * Opens the collection detail screen at pageNumber. The launch uses no ActivityOptions, and
     * "REQUEST_CODE" 10 is shared with the library, downloads, search, browse and PDF reader
     * screens.
     */
    internal fun navigateToDetailViewControllerForCollection(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, pageNumber: Int, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = getProjectIntent(activity, TWXDetailCollectionActivity::class.java, project, collection, contentItem)
        intent.putExtra("page_number", pageNumber)
        intent.putExtra("REQUEST_CODE", 10)
        launcher.launch(intent, null)
    }

    /**
     * Despite its name it only builds the TWXDialogActivity intent. ARG_START_FRAGMENT_ID picks
     * the first fragment: callers here pass 0 (settings), 1 (report a problem), 2 (entitlements)
     * and 4 (paywall), with a default_back_action of 2 or 3.
     */
    private fun navigateToDialog(
        activity: Activity,
        fragmentID: Int,
        project: TWXProject?,
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        backAction: Int
    ): Intent {
        val intent = Intent(activity, TWXDialogActivity::class.java)
        intent.putExtra("ARG_START_FRAGMENT_ID", fragmentID)
        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("collection", collection)
        intent.putExtra("contentItem", contentItem as Parcelable?)
        intent.putExtra("default_back_action", backAction)
        return intent
    }

    /**
     * Opens the PDF download-progress screen. contentItem and its cover URL must be non-null,
     * because both are dereferenced with !!.
     */
    internal fun navigateToPDFDownloadProgressControllerForContentItem(
            project: TWXProject,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            pageNumber: Int,
            context: Context,
            launcher: ActivityResultLauncher<Intent>
    ) {
        val intent = getProjectIntent(context, TWXPDFDownloadProgressActivity::class.java, project, collection, contentItem)
        intent.putExtra("page_number", pageNumber)
        var coverUrl = contentItem!!.getCoverImageUrl(true, 0, 0)
        // The "&size=0" request parameter is removed so the thumbnail URL carries no size; for
        // example "…?id=5&size=0" becomes "…?id=5".
        coverUrl = coverUrl!!.replace("&size=0", "")
        intent.putExtra("cover.thumbnail", coverUrl)
        launcher.launch(intent, null)
    }

    /**
     * Returns the SHA-1 of the string's UTF-8 bytes as 40 lowercase hex characters, or "" if the
     * digest cannot be created (that error is logged).
     */
    private fun toSHA1(s: String): String {
        var messageDigest: MessageDigest? = null
        try {
            messageDigest = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error(e)
        }

        val sha1hash: String

        if (messageDigest != null) {
            sha1hash = byteArrayToHexString(messageDigest.digest(s.toByteArray()))
        } else {
            sha1hash = ""
        }

        return sha1hash
    }


    /**
     * Opens the URL through a system chooser titled "Go to <url>". Any exception, including the
     * case where no app can view the URL, is logged instead of thrown.
     */
    fun navigateToBrowser(url: String, context: Context) {
        try {
            val myUrl = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, myUrl)
            context.startActivity(Intent.createChooser(intent, "Go to $url"))
        } catch (e: Exception) {
            TWXLogger.error("Cannot navigate to URL: $url", e)
        }

    }

    /**
     * Rewrites the link to a tel: URI and opens the dialer with the number filled in. ACTION_DIAL
     * does not place the call, so no call permission is needed.
     */
    fun navigateToCall(context: Context, url: String) {
        if (TWXDeviceKit.isTelephonyEnabled(context)) {
            val pattern = Pattern.compile("callto")
            val matcher = pattern.matcher(url)
            // replaceAll replaces every "callto" in the string, not only the scheme;
            // "callto:+4412" becomes "tel:+4412".
            val telUrl = matcher.replaceAll("tel")
            val myUrl = Uri.parse(telUrl)
            context.startActivity(Intent(Intent.ACTION_DIAL, myUrl))
        } else {
            Toast.makeText(context, "Telephony is not enabled on this device", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Picks a screen by contentType: "pdf", "collection-link" and "weblink" each have their own
     * handling, and every other type opens the collection detail screen. contentItem must be
     * non-null (!!).
     */
    fun navigateToContentItem(contentItem: TWXContentItem?, loadedCollection: TWXCollection?, loadedProject: TWXProject, pageNumber: Int, context: Activity, launcher: ActivityResultLauncher<Intent>) {

        when (contentItem!!.contentType) {
            "pdf" -> CoroutineScope(Dispatchers.IO).launch {
                val localArticleAvailable = contentItem.isDownloaded(context)
                withContext(Dispatchers.Main) {
                    // The entitlement check comes first: a collection that requires entitlements,
                    // in a project with no entitlement token, always goes to the detail screen,
                    // even if the PDF is on disk. The next branch needs all three conditions at
                    // once: the file is local, purchased and free.
                    if (loadedCollection != null && loadedCollection.requiresEntitlements && !loadedProject.hasEntitlementToken()) {
                        navigateToDetailViewControllerForCollection(loadedProject, loadedCollection, contentItem, pageNumber, context, launcher)
                    } else if (localArticleAvailable && contentItem.isPurchased(context) && contentItem.isFree) {
                        // A free PDF is downloadable and could result in a local PDF article
                        // This PDF could also be free from within an 'isPurchased' collection
                        if (loadedCollection == null || loadedCollection.isPurchased(context)) {
                            // Local PDF article available and collection is purchased
                            // If collection is truly free we show the PDF immediately
                            if (loadedCollection != null && !loadedCollection.isFree!!) {
                                // A non-free but purchased collection still goes through the
                                // progress screen even though the file is local.
                                navigateToPDFDownloadProgressControllerForContentItem(loadedProject, loadedCollection, contentItem, pageNumber, context, launcher)
                            } else {
                                navigateToPDFControllerForContentItem(loadedProject, loadedCollection, contentItem, pageNumber, context, launcher)
                            }
                        } else {
                            // Local PDF article available but collection not purchased
                            // Show the PDF loading screen for free single PDF item
                            navigateToPDFDownloadProgressControllerForContentItem(loadedProject, loadedCollection, contentItem, pageNumber, context, launcher)
                        }
                    } else {
                        // Any remaining case (not downloaded, not purchased or not free) goes to
                        // the download-progress screen.
                        navigateToPDFDownloadProgressControllerForContentItem(loadedProject, loadedCollection, contentItem, pageNumber, context, launcher)
                    }
                }
            }
            "collection-link" -> TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCollection> {

                // Set in executeQuery and read in onResult, so it depends on onResult running
                // after the query; it holds the single PDF item that replaces the link item.
                var twxContentItem: TWXContentItem? = null

                override fun executeQuery(database: TWXDatabase): TWXCollection {
                    // The link's own targetCollectionId wins. Otherwise the item named by
                    // targetContentItemId is loaded and its targetCollectionId is used; a missing
                    // item throws at the !!.
                    val collectionId = if (contentItem.targetCollectionId == null) {
                        val targetContentItem = database.itemDao()?.getById(contentItem.targetContentItemId)
                        targetContentItem!!.targetCollectionId
                    } else contentItem.targetCollectionId

                    val loadedcollection = database.collectionsDao()!!.find(collectionId)!!

                    // The preview collection is used only when the collection is not free, has a
                    // previewCollectionId and is not purchased. If that preview is not found, find
                    // returns null and the full collection is kept.
                    val collectionForItem = if (!loadedcollection.isFree!! && !loadedcollection.previewCollectionId.isNullOrEmpty() && !loadedcollection.isPurchased(context)) {
                        database.collectionsDao()!!.find(loadedcollection.previewCollectionId)
                    } else null

                    val filter = if (collectionForItem == null) loadedcollection else collectionForItem

                    // When the shown collection has exactly one item, and that item is a PDF in a
                    // collection opened as "detail", that item is passed on.
                    // navigateToViewControllerForCollection then opens it directly through the PDF
                    // branch.
                    if (database.itemDao()!!.getCount(loadedProject.getId(), filter.id) == 1) {
                        val items = database.itemDao()!!.getAll(loadedProject.getId(), filter.id)!!
                        val singleItem = items[0]!!
                        if (singleItem.contentType.equals("pdf") && filter.openCollectionAs == "detail") {
                            twxContentItem = singleItem
                        }
                    }

                    // Same choice as filter: the preview if one was found, else the loaded
                    // collection.
                    val collection = collectionForItem ?: loadedcollection
                    val items = database.itemDao()!!.getAllFromCollectionId(loadedProject.getId(), collection.id) as ArrayList<TWXContentItem>
                    // sortedBy places items whose sortOrder is null before all others, so such an
                    // item is the one picked.
                    val itemToDownload = items.sortedBy { it?.sortOrder }.firstOrNull()

                    // Start downloading the first article unless it is a PDF, weblink or placeholder
                    if (itemToDownload != null && itemToDownload.contentType !in listOf("pdf", "weblink", "placeholder")) {
                        // The download runs in its own IO coroutine, so executeQuery returns
                        // without waiting and navigation goes ahead while the article downloads.
                        CoroutineScope(Dispatchers.IO).launch {
                            TWXDownloadManager.getJobManager(context)?.downloadArticle(collection.id, loadedProject, collection, itemToDownload, false)
                        }
                    }

                    return collectionForItem ?: loadedcollection
                }

                // Collection links always show a back button, never force a reload, and keep the
                // caller's page number.
                override fun onResult(result: TWXCollection) {
                    navigateToViewControllerForCollection(result, twxContentItem ?: contentItem, loadedProject, context, true, false, pageNumber, launcher)
                }
            })
            "weblink" -> TWXUrlNavigator(contentItem.contentData!!, context, launcher, loadedProject, loadedCollection!!, contentItem).start()
            else -> navigateToDetailViewControllerForCollection(loadedProject, loadedCollection, contentItem, pageNumber, context, launcher)
        }
    }

    /**
     * Opens the downloads screen, passing the query as "downloadQuery".
     */
    fun navigateToDownloads(query: String?, project: TWXProject?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXDownloadsActivity::class.java)
        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("downloadQuery", query)
        intent.putExtra("REQUEST_CODE", 10)
        launcher.launch(intent, null)
    }

    /**
     * The link is accepted only if the platform MailTo recognises it; it is then parsed with
     * TWXMailTo into recipient, cc, subject and body.
     */
    fun navigateToEmailSheet(mailToUri: Uri, context: Context) {
        if (!MailTo.isMailTo(mailToUri.toString())) {
            TWXLogger.error("Invalid mailto link: $mailToUri")
        } else {
            val mailTo = TWXMailTo.parse(mailToUri.toString())
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            // EXTRA_EMAIL expects a string array, so the single "to" value is wrapped in a
            // one-element array; the "message/rfc822" type limits the chooser to apps that take
            // email.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(mailTo.to))
            intent.putExtra(Intent.EXTRA_CC, mailTo.cc)
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.body)
            try {
                context.startActivity(
                        Intent.createChooser(
                                intent,
                                TWXTranslationKit.translate(context, R.string.send_mail_button)
                        )
                )
            } catch (ex: ActivityNotFoundException) {
                // If no app can take the intent, the user sees the no-email-clients error string
                // instead of a crash.
                TWXAlerter.showError(R.string.error_no_email_clients_registered, context)
            }

        }
    }

    /**
     * Opens the entitlements fragment (2) of the dialog activity; the back action is 2 when
     * hasDialog is true and 3 otherwise, and "REQUEST_CODE" is 8.
     */
    fun navigateToEntitlementsForProject(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, hasDialog: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent: Intent

        if (hasDialog) {
            intent = navigateToDialog(activity, 2, project, collection, contentItem, 2)
        } else {
            intent = navigateToDialog(activity, 2, project, collection, contentItem, 3)
        }

        intent.putExtra("REQUEST_CODE", 8)

        launcher.launch(intent, null)
    }

    /**
     * Shows the error screen in place of the current activity, which is finished right after the
     * start. The "errorMesssage" key must match the reading side exactly as spelled.
     */
    fun navigateToErrorView(activity: Activity, errorMessage: String?, showReportAProblem: Boolean, jsonError: Boolean) {
        val intent = Intent(activity, TWXErrorActivity::class.java)
        intent.putExtra("errorMesssage", errorMessage)
        intent.putExtra("com.twixl.SHOW_REPORT_A_PROBLEM", showReportAProblem)
        intent.putExtra("com.twixl.ALLOW_JSON_ERROR_MESSAGE", jsonError)
        // FLAG_ACTIVITY_NEW_TASK replaces any other flags on this intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Starts the external-PDF download screen directly, without a launcher. FLAG_ACTIVITY_NEW_TASK
     * is needed because the context here may not be an Activity.
     */
    fun navigateToExternalPdfController(project: TWXProject?, url: String?, collection: TWXCollection?, contentItem: TWXContentItem?, context: Context) {
        val intent = Intent(context, TWXExternalPDFDownloadProgressActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("collection", collection)
        intent.putExtra("contentItem", contentItem as Parcelable?)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Passes the player state (id, position, URI) and the display options so the full-screen
     * player can resume from the same position.
     */
    fun navigateToFullscreenMovie(activity: Activity, resize: Int, playerId: String?, playerPosition: Long, uri: String?, transitionType: String?, movieControls: Boolean, posterFrame: Boolean, loop: Boolean) {
        val intent = Intent(activity, TWXFullScreenMovieActivity::class.java)
        intent.putExtra("movie.player.id", playerId)
        intent.putExtra("movie.resize", resize)
        intent.putExtra("movie.transition", transitionType)
        intent.putExtra("movie.player.position", playerPosition)
        intent.putExtra("movie.player.uri", uri)
        intent.putExtra("movie.movie_controls", movieControls)
        intent.putExtra("movie.poster_frame", posterFrame)
        intent.putExtra("movie.loop", loop)
        // The project is sent only when the activity is a TWXBaseActivity; otherwise the "project"
        // extra is null.
        intent.putExtra("project", (activity as? TWXBaseActivity)?.project as Parcelable?)
        activity.startActivity(intent)
    }

    /**
     * Opens the in-app web browser with the link and page number; any failure to start it is
     * logged, not thrown.
     */
    fun navigateToInternalBrowser(link: String?, project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, pageNumber: Int, activity: Activity) {
        try {
            val intent = Intent(activity, TWXWebBrowserViewController::class.java)
            intent.putExtra("url", link)
            intent.putExtra("project", project as Parcelable?)
            intent.putExtra("collection", collection)
            intent.putExtra("contentItem", contentItem as Parcelable?)
            intent.putExtra("page_number", pageNumber)
            activity.startActivity(intent)
        } catch (e: Exception) {
            TWXLogger.error("Cannot navigate to URL: $link", e)
        }

    }

    /**
     * Opens the library screen, passing the query as "libraryQuery".
     */
    fun navigateToLibrary(query: String?, project: TWXProject?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXLibraryActivity::class.java)
        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("libraryQuery", query)
        intent.putExtra("REQUEST_CODE", 10)
        launcher.launch(intent, null)
    }

    /**
     * Opens the PDF reader. It first works out the document password, then builds the reader
     * options, and only after the title font has been loaded from the database does it launch the
     * reader.
     */
    fun navigateToPDFController(filePath: String?, project: TWXProject, collection: TWXCollection?, context: Activity, launcher: ActivityResultLauncher<Intent>, contentItem: TWXContentItem?, title: String?, pageNumber: Int) {
        val intent = Intent(context, TWXPdfViewActivity::class.java)

        var psw: String
        try {
            val container = TWXPdfContainer(filePath!!)
            // When getPasswordType() returns anything other than 1, the password is the SHA-1 of
            // the project id in upper case with a fixed suffix appended; for 1 it is empty. A null
            // filePath throws at the !! before this check.
            psw = if (container.doc.getPasswordType() != 1) {
                toSHA1(project.getId().uppercase(Locale.getDefault()) +
                        "PDF_PASSWORD_SALT_PLACEHOLDER")
            } else {
                ""
            }
        } catch (e: PDFException) {
            // If the container cannot open the document, the hashed project password is used as
            // well.
            psw = toSHA1(project.getId().uppercase(Locale.getDefault()) +
                    "PDF_PASSWORD_SALT_PLACEHOLDER")
        } catch (e: IOException) {
            // An I/O failure leaves the password empty; the error is logged and the reader still
            // opens.
            TWXLogger.error("Error initializing TWXPdfContainer: $e")
            psw = ""
        }

        // The options are built before the font lookup and finished inside onResult; they are put
        // into the intent only there.
        val options = TWXPdfReaderOptions(context, filePath, title, psw)
        options.setPage(pageNumber)
        options.setHandler(TWXPdfHandler(project, collection, contentItem))

        // The navigation-bar colours are parsed now, on the calling thread, and applied later in
        // onResult.
        val titleColor = TWXColorKit.parseColor(project.navBarBackgroundColor)
        val foregroundColor = TWXColorKit.parseColor(project.navBarForegroundColor)
        val tintColor = TWXColorKit.parseColor(project.navBarTintColor)

        // The intent is launched in onResult, so the title typeface path (when the font exists) is
        // included before the reader starts.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCustomFont> {
            public override fun executeQuery(database: TWXDatabase): TWXCustomFont? {
                return database.fontsDao()?.getById(project.titleFontId)
            }

            override fun onResult(result: TWXCustomFont?) {
                options.setTitleSize(project.titleFontSize)
                options.setToolbarIconTintColor(tintColor)
                options.setToolbarTextColor(foregroundColor)
                options.setToolbarColor(titleColor)
                // The share button needs both project sharing and a non-empty articleUrl; a null
                // item or a null URL counts as length 0 and hides it.
                val shareVisible = project.allowSocialSharing && (contentItem?.articleUrl?.length
                        ?: 0) > 0
                options.setToolbarShareButtonVisible(shareVisible)

                if (result != null) {
                    options.setTitleTypefacePath(result.getFontPath(context))
                }

                if (contentItem == null) {
                    options.setToolbarShareButtonVisible(false)
                }

                // As ARGB ints, -0x1 is 0xFFFFFFFF (opaque white) and -0x1000000 is 0xFF000000
                // (opaque black).
                val whiteColor = -0x1
                val blackColor = -0x1000000
                options.setBackgroundColor(whiteColor)
                options.setFocusBackground(blackColor)

                intent.putExtra("com.allalin.EXTRA_PDF_OPTIONS", options)
                intent.putExtra("extraPdfCollectionId", collection?.id)
                intent.putExtra("extraPdfContentItemId", contentItem?.id)
                intent.putExtra("secureWhenInBackground", project.blurWhenInBackground)
                intent.putExtra("savePdfReadPosition", project.savePdfReadPosition)
                // The calling activity's result is set to RESULT_OK before the reader launches.
                context.setResult(Activity.RESULT_OK)
                intent.putExtra("REQUEST_CODE", 10)
                launcher.launch(intent, null)
            }
        })
    }


    /**
     * Resolves the PDF's local path on IO, then opens the reader on Main. The reader title is the
     * item's title, or the project title when the item's title is null or empty.
     */
    fun navigateToPDFControllerForContentItem(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, pageNumber: Int, context: Activity, launcher: ActivityResultLauncher<Intent>) {
        CoroutineScope(Dispatchers.IO).launch {
            val filePath = contentItem!!.localPath(context)
            // Packaged items are read from localURL instead of localPath.
            val imagePath = if (contentItem.isPackaged) contentItem.localURL(context) else filePath

            withContext(Dispatchers.Main) {
                val localPDFArticleTitle = contentItem.title
                if (localPDFArticleTitle != null && localPDFArticleTitle.length > 0) {
                    navigateToPDFController(imagePath, project, collection, context, launcher, contentItem, localPDFArticleTitle, pageNumber)
                } else {
                    val defaultTitle = project.getTitle()
                    navigateToPDFController(imagePath, project, collection, context, launcher, contentItem, defaultTitle, pageNumber)
                }
            }
        }
    }

    /**
     * Tracks the paywall view, then opens the paywall fragment (4) of the dialog activity; the
     * back action is 2 with a dialog and 3 without.
     */
    fun navigateToPayWall(
            paywallType: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            hasDialog: Boolean,
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>
    ) {
        TWXNewAnalyticsService.getInstance(activity)?.trackViewPaywall(project!!, collection, contentItem)

        val intent = if (hasDialog) {
            navigateToDialog(activity, 4, project, collection, contentItem, 2)
        } else {
            navigateToDialog(activity, 4, project, collection, contentItem, 3)
        }

        intent.putExtra("paywall_type", paywallType)
        // With CLEAR_TOP and SINGLE_TOP, an existing dialog activity in the task has everything
        // above it cleared and receives this intent instead of being recreated; NO_ANIMATION skips
        // the transition.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        intent.putExtra("REQUEST_CODE", 7)

        launcher.launch(intent, null)
    }

    /**
     * Opens the project screen with CLEAR_TOP and passes the received URL on under the
     * "lastRecievedUrl" key as spelled.
     */
    fun navigateToProject(projectId: String?, lastRecievedUrl: String?, shouldReload: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val projectIntent = Intent(activity, TWXProjectActivity::class.java)

        projectIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        projectIntent.putExtra("project-id", projectId)
        projectIntent.putExtra("shouldReload", shouldReload)
        projectIntent.putExtra("lastRecievedUrl", lastRecievedUrl)

        // Pass on custom parameters
        val uri = lastRecievedUrl?.let { Uri.parse(it) }
        // getQueryParameter returns null when show_unpublished is absent, so the extra is then not
        // put at all.
        val unpublishedArticles = uri?.getQueryParameter("show_unpublished")
        if (unpublishedArticles != null) {
            // Only the first letter is upper-cased, so "true" becomes "True". An empty parameter
            // value stays empty.
            val correctFirstCharacter = unpublishedArticles.replaceFirstChar { it.toString().uppercase(Locale.getDefault()) }
            projectIntent.putExtra("showUnpublishedArticles", correctFirstCharacter)
        }
        projectIntent.putExtra("REQUEST_CODE", PROJECT_ACTIVITY_REQUEST_ID)
        launcher.launch(projectIntent, null)
    }

    /**
     * Opens the report-a-problem fragment (1) in a new task with "REQUEST_CODE" 13.
     */
    fun navigateToReportAProblemForProject(project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = navigateToDialog(activity, 1, project, collection, contentItem, 2)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("REQUEST_CODE", 13)
        launcher.launch(intent, null)
    }


    /**
     * Opens the search screen, passing the query as "searchQuery".
     */
    fun navigateToSearch(query: String?, project: TWXProject?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXSearchActivity::class.java)
        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("searchQuery", query)
        intent.putExtra("REQUEST_CODE", 10)
        launcher.launch(intent, null)
    }

    /**
     * Opens the settings fragment (0) of the dialog activity; the analytics event is sent only
     * when a project is given.
     */
    fun navigateToSettingsForProject(project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, activity: Activity, launcher: ActivityResultLauncher<Intent>): Boolean {
        if (project != null) {
            TWXNewAnalyticsService.getInstance(activity)?.trackViewSettings(project)
        }

        val intent = navigateToDialog(activity, 0, project, collection, contentItem, 2)
        intent.putExtra("REQUEST_CODE", 9)
        launcher.launch(intent, null)
        // The return value is always true.
        return true
    }

    /**
     * Shows a collection as either its detail screen or its browse screen. PDF items are sent back
     * through navigateToContentItem, so the PDF access rules there also apply here.
     */
    fun navigateToViewControllerForCollection(collection: TWXCollection?, contentItem: TWXContentItem?, project: TWXProject, activity: Activity, showBackButton: Boolean, shouldReload: Boolean, pageNumber: Int, launcher: ActivityResultLauncher<Intent>) {
        if (collection == null) {
            TWXAlerter.showError("COLLECTION OR PROJECT EQUALS NULL", activity)
            return
        }

        // A PDF item opens directly, unless its collection is atomic and not offline
        if (contentItem != null && contentItem.contentType.equals("pdf", ignoreCase = true) && (!collection.isAtomic || collection.isAtomic && collection.isOffline)) {
            navigateToContentItem(contentItem, collection, project, 0, activity, launcher)
            return
        }

        lateinit var intent: Intent
        var options: ActivityOptionsCompat? = null
        // Only the exact value "detail" opens the detail screen; any other value, including null,
        // opens the browse screen.
        if (collection.openCollectionAs == "detail") {
            intent = getProjectIntent(activity, TWXDetailCollectionActivity::class.java, project, collection, contentItem)
        } else {
            intent = getProjectIntent(activity, TWXBrowseCollectionActivity::class.java, project, collection, contentItem)
        }

        // Transition options are used only when opening a root collection with no item; every
        // other launch uses no options.
        if (collection.isRoot && contentItem == null) {
            options = TWXActivityKit.configureTransitions(activity)
        }

        intent.putExtra("contentItem", contentItem as Parcelable?)
        intent.putExtra("page_number", pageNumber)
        intent.putExtra("show.back.button", showBackButton)
        intent.putExtra("shouldReload", shouldReload)
        intent.putExtra("REQUEST_CODE", 10)

        // The "contentItem" extra above overwrites the same value that getProjectIntent already
        // set.
        launcher.launch(intent, options)
    }

    /**
     * Opens the downloading screen to reload the project, with "REQUEST_CODE" 14.
     */
    fun reloadProject(project: TWXProject?, allowClose: Boolean, reloadData: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXDownloadingActivity::class.java)
        intent.putExtra("project", project as Parcelable?)
        intent.putExtra("allowClose", allowClose)
        intent.putExtra("reloadData", reloadData)
        intent.putExtra("REQUEST_CODE", 14)
        launcher.launch(intent, null)
    }

    /**
     * Shorthand for navigateToViewControllerForCollection with no reload and page 0.
     */
    fun navigateToCollection(collection: TWXCollection, project: TWXProject, showBackButton: Boolean, contentItem: TWXContentItem?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        navigateToViewControllerForCollection(collection, contentItem, project, activity, showBackButton, false, 0, launcher)
    }

    /**
     * Opens a collection to read the item a link leads to: the given item, else the item whose id, name
     * or title is the link (quotes dropped), in the given collection, else in the item's own
     * collection; at the given page, else at the link's page (its fragment or last path segment,
     * 1-based). Link handlers call it from database tasks, so the look-up runs on IO and the screen
     * opens on the main thread.
     */
    fun navigateToReadCollection(url: String, link: String?, project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, pageNumber: Int?, showBackButton: Boolean, shouldReload: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>, fromToc: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val database = TWXDatabaseHelper.getDatabase(activity)!!
            // trim('"') removes quote characters only at the ends: "\"intro\"" becomes "intro",
            // while inner quotes stay.
            val name = link?.trim('"')
            // A given item skips the lookup. With a collection, the lookup goes through
            // TWXDatabaseHelper for that collection; without one, it tries the item id first and
            // then the name.
            val item = contentItem ?: name?.let {
                if (collection != null) TWXDatabaseHelper.getItemById(activity, it, collection)
                else database.itemDao().getById(it) ?: database.itemDao().findbyName(it)
            }
            // If no collection is given and no item is found, readCollection stays null, and
            // navigateToViewControllerForCollection shows its error alert instead of opening a
            // screen.
            val readCollection = collection ?: item?.collectionId?.let { database.collectionsDao().getById(it) }
            val uri = Uri.parse(url)
            // Example: for a URL ending in "#3" with no pageNumber, the fragment "3" gives page 2.
            // A missing or non-numeric fragment and last segment give page 0.
            val page = pageNumber ?: ((uri.fragment ?: uri.lastPathSegment)?.toIntOrNull()?.minus(1) ?: 0)
            withContext(Dispatchers.Main) {
                navigateToViewControllerForCollection(readCollection, item, project, activity, showBackButton, shouldReload, page, launcher)
            }
        }
    }
}
