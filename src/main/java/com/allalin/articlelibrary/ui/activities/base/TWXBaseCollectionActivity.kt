/*
 * Each screen reads its project, collection and content item from the intent extras in onCreate.
 * It then loads the collection style in a database task and calls onStyleLoaded. Database work
 * goes through TWXDatabaseHelper.executeTask, where executeQuery returns a value that onResult
 * then receives. Results of started screens come back through the two launchers and are handled by
 * the companion methods. There are two reload paths. forceFullReloadWithHUD goes through the
 * navigator's progress screen. fullReload calls the platform, then updateProject reads the
 * database again and ends in reloadData. The loading button follows isLoadingBackground, and the
 * kept menu lets the drawer disable or enable toolbar items.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Base of the screens that show a collection (browse, library, search, downloads, detail): it reads
 * the project, collection and content item from the intent, loads the collection style, installs
 * the toolbar buttons and handles them, reloads the project, follows the hamburger drawer, and
 * switches collections between online and offline.
 */
abstract class TWXBaseCollectionActivity : TWXBaseActivity(), DrawerLayout.DrawerListener,
    TWXMenuItemsClickListener, TWXWebView.CustomViewListener {

    /**
     * Set by loadStyle and by loadStyles; stays null until one of them finishes, or when no style
     * matches.
     */
    var style: TWXCollectionStyle? = null
    /**
     * The item last opened through openContentItem; the offline toolbar button uses it before
     * contentItem.
     */
    var clickedContentItem: TWXContentItem? = null
    /**
     * Taken from the "page_number" extra, 0 when absent.
     */
    var itemPageNumber = 0
    /**
     * Set to this screen in onCreate; null before that.
     */
    open var context: Activity? = null
    var isIconDownloadOnDemand = false
    var isDownloadRemoved = false
    /**
     * Taken from the "show.back.button" extra, false when absent.
     */
    var showBackButton = false
    /**
     * True while a reload with the loading button runs or an offline download is going on.
     * updateProject's result clears it, and checkDownloadingState sets it to follow the download.
     */
    var isLoadingBackground = false
    var isEntitlementPopupLaunched = false
    /**
     * When true, updateProject() reloads the data; it is cleared once that reload has run.
     */
    var reloadNeeded = false
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * A main-thread handler for the 6-second download polling; onDestroy empties it.
     */
    val refresh = Handler(Looper.getMainLooper())

    /**
     * Registered while the activity is built, as the Activity Result API requires registration
     * before the screen starts. Screens opened from here return through it, tagged 0.
     */
    open val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult(), BaseCollectionCallback(this, 0))
    /**
     * Account picker results come back through it, tagged 1.
     */
    val accountPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult(), BaseCollectionCallback(this, 1))

    /** Answers the tp-get-custom-vars and tp-set-custom-vars requests of the web cells and menus. */
    val twxWebviewListener: TWXWebViewListener = object : TWXWebViewListener {
        // The web view and the project must be present; a null one throws here.
        override fun onGetCustomVars(url: String?, currentWebview: WebView?, context: Context?) {
            TWXJavaScriptKit.runGetCustomVars(this@TWXBaseCollectionActivity, Uri.parse(url), currentWebview!!, project!!)
        }

        override fun onSetCustomVars(url: String?, context: Context?) {
            // When process returns true, the project is reloaded behind the progress screen.
            if (TWXCustomVars.instance.process(this@TWXBaseCollectionActivity, Uri.parse(url), project!!.id)) {
                forceFullReloadWithHUD(launcher)
            }
        }
    }

    /**
     * The menu last built in onCreateOptionsMenu; the enable and disable helpers work on it and do
     * nothing while it is null.
     */
    private var menu: Menu? = null
    private var drawerOpen = false
    /**
     * Flipped by toggleDebugOption; read through isShowDebugInfo.
     */
    private var showDebugInfo = false
    /**
     * Set from outside; cleared when a started screen answers 3 or 11.
     */
    private var paywallActivityCalled = false
    /**
     * True only while the reloadData call inside
     * toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog runs.
     */
    private var toggleOfflineCollection = false

    companion object {
        /**
         * Item ids given to the toolbar entries and matched in onOptionsItemSelected.
         */
        const val MENU_SHARE = 1
        const val MENU_TOC = 2
        const val MENU_RELOAD = 3
        const val MENU_SETTINGS = 4
        const val MENU_LOADING = 5
        const val MENU_HAMBURGER = 6
        const val MENU_OFFLINE = 7

        /** Set when the reader asked to download a collection (download icon, long press, toolbar button). */
        var isOnDemand = false

        /**
         * The results of the screens this one started: 6 closes this one too, 5 goes back to the root,
         * 8 goes up the given number of screens, 1 reloads the project and 9 the data; an "error"
         * extra is shown.
         */
        @JvmStatic
        fun handleFirstActivityResult(activity: TWXBaseCollectionActivity, result: ActivityResult) {
            // With no data, the error is null and the message defaults to 2, which matches no
            // branch, so nothing happens.
            val data = result.data
            val error = data?.getStringExtra("error")
            // An error returns early, so its result message is never acted on; an app key error is
            // dropped without any dialog.
            if (error != null) {
                if (!activity.isInvalidAppKeyException(error)) activity.displayError(error)
                return
            }
            when (val message = activity.getResultMessage(data)) {
                6 -> TWXActivityKit.finishWithMessage(6, activity)
                // On the root collection, a "go to root" answer reloads the data instead of
                // closing the screen.
                5 -> if (activity.collection?.isRoot != true) TWXActivityKit.finishWithMessage(5, activity) else activity.reloadData(activity.launcher) {}
                8 -> {
                    // The level count is read from its extra and is -1 when absent. For example, 3
                    // closes this screen and passes 2 on, while 1 or less does nothing.
                    val levels = data?.getIntExtra("com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK", -1) ?: -1
                    if (levels > 1 && activity.collection?.isRoot != true) TWXActivityKit.finishWithNavigateUp(activity, levels - 1)
                }
                // 1 runs the full reload behind the progress screen; 9 only shows the data again.
                1 -> activity.forceFullReloadWithHUD(activity.launcher)
                9 -> activity.reloadData(activity.launcher) {}
                else -> if (message == 3 || message == 11) activity.setPaywallActivityCalled(false)
            }
        }

        /** The account chosen in the account picker is kept for restoring purchases. */
        @JvmStatic
        fun handleSecondActivityResult(activity: TWXBaseCollectionActivity, result: ActivityResult) {
            // The account is kept only when the picker returned OK and named an account.
            val account = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            if (result.resultCode == Activity.RESULT_OK && account != null) {
                TWXDeviceKit.includeAccountDevice(activity, account)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so anything that reads context during the rest of onCreate finds the screen.
        context = this
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        @Suppress("DEPRECATION")
        project = intent.getParcelableExtra("project")
        @Suppress("DEPRECATION")
        collection = intent.getParcelableExtra("collection")
        @Suppress("DEPRECATION")
        contentItem = intent.getParcelableExtra("contentItem")
        // The three objects come from parcelable extras and stay null when an extra is missing.
        itemPageNumber = intent.getIntExtra("page_number", 0)
        showBackButton = intent.getBooleanExtra("show.back.button", false)
        // loadStyle needs the project and the collection, so it runs only after they are read;
        // without either, no style loads and onStyleLoaded is never called.
        loadStyle()
    }

    override fun onResume() {
        super.onResume()
        // The flag is shared by all screens and cleared before the reload, so only the first
        // collection screen to resume after it was set reloads.
        if (isReloadData()) {
            setReloadData(false)
            reloadData(launcher) {}
        }
    }

    override fun onDestroy() {
        // Drops a pending download check, so none runs after the screen is gone.
        refresh.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** The style of the shown collection, read from the database; onStyleLoaded follows. */
    private fun loadStyle() {
        // Returns silently when the project or collection is missing.
        val project = project ?: return
        val collection = collection ?: return
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollectionStyle?> {
            override fun executeQuery(database: TWXDatabase): TWXCollectionStyle? =
                database.collectionStyleDao().getFromCollectionStyleId(project.id, collection.collectionStyleId)

            override fun onResult(result: TWXCollectionStyle?) {
                // The style is stored before onStyleLoaded runs; it is null when no style matches
                // the collection's style id.
                style = result
                onStyleLoaded()
            }
        })
    }

    /**
     * Called when the style query answers, with the style already in the style field.
     */
    abstract fun onStyleLoaded()

    /** Shows the collection's data again; the base refreshes the toolbar and then runs onClickListener. */
    open fun reloadData(launcher: ActivityResultLauncher<Intent>, onClickListener: () -> Unit) {
        // The menu is rebuilt first, so the toolbar reflects the current state before the listener
        // runs.
        invalidateOptionsMenu()
        onClickListener()
    }

    /**
     * Fetches the project again from the platform, reads project and collection back from the
     * database, reloads the screen and then runs the callback; showHud shows the loading button meanwhile.
     */
    fun fullReload(showHud: Boolean, callback: TWXCallback?) {
        // No project means no call and no callback.
        val project = project ?: return
        // With showHud the flag is set before the menu is rebuilt, so the loading button appears
        // during the call.
        if (showHud) {
            isLoadingBackground = true
            invalidateOptionsMenu()
        }
        ApplicationCalls.application(this, project.id, project.entitlementToken, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, body: Void?) {
                // Success and failure both end by reading the database again and reloading, so the
                // callback always runs once the call answers.
                updateProject(true, callback)
            }

            override fun onFailure(t: Throwable?) {
                // The failure's message is shown first; the screen still reloads with what the
                // database holds.
                displayError(t?.message)
                updateProject(true, callback)
            }
        })
    }

    /** The project reloaded behind the progress screen (TWXDownloadingActivity); its result reloads the data. */
    override fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>) {
        // The project, this screen and the launcher go to the navigator, so the progress screen's
        // answer comes back through the launcher.
        TWXNavigator.reloadProject(project, false, true, this, launcher)
    }

    /** Reads project and collection back from the database; reloads when the project was reloaded meanwhile. */
    fun updateProject() {
        // Reloads when the shared flag or this screen's reloadNeeded asks for it; otherwise it
        // only rebuilds the menu.
        updateProject(isReloadData() || reloadNeeded, null)
    }

    private fun updateProject(reload: Boolean, callback: TWXCallback?) {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // A row missing from the database keeps the object the screen already has; the
                // project and collection fields are replaced inside the database task.
                project = database.projectsDao().getProjectById(project?.id) ?: project
                collection = collection?.let { database.collectionsDao().getById(it.id) } ?: collection
                return null
            }

            override fun onResult(result: Any?) {
                // The loading button is turned off on either path, because both rebuild the menu.
                isLoadingBackground = false
                if (reload) {
                    reloadNeeded = false
                    // Both reload flags are cleared before reloadData, so the reload is not run
                    // again on the next resume.
                    setReloadData(false)
                    reloadData(launcher) {}
                } else {
                    invalidateOptionsMenu()
                }
                // The callback runs after the reload or the menu rebuild.
                callback?.callback()
            }
        })
    }

    /** While the project's offline download runs, the loading button shows; checked again every 6 seconds. */
    fun checkDownloadingState() {
        val project = project ?: return
        // A missing job manager counts as not downloading.
        val downloading = TWXDownloadManager.getJobManager(this)?.isDownloadingProject(project.id) == true
        // The screen acts only when the state changes. For example, starting while not loading and
        // then finding a download sets the flag and shows the loading button. A later check that
        // finds none clears the flag and reloads the data.
        if (downloading != isLoadingBackground) {
            isLoadingBackground = downloading
            if (downloading) invalidateOptionsMenu() else reloadData(launcher) {}
        }
        // The check posts itself again only while the download runs, so polling stops on its own.
        if (downloading) {
            refresh.postDelayed({ checkDownloadingState() }, 6000)
        }
    }

    /** Opens the collection with this id, then runs after. */
    fun goToCollection(id: String, activity: Activity, after: () -> Unit) {
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXCollection?> {
            // Runs as a database task; the collection may be missing.
            override fun executeQuery(database: TWXDatabase): TWXCollection? = database.collectionsDao().getById(id)

            override fun onResult(result: TWXCollection?) {
                // No navigation when the id matches no collection, but after runs either way.
                if (result != null) {
                    // Requires a project; navigation goes through this screen's launcher even when
                    // another activity is passed.
                    TWXNavigator.navigateToViewControllerForCollection(result, null, project!!, activity, true, false, 0, launcher)
                }
                after()
            }
        })
    }

    /** A menu action is a link (tp-search://, tp-library://, a collection, a web page, ...). */
    fun actionLauncher(action: String?) {
        // Empty actions, or a screen without a project, are ignored.
        if (action.isNullOrEmpty() || project == null) return
        TWXUrlNavigator(action, this, launcher, project!!, collection).start()
    }

    fun navigateToWebLink(item: TWXContentItem) {
        // An item without contentData does nothing; the item itself goes to the navigator with the
        // project and collection.
        TWXUrlNavigator(item.contentData ?: return, this, launcher, project!!, collection, item).start()
    }

    /** The shown content item read again from the database (for example after its files were removed). */
    fun reloadContentItem(item: TWXContentItem?) {
        // An item with no id is ignored.
        val id = item?.id ?: return
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXContentItem?> {
            override fun executeQuery(database: TWXDatabase): TWXContentItem? = database.itemDao().getById(id)

            override fun onResult(result: TWXContentItem?) {
                // The result is applied only if the screen still shows the same item, so a late
                // answer cannot replace a newer one.
                if (result != null && contentItem?.id == id) contentItem = result
            }
        })
    }

    /**
     * Defaults to 2, the back message, when there is no data or no message extra.
     */
    fun getResultMessage(data: Intent?): Int = data?.getIntExtra("com.allalin.twixlreader.MESSAGE", 2) ?: 2

    fun setPaywallActivityCalled(called: Boolean) {
        paywallActivityCalled = called
    }

    fun setOptionActionBar(showBack: Boolean, title: String?) {
        configureWithProject(project, showBack, title)
    }

    /**
     * Errors are shown with a null callback, so the dialog only closes.
     */
    fun displayError(message: String?) {
        TWXAlerter.showError(message, this)
    }

    /** An invalid app key error is not shown to the reader. */
    fun isInvalidAppKeyException(message: String?): Boolean = message?.contains("app key", ignoreCase = true) == true

    fun isShowDebugInfo(): Boolean = showDebugInfo

    open fun toggleDebugOption() {
        showDebugInfo = !showDebugInfo
    }

    fun isDrawerOpen(): Boolean = drawerOpen

    /**
     * Lets reloadData overrides tell an offline switch apart from an ordinary reload.
     */
    fun isToggleOfflineCollection(): Boolean = toggleOfflineCollection

    // MARK: offline toggles

    /** Asks first, then downloads the collection for offline reading. */
    fun toggleOfflineOptionCollectionOnlineOnDemandWithDialog(project: TWXProject, collection: TWXCollection, callback: TWXCallbackWithResult<Boolean>) {
        // The dialog has an empty title; the download starts only when the reader presses the
        // download button.
        TWXAlerter.showOkCancel("", getString(R.string.offline_dialog_download_text), this,
            getString(R.string.offline_download_button), getString(R.string.offline_cancel_button), object : TWXCallback() {
                override fun callback() {
                    toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(project, collection, callback)
                }
            })
    }

    /** Marks the collection offline, starts its download and answers true. */
    fun toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(project: TWXProject, collection: TWXCollection, callback: TWXCallbackWithResult<Boolean>) {
        // The offline flag is saved first; the download starts once the database write has
        // finished.
        saveCollectionOffline(collection, true) {
            TWXDownloadManager.getJobManager(this)?.startDownloadingCollections(project, arrayOf(collection))
            // The on-demand request is treated as handled once the download has started.
            isOnDemand = false
            // The screen's data is shown again without rebuilding it (see isToggleOfflineCollection).
            toggleOfflineCollection = true
            reloadData(launcher) {}
            // The flag is reset right after the reloadData call returns.
            toggleOfflineCollection = false
            // Answers true: the collection is now offline.
            callback.callback(true)
        }
    }

    /** Removes the offline files of the collection, after asking when there are any; answers false. */
    fun toggleOfflineOptionCollectionOffline(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, callback: TWXCallbackWithResult<Boolean>) {
        // Kept so renewCollectionOffline can find the collection once the database task reports
        // that it holds no files.
        toggledCollection = collection
        TWXDatabaseHelper.executeTask(this, ToggleOfflineOptionCollectionOfflineCallback(project, collection, this, contentItem, callback))
    }

    /**
     * The collection handed to the last toggleOfflineOptionCollectionOffline call; null until one
     * happens.
     */
    private var toggledCollection: TWXCollection? = null

    /** The collection being switched that turned out to hold no files: only its offline flag is set. */
    fun renewCollectionOffline(isOffline: Boolean) {
        // Does nothing when no collection has been switched yet.
        val collection = toggledCollection ?: return
        saveCollectionOffline(collection, isOffline) { reloadData(launcher) {} }
    }

    private fun saveCollectionOffline(collection: TWXCollection, isOffline: Boolean, then: () -> Unit) {
        // The flag is changed on the shared object before the write, so the screen sees it even
        // before the database task ends.
        collection.isOffline = isOffline
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // The whole collection object is written with insert, so other changes made to it
                // are saved too.
                database.collectionsDao().insert(collection)
                return null
            }

            override fun onResult(result: Any?) {
                then()
            }
        })
    }

    /** Opens a tapped item with the collection it belongs to (which may not be the one shown). */
    fun openContentItem(contentItem: TWXContentItem) {
        // Stored before the lookup, so the offline toolbar button can act on this item.
        clickedContentItem = contentItem
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection?> {
            override fun executeQuery(database: TWXDatabase): TWXCollection? = database.collectionsDao().getById(contentItem.collectionId)

            override fun onResult(result: TWXCollection?) {
                // Uses the shown collection when the item's own collection is missing from the
                // database; requires a project.
                TWXNavigator.navigateToContentItem(contentItem, result ?: collection, project!!, 0, this@TWXBaseCollectionActivity, launcher)
            }
        })
    }

    /** The collection style and the cell style with these ids (the library, search or downloads styles); then runs. */
    fun loadStyles(collectionStyleId: String?, cellStyleId: String?, then: (TWXItemStyle?) -> Unit) {
        // Without a project, nothing loads and then never runs.
        val project = project ?: return
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXItemStyle?> {
            override fun executeQuery(database: TWXDatabase): TWXItemStyle? {
                // The collection style is stored in the style field inside the task; onStyleLoaded
                // is not called on this path.
                style = database.collectionStyleDao().getFromCollectionStyleId(project.id, collectionStyleId)
                return database.itemStyleDao().getById(project.id, cellStyleId)
            }

            override fun onResult(result: TWXItemStyle?) {
                // Then receives the cell style, which is null when no style matches.
                then(result)
            }
        })
    }

    fun toggleDownloadIconClickedOfflineCollectionOption(item: TWXContentItem, callback: TWXCallbackWithResult<Boolean?>) {
        // Both item actions run as database tasks and report through the callback.
        TWXDatabaseHelper.executeTask(this, ToggleDownloadIconClickedOfflineCollectionOptionCallback(item, this, callback))
    }

    fun toggleLongPressOfflineCollectionOption(item: TWXContentItem, callback: TWXCallbackWithResult<Boolean?>) {
        TWXDatabaseHelper.executeTask(this, ToggleLongPressOfflineCollectionOptionCallback(item, this, callback))
    }

    // MARK: toolbar

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The old entries are removed, so install calls made during each rebuild do not add
        // duplicates.
        menu.clear()
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    fun installLoadingButton(menu: Menu) {
        // A spinner view takes the item's place and is always shown in the bar.
        menu.add(Menu.NONE, MENU_LOADING, Menu.NONE, R.string.menu_loading).setActionView(ProgressBar(this))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installReloadButton(menu: Menu, project: TWXProject?) {
        // The reload, settings and menu buttons are left out when there is no project.
        if (project != null) addButton(menu, MENU_RELOAD, R.string.reload_button)
    }

    fun installSettingsButton(menu: Menu, project: TWXProject?) {
        if (project != null) addButton(menu, MENU_SETTINGS, R.string.settings_button)
    }

    fun installMenuButton(menu: Menu, project: TWXProject?) {
        if (project != null) addButton(menu, MENU_HAMBURGER, R.string.menu_button)
    }

    fun installShareButton(menu: Menu, project: TWXProject) {
        addButton(menu, MENU_SHARE, R.string.share_button)
    }

    fun installTocButton(menu: Menu, collection: TWXCollection, project: TWXProject) {
        addButton(menu, MENU_TOC, R.string.toc_button)
    }

    /** The download-for-offline button of a collection; its icon tells whether the collection is offline. */
    fun installOfflineButton(menu: Menu, collection: TWXCollection) {
        // The cloud-queue icon marks an offline collection, and the download icon marks one that
        // is online.
        menu.add(Menu.NONE, MENU_OFFLINE, Menu.NONE, R.string.offline_download_button)
            .setIcon(if (collection.isOffline) R.drawable.ic_cloud_queue else R.drawable.ic_cloud_download)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    private fun addButton(menu: Menu, id: Int, title: Int) {
        // Shown in the bar with its label when there is room, otherwise in the overflow menu.
        menu.add(Menu.NONE, id, Menu.NONE, title).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
    }

    fun menuItemEnableOnlyOne(id: Int) {
        val menu = menu ?: return
        for (i in 0 until menu.size()) {
            // Only the item with this id stays enabled; the others are disabled.
            menu.getItem(i).isEnabled = menu.getItem(i).itemId == id
        }
    }

    fun menuItemEnableAlViewsAgain() {
        val menu = menu ?: return
        for (i in 0 until menu.size()) {
            // Every item is enabled again, including ones that were disabled for other reasons.
            menu.getItem(i).isEnabled = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves like the back button.
            android.R.id.home -> onBackDispatched()
            MENU_RELOAD -> forceFullReloadWithHUD(launcher)
            MENU_SETTINGS -> TWXNavigator.navigateToSettingsForProject(project, collection, contentItem, this, launcher)
            MENU_TOC -> onDetailPageToggleTOC()
            MENU_OFFLINE -> {
                // Without a collection, the press is consumed and nothing happens.
                val collection = collection ?: return true
                if (collection.isOffline) {
                    // An offline collection has its files removed. This needs an item (the clicked
                    // one first) and a project, and without an item the press only gets consumed.
                    toggleOfflineOptionCollectionOffline(project!!, collection, clickedContentItem ?: contentItem ?: return true, OnOptionsItemSelectedCallback(item, this))
                } else {
                    // Marked as on demand before the dialog, so the flag is set even if the reader
                    // cancels.
                    isOnDemand = true
                    toggleOfflineOptionCollectionOnlineOnDemandWithDialog(project!!, collection, OnOptionsItemSelectedCallback(item, this))
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled id, even one that did nothing, reports the press as consumed.
        return true
    }

    /**
     * No table of contents here; detail screens override it.
     */
    override fun onDetailPageToggleTOC() {
    }

    override fun onDetailPageHideTOC() {
    }

    // MARK: drawer

    open fun onPreDrawerOpen() {
        // While the drawer is open, only the hamburger button stays usable.
        menuItemEnableOnlyOne(MENU_HAMBURGER)
    }

    /**
     * Reverses onPreDrawerOpen by enabling every item again.
     */
    open fun onPreDrawerClosed() {
        menuItemEnableAlViewsAgain()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    /**
     * Tracks whether the drawer is open for isDrawerOpen and onDrawerStateChanged.
     */
    override fun onDrawerOpened(drawerView: View) {
        drawerOpen = true
    }

    override fun onDrawerClosed(drawerView: View) {
        drawerOpen = false
        // The flag is cleared before the items are enabled again.
        onPreDrawerClosed()
    }

    override fun onDrawerStateChanged(newState: Int) {
        // Any drag or settle while the drawer is closed counts as the start of opening, so the
        // toolbar is restricted as soon as the drawer moves, and this can run more than once per
        // opening.
        if (newState != DrawerLayout.STATE_IDLE && !drawerOpen) {
            onPreDrawerOpen()
        }
    }

    // MARK: full-screen video of the web views

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
    }

    /**
     * Full-screen video is not handled here; show and hide do nothing.
     */
    override fun onHideCustomView(view: WebView?) {
    }
}
