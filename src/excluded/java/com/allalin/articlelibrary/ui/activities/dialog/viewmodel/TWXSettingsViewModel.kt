package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.databinding.ObservableBoolean
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class TWXSettingsViewModel(project: TWXProject?, private val collection: TWXCollection?, private val item: TWXContentItem?, activity: Activity?, switcher: TWXFragmentSwitcher?) :
    TWXBaseFragmentViewModel<TWXSettingsFragment?>(project, activity!!, switcher!!), PurchasesUpdatedListener {
    private lateinit var accountPickerLauncher: ActivityResultLauncher<Intent>
    var isLoading = ObservableBoolean(false)
    var hasPurchases = ObservableBoolean(false)
    fun setAccountPickerLauncher(launcher: ActivityResultLauncher<Intent>) {
        this.accountPickerLauncher = launcher
    }

    /**
     * Starts the asynchronous product lookup as soon as the view model is created, so hasPurchases
     * may change after the screen has already bound to it.
     */
    init {
        shouldShowPurchases()
    }

    val isNotificationEnabled: Boolean
        get() {
            // Google Play builds never report notifications as enabled, whatever token is stored.
            // Other builds count them as enabled only when a push token exists.
            if (TWXReaderSettings.appBuildType().equals("android-google-play", ignoreCase = true)) {
                return false
            }
            return if (TextUtils.isEmpty(TWXPreferences.pushNotificationToken(activity))) {
                false
            } else true
        }

    // Project
    val versionInfo: String
        get() {
            // Reviewers see the library's name, version and build instead of the app's full name.
            if (isReviewer()) {
                return twixlVersion
            }
            return TWXReaderSettings.fullAppName(activity)
        }

    fun getPrivacyPolicyTitle(): String? {
        if (isReviewer()) {
            return getString(R.string.settings_privacy_policy)
        }
        val project = project.get()
        return project?.privacyPolicyButtonTitle
    }

    fun calculateDiskUsage() {
        isLoading.set(true)
        TWXDiskUsageKit.diskUsageInfo(activity, object : TWXCallbackCompletion {
            override fun complete(message: String?) {
                isLoading.set(false)
                TWXAlerter.showMessage(null, "Info", getString(R.string.ok), activity, null)
            }
        })
    }

    fun cleanUpCache() {
        isLoading.set(true)
        TWXCacheKit.fullCleanupCache(activity, object : TWXCallback() {
            override fun callback() {
                isLoading.set(false)
            }
        })
    }

    val hasAdvancedFilterLog: Boolean
        get() {
            // Google Play builds never offer the advanced filter log.
            if (TWXReaderSettings.appBuildType().equals("android-google-play", ignoreCase = true)) {
                return false
            }

            val project = project.get()
            if (project != null) {
                return project.hasAdvancedFilterLog(activity)
            }
            return false
        }

    fun showAdvancedFilterLog() {
        val project = project.get()
        val bundle = Bundle()

        if (project != null) {
            val filePath = project.getAdvancedFilterLogPath(activity)

            try {
                bundle.putString("url.webview", File(filePath).toURI().toURL().toString())
                // The log is opened in the web view through a file URL. Any failure while building
                // that URL is logged, and no navigation happens.
                switcher.switchFragment(5, "to_webview", bundle)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    fun goToSubscriptions() {
        try {
            val project = project.get()
            if (project != null) {
                val extras = Bundle()
                // Paywall type 2 opens the subscriptions paywall with the restore button hidden,
                // since restoring is offered as its own setting.
                extras.putInt("paywall_type", 2)
                extras.putBoolean("displayPaywallRestoreButton", false)
                switcher.switchFragment(4, "paywall", extras)
            }
        } catch (ignored: Exception) {
        }
    }

    // Feedback
    fun goToReportAProblem() {
        switcher.switchFragment(1, "to_report_a_problem", null)
    }

    fun goToSupportSite() {
        val extras = Bundle()
        try {
            extras.putString("url.webview", "https://api.publisher.example/redirect/help")
        } catch (ignored: Exception) {
        }
        switcher.switchFragment(5, "to_support_site", extras)
    }

    // Legal
    fun goToPrivacyPolicy() {
        val project = project.get()
        val extras = Bundle()
        try {
            // Reviewers, and screens without a project, get the platform privacy URL instead of
            // the project's own.
            if (isReviewer() || project == null) {
                extras.putString("url.webview", "https://platform.publisher.example/privacy?app=reader")
            } else {
                extras.putString("url.webview", project.privacyPolicyUrl)
            }
        } catch (ignored: Exception) {
        }

        switcher.switchFragment(5, "to_webview", extras)
    }

    fun getCopyrightInfo(): String {
        // The end year is read from the device clock each time, for example "© 2010-2024".
        return "© 2010-" + Calendar.getInstance().get(Calendar.YEAR) + " Example Publisher Inc."
    }

    // Advanced
    fun exportDatabase() {
        val databaseFile = File(TWXDatabaseHelper.getDatabasePath(activity))
        exportADatabase(databaseFile, "A regular database")
    }

    fun exportSearchDatabase() {
        val project = project.get()
        if (project != null) {
            val databaseFile = TWXDatabaseHelper.getSearchDBPath(activity, project.getId())
            exportADatabase(databaseFile, "The Search Database")
        }
    }

    private fun exportADatabase(databaseFile: File, subject: String) {
        // Check if exists
        if (databaseFile.exists()) {
            // Build Intent
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("application/x-sqlite3")

            // Create file to export
            val pathOfTempFile = "${activity.getExternalFilesDir(null)!!.path}/temp.sqlite"
            val temp = File(pathOfTempFile)
            try {
                // Both branches end with a freshly created empty file. If the copy fails, the
                // IOException is only printed and the empty or partial temp file is still attached
                // to the share.
                if (temp.exists()) {
                    temp.delete()
                    temp.createNewFile()
                } else {
                    temp.createNewFile()
                }
                copy(databaseFile, temp)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Add things into the intent
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // trimIndent removes the common leading whitespace and the blank first and last lines,
            // leaving a single line: "Here you have the database from <package>".
            var chooserTitle = "\n"
                .plus("                Here you have the database from ${activity.applicationContext.packageName}\n")
                .plus("                \n                ")
                .trimIndent()
            val projectOne = project.get()
            if (projectOne != null) {
                chooserTitle = chooserTitle
                    .plus("\n                    Last project Id:${projectOne.getId()}\n                    \n                    ".trimIndent())
                    .plus("\n                    Last project Title:${projectOne.getTitle()}\n                    \n                    ".trimIndent())
            }
            intent.putExtra(Intent.EXTRA_TEXT, chooserTitle)
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", temp))

            // NEW_TASK lets the chooser be started even when the context is not an activity task.
            // READ_URI_PERMISSION lets the receiving app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Launch Intent
            activity.startActivity(Intent.createChooser(intent, "Export Database"))
        } else {
            TWXAlerter.showError("Database does not exist $databaseFile", activity)
        }
    }

    val analyticsEnabled: Boolean
        get() = TWXPreferences.sendAnalyticsData(activity)

    fun setAnalyticsEnabled(isEnabled: Boolean) {
        TWXPreferences.setSendAnalyticsData(isEnabled, activity)
    }

    val shouldSimulateAppPurchases: Boolean
        get() {
            if (!hasPurchases.get()) {
                return false
            }
            return TWXInAppPurchasesKit.shouldSimulateInAppPurchases(activity)
        }

    fun restorePreviousPurchases() {
        if (!TWXReaderSettings.isReviewerMode) {
            // A restore needs a Google account on the device. Without one, the account picker is
            // launched instead and the method returns, so accountPickerLauncher must have been set
            // by setAccountPickerLauncher before this point, or the lateinit access throws.
            if (TWXDeviceKit.getAccountDevice(activity) == null) {
                TWXDeviceKit.launchGoogleAccountPicker(activity, accountPickerLauncher)
                return
            }

            isLoading.set(true)
            TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
                override fun complete(message: String?) {
                    isLoading.set(false)

                    // The completion can arrive off the main thread, so the alerts are posted on
                    // Dispatchers.Main. isLoading is an ObservableBoolean and is set directly
                    // before that.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (message != null) {
                            // The restore repo reports success with this exact text, compared
                            // without regard to case, or with a null message. Any other message is
                            // expected to be a numeric billing response code; a non-numeric string
                            // would throw at toInt.
                            if (message.equals("No previous purchases were restored", ignoreCase = true)) {
                                TWXAlerter.showMessage(
                                    R.string.restore_previous_purchases,
                                    R.string.previous_purchases_restored,
                                    R.string.ok,
                                    activity,
                                    null
                                )
                            } else {
                                // getErrorMessage returns null for OK, USER_CANCELED,
                                // ITEM_ALREADY_OWNED, and for SERVICE_DISCONNECTED in reviewer
                                // mode. In those cases a null is logged and passed to showError.
                                // Dismissing the error dialog retries the whole restore.
                                val errorMessage = getErrorMessage(message.toInt())

                                TWXLogger.error(errorMessage)
                                TWXAlerter.showError(errorMessage, activity) { dialog, which ->
                                    restorePreviousPurchases()
                                }
                            }
                        } else {
                            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, activity) { dialog, which ->
                                switcher.switchFragment(FragmentType.COLLECTION, FragmentSwitchArguments.settings_to_collection, null)
                            }
                        }
                    }
                }
            }, project.get()!!, activity).start()
        } else {
            TWXAlerter.showMessage(
                R.string.restore_previous_purchases,
                R.string.previous_purchases_restored,
                R.string.ok,
                activity,
                null
            )
        }
    }

    fun getErrorMessage(responseCode: Int): String? {
        var errorMessage: String? = null
        when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                if (isReviewer()) {
                    return null
                }
                errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_service_disconnected))
            }
            BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {}
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_service_unavailable))
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_billing_unavailable))
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_item_unavailable))
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            BillingClient.BillingResponseCode.ERROR -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_item_not_owned))
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> errorMessage = getString(R.string.purchase_error, getString(R.string.purchase_error_feature_not_supported))
            else -> errorMessage = getString(R.string.purchase_error, responseCode)
        }

        return errorMessage
    }

    fun registerTestDevice() {
        isLoading.set(true)
        // isLoading is set before this check, so with no project the spinner is never cleared.
        if (project.get() != null) {
            RegisterCalls.registerTestDevice(activity, project.get()!!, object : TWXRetroCallback<RegisterModel>() {
                override fun onResponse(responseCode: Int, model: RegisterModel?) {
                    TWXAlerter.showMessage(R.string.settings_register_test_device_title, R.string.settings_register_test_device_success, R.string.ok, activity, null)
                    isLoading.set(false)
                }

                override fun onFailure(e: Throwable?) {
                    isLoading.set(false)
                    TWXAlerter.showError(e!!.message, activity)
                }
            })
        }
    }

    fun crashTheApp() {
        TWXCrashKit.generateCrash()
    }

    fun exportCache() {
        val pathOfTempFile = "${activity.getExternalFilesDir(null)!!.path}/cache.zip"
        val temp = File(pathOfTempFile)
        if (temp.exists()) {
            temp.delete()
        }
        try {
            temp.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val filesPath = activity.filesDir.absolutePath
        zipFileAtPath(filesPath, temp.absolutePath)

        // Build Intent
        val intent = Intent(Intent.ACTION_SEND)

        // Add things into the intent
        intent.putExtra(Intent.EXTRA_SUBJECT, "Cache")
        intent.putExtra(Intent.EXTRA_TEXT, "Zip zip")
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", temp))

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Launch Intent
        activity.startActivity(Intent.createChooser(intent, "Export Cache"))
    }

    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        val BUFFER = 2048
        val sourceFile = File(sourcePath)

        try {
            val dest = FileOutputStream(toLocation)
            val out = ZipOutputStream(BufferedOutputStream(dest))
            if (sourceFile.isDirectory) {
                // The parent path length is the prefix removed from every entry name, so entries
                // keep the source folder's own name as their first path segment. For example,
                // /data/app/files/a.txt is stored as /files/a.txt, with its leading slash.
                zipSubFolder(out, sourceFile, sourceFile.parent!!.length)
            } else {
                val data = ByteArray(BUFFER)
                val fi = FileInputStream(sourcePath)
                val origin = BufferedInputStream(fi, BUFFER)
                val entry = ZipEntry(getLastPathComponent(sourcePath))
                entry.time = sourceFile.lastModified() // to keep modification time after unzipping
                out.putNextEntry(entry)
                var count: Int

                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
            }
            // Closing the ZipOutputStream writes the zip's central directory. An exception before
            // this line leaves the file without one, so it is not a readable zip.
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    private fun getLastPathComponent(filePath: String): String {
        // Splits only on "/", so this is the file name for Android paths. A path ending in "/"
        // yields an empty entry name.
        val segments = filePath.split("/").toTypedArray()
        if (segments.isEmpty()) return ""
        return segments[segments.size - 1]
    }

    @Throws(IOException::class)
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
        val BUFFER = 2048
        // listFiles returns null for unreadable folders, and the assertion turns that into an
        // exception that zipFileAtPath catches. The partial archive is then left on disk and is
        // still shared by exportCache, whose return value is ignored.
        val fileList = folder.listFiles()!!
        var origin: BufferedInputStream? = null
        for (file in fileList) {
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val unmodifiedFilePath = file.path
                val data = ByteArray(BUFFER)
                val relativePath = unmodifiedFilePath!!.substring(basePathLength)
                val fi = FileInputStream(unmodifiedFilePath)
                origin = BufferedInputStream(fi, BUFFER)
                val entry = ZipEntry(relativePath)
                entry.time = file.lastModified() // to keep modification time after unzipping
                out.putNextEntry(entry)
                var count: Int
                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                // origin is closed only after a full read. If a read fails, the exception leaves
                // the loop with that stream still open.
                origin.close()
            }
        }
    }

    /**
     * Intentionally empty: the billing client built in shouldShowPurchases needs a listener, but
     * this screen only queries product details and never starts a purchase flow, so no purchase
     * updates are handled here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
    }

    private fun shouldShowPurchases() {
        if (project.get() == null) {
            return
        }
        val productIdentifierList: MutableList<String?> = ArrayList()
        val productInAppList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        val productSubsList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<List<TWXDuration>> {
            override fun executeQuery(database: TWXDatabase): List<TWXDuration> {
                // Runs on the database helper's worker thread. project is read again here, after
                // the null check in shouldShowPurchases, which is why it is asserted non-null at
                // this point.
                return database.durationDao()!!.getByProjectId(project.get()!!.getId())
            }

            override fun onResult(result: List<TWXDuration>?) {
                // result is asserted non-null. An empty list is valid: it leaves hasPurchases
                // false and skips the billing connection entirely.
                for (duration in result!!) {
                    val productIdentifier = duration.productIdentifier
                    productIdentifierList.add(productIdentifier)
                    // Every product identifier is queried twice, once as a one-time product
                    // (INAPP) and once as a subscription (SUBS), because the duration row does not
                    // say which kind it is. A project with 3 durations produces 3 entries in each
                    // list.
                    var product: QueryProductDetailsParams.Product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIdentifier!!)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    productInAppList.add(product)
                    product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIdentifier)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    productSubsList.add(product)
                }

                // hasPurchases is set to true as soon as the project has at least one duration,
                // before the store answers. The product-detail queries below can only set it to
                // true again, never back to false, so a failed or empty query leaves the purchase
                // options shown.
                if (productIdentifierList.size > 0) {
                    hasPurchases.set(true) // Default value

                    // Shows In-App Purchases
                    try {
                        val billingClient = BillingClient.newBuilder(activity)
                            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                            .setListener(this@TWXSettingsViewModel)
                            .build()
                        billingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // The billing client is ready. You can query purchases here.
                                    TWXLogger.info("Google In-app Billing is set up OK")

                                    val queryProductParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                        .setProductList(productInAppList)
                                        .build()
                                    billingClient.queryProductDetailsAsync(queryProductParams
                                    ) { responseCode12: BillingResult, queryProductDetailsResult: QueryProductDetailsResult ->
                                        if (responseCode12.responseCode == BillingClient.BillingResponseCode.OK) {
                                            TWXLogger.info("queryInventoryAsync result: %s", queryProductDetailsResult.productDetailsList.toString())

                                            for (purchaseItem in productIdentifierList) {
                                                for (productIdentifierProductDetails in queryProductDetailsResult.productDetailsList) {
                                                    if (purchaseItem == productIdentifierProductDetails.productId) {
                                                        hasPurchases.set(true)
                                                    }
                                                }
                                            }
                                        }

                                        // The subscription query is issued inside the in-app
                                        // callback rather than in parallel, so that endConnection
                                        // runs only once, after both answers have arrived. It runs
                                        // whether or not the in-app query succeeded.
                                        val queryRequestSubProductParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                            .setProductList(productSubsList)
                                            .build()
                                        billingClient.queryProductDetailsAsync(queryRequestSubProductParams
                                        ) { responseCode1: BillingResult, queryProductDetailsResult2: QueryProductDetailsResult ->
                                            if (responseCode1.responseCode == BillingClient.BillingResponseCode.OK) {
                                                TWXLogger.info("queryInventoryAsync result: %s", queryProductDetailsResult2.productDetailsList.toString())

                                                for (purchaseItem in productIdentifierList) {
                                                    for (productIdentifierProductDetails in queryProductDetailsResult2.productDetailsList) {
                                                        if (purchaseItem == productIdentifierProductDetails.productId) {
                                                            hasPurchases.set(true)
                                                        }
                                                    }
                                                }
                                            }

                                            // Closes the connection after the second query. The
                                            // failed-setup branch below closes it as well, so each
                                            // path through the connection ends it exactly once.
                                            billingClient.endConnection()
                                        }
                                    }
                                } else {
                                    TWXLogger.paywallLog("Google In-app Billing setup failed (settings): ", billingResult.responseCode)
                                    billingClient.endConnection()
                                }
                            }

                            override fun onBillingServiceDisconnected() {
                            }
                        })
                    } catch (e: Exception) {
                        TWXLogger.error(e)
                    }
                }
            }
        })
    }

    private val twixlVersion: String
        get() {
            var twixlVersion = TWXReaderSettings.appName(activity) + " " + TWXReaderSettings.twixlVersion()
            twixlVersion += " build " + TWXReaderSettings.twixlBuild()
            return twixlVersion
        }

    companion object {
        @Throws(IOException::class)
        private fun copy(src: File?, dst: File?) {
            FileInputStream(src).use { `in` ->
                FileOutputStream(dst).use { out ->
                    // Transfer bytes from in to out
                    val buf = ByteArray(1024)
                    var len: Int
                    // Stops on a read of 0 or less rather than only on -1. A FileInputStream
                    // returns 0 only for a zero-length buffer, so with this 1024-byte buffer the
                    // loop ends at end of file.
                    while (`in`.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                }
            }
        }
    }
}
