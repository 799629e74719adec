/*
 * Answers screen-size, device-class, connectivity and install questions from a Context, and stores
 * small per-app values (launch count, account device, generated UUID) in SharedPreferences keyed
 * by the package name. On API 30+, screen size comes from the Activity's WindowMetrics; on older
 * versions it comes from the real display metrics. The portrait helpers take the min and max of
 * width and height so the result does not depend on the current rotation. The scaled variants
 * divide by a density cached on this object. getUUID returns a stored id first. Otherwise it
 * derives one from the advertising ID or generates a random one, then persists it.
 */
package com.allalin.articlelibrary.kits

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import android.view.WindowMetrics

import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.permissions.TWXPermissions

import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

import kotlin.math.max
import kotlin.math.min

object TWXDeviceKit {
    /**
     * These are preference file names; inside each file the key is the package name.
     */
    private const val TWX_LAUNCH_COUNT_PREFERENCES = "LAUNCH_COUNT"
    private const val TWX_ACCOUNT_DEVICE = "ACCOUNT_DEVICE"
    /**
     * 0 means not read yet. The first value read is then reused for the life of the process.
     */
    private var density = 0f

    private fun getInstallerPackageName(context: Context): String? {
        // Package name of this app
        val targetPackageName = context.packageName

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API level 30+)
            val packageManager = context.packageManager
            // Throws if the package is unknown; getDistributionInfo catches it.
            val installSourceInfo = packageManager.getInstallSourceInfo(targetPackageName)
            installSourceInfo.installingPackageName
        } else {
            // Before Android 11
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(targetPackageName)
        }
    }

    /**
     * Unwraps only one ContextWrapper level, so a deeper wrapper returns null, and the API 30+
     * screen queries then return 0.
     */
    private fun getActivity(context: Context): Activity? {
        return if (context is Activity) {
            context
        } else if (context is ContextWrapper) {
            val activity: Activity? = context.baseContext as? Activity
            return activity
        } else {
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun getDisplay(context: Context): Display? {
        // Any exception, such as asking a non-visual context for its display, yields null.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display
            } else {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.defaultDisplay
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the full window or display height in physical pixels, or 0 when no Activity or
     * Display can be reached.
     */
    fun getScreenHeight(context: Context): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val activity = getActivity(context)
            if (activity != null) {
                val windowMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
                windowMetrics.bounds.height()
            } else {
                0
            }
        } else {
            val display = getDisplay(context)
            if (display != null) {
                val displayMetrics = DisplayMetrics()
                display.getRealMetrics(displayMetrics)
                displayMetrics.heightPixels
            } else {
                0
            }
        }
    }

    /**
     * The portrait height divided by density; for example, 2400 px at density 2.75 gives 872.
     */
    fun getScreenHeightPortraitAsScaledPixels(context: Context): Int =
        (getScreenHeightPortrait(context) / getDensity(context)).toInt()

    /**
     * The longer side counts as the portrait height whatever the current orientation.
     */
    private fun getScreenHeightPortrait(context: Context): Int =
        max(getScreenWidth(context), getScreenHeight(context))

    @Suppress("DEPRECATION")
    fun getScreenWidth(context: Context): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val activity = getActivity(context)
            if (activity != null) {
                val windowMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
                windowMetrics.bounds.width()
            } else {
                0
            }
        } else {
            val display = getDisplay(context)
            if (display != null) {
                val displayMetrics = DisplayMetrics()
                display.getRealMetrics(displayMetrics)
                displayMetrics.widthPixels
            } else {
                0
            }
        }
    }

    fun getScreenWidthPortraitAsScaledPixels(context: Context): Int =
        (getScreenWidthPortrait(context) / getDensity(context)).toInt()

    /**
     * The shorter side counts as the portrait width.
     */
    private fun getScreenWidthPortrait(context: Context): Int =
        min(getScreenWidth(context), getScreenHeight(context))

    fun isNotificationEnabled(context: Context): Boolean {
        val notificationManager = NotificationManagerCompat.from(context)
        return notificationManager.areNotificationsEnabled()
    }

    fun isTablet(context: Context): Boolean {
        // Decided by resource qualifiers, not by measuring the screen.
        return context.resources.getBoolean(R.bool.isTablet)
    }

    fun isPhone(context: Context): Boolean {
        return !isTablet(context)
    }

    fun isTelephonyEnabled(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states give false.
        return telephonyManager.simState == TelephonyManager.SIM_STATE_READY
    }

    fun getDensity(context: Context): Float {
        if (density == 0f) {
            density = context.resources.displayMetrics.density
        }
        return density
    }

    fun getLaunchCount(context: Context): Int {
        val prefs = context.getSharedPreferences(TWX_LAUNCH_COUNT_PREFERENCES, Context.MODE_PRIVATE)
        // -1 means includeLaunchCount has never run.
        return prefs.getInt(context.packageName, -1)
    }

    fun includeLaunchCount(context: Context) {
        val prefs = context.getSharedPreferences(TWX_LAUNCH_COUNT_PREFERENCES, Context.MODE_PRIVATE)
        var launch = prefs.getInt(context.packageName, -1)
        // The missing-value marker is treated as 0, so the first call stores 1.
        if (launch == -1) {
            launch = 0
        }
        val editor = prefs.edit()
        editor.putInt(context.packageName, launch + 1)
        // apply() persists asynchronously, but the in-memory prefs see the new value at once.
        editor.apply()
    }

    fun includeAccountDevice(context: Context, accountDevice: String) {
        val prefs = context.getSharedPreferences(TWX_ACCOUNT_DEVICE, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(context.packageName, accountDevice)
        editor.apply()
    }

    fun getAccountDevice(context: Context): String? {
        val prefs = context.getSharedPreferences(TWX_ACCOUNT_DEVICE, Context.MODE_PRIVATE)
        return prefs.getString(context.packageName, null)
    }

    @Suppress("DEPRECATION")
    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun getActionBarHeight(context: Context): Int {
        // Used only if the resource lookup throws. If the conversion throws instead, the raw
        // dimension value already assigned is returned.
        var actionBarHeight = 64
        try {
            actionBarHeight = context.resources.getDimension(R.dimen.default_header_height).toInt()
            actionBarHeight = TWXPixelKit.deviceToScaledPixel(actionBarHeight.toFloat(), context)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }

        return actionBarHeight
    }

    fun deviceOrientation(ctx: Context): String {
        val orientation = ctx.resources.configuration.orientation

        // Every value other than landscape, undefined included, reports "portrait".
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "landscape"
        } else {
            "portrait"
        }
    }

    fun deviceModel(ctx: Context): String {
        val screenLayout = ctx.resources.configuration.screenLayout

        // LARGE or XLARGE size buckets count as tablet. This test is independent of the isTablet
        // resource used elsewhere.
        val info = if ((screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            "android-tablet"
        } else {
            "android-phone"
        }

        return info
    }

    /**
     * Returns 32 lowercase hex characters, or null if MD5 is unavailable.
     */
    private fun md5(s: String): String? {
        val MD5 = "MD5"
        try {
            // Create MD5 Hash
            val digest = MessageDigest.getInstance(MD5)
            digest.update(s.toByteArray(Charsets.UTF_8))
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Each signed byte is masked to 0..255 and left-padded to two digits; for example,
                // 0x0A becomes "a" and then "0a".
                val h = StringBuilder(Integer.toHexString(0xFF and aMessageDigest.toInt()))
                while (h.length < 2) h.insert(0, "0")
                hexString.append(h)
            }
            return hexString.toString().lowercase(Locale.getDefault())
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error(e)
        }
        return null
    }

    fun twixlUiStyle(context: Context): String {
        var info = "light"
        // Only night mode yields "dark"; everything else stays "light".
        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> info = "dark"
            Configuration.UI_MODE_NIGHT_NO -> info = "light"
            Configuration.UI_MODE_NIGHT_UNDEFINED -> info = "light"
        }

        return info
    }

    fun twxDeviceModel(): String {
        val info = "${Build.MANUFACTURER} ${Build.MODEL}"
        return info
    }

    fun twxDeviceType(context: Context): String {
        var info = "phone_xl"
        val width: Int = getScreenWidthPortrait(context)
        val height: Int = getScreenHeightPortrait(context)
        // Non-tablets are always "phone_xl". The tablet thresholds are in physical pixels, so
        // 1200x1920 gives "android10" and 800x1200 gives "android7".
        if (isTablet(context)) {
            // large tablets get the 10 inch type
            if (width >= 800 && height >= 1280) {
                info = "android10"
            } else {
                info = "android7"
            }
        }
        return info
    }

    fun getDeviceTypeByAspectRatio(context: Context): String {
        val width = getScreenWidthPortrait(context)
        val height = getScreenHeightPortrait(context)
        // A zero width (no Activity or Display) gives Infinity or NaN, and both fall outside the
        // range below.
        val aspectRatio = height.toFloat() / width

        var info = "phone_l"
        // Inclusive range. 1080x2400 has a ratio of 2.22 and gives "phone_xl"; 1080x1920 has a
        // ratio of 1.78 and gives "phone_l".
        if (2.1011111111111114 <= aspectRatio && aspectRatio <= 2.3433333333333333) {
            info = "phone_xl"
        }
        return info
    }

    @SuppressLint("HardwareIds")
    fun getUUID(c: Context): String? {
        var deviceId: String? = ""
        var accountId: String? = ""
        val prefs = c.getSharedPreferences(c.packageName + "_preferences", Context.MODE_PRIVATE)
        val savedUuid = prefs.getString("uuid", "")
        val isAdIdPermissionSet = TWXPermissions.isAdIdPermissionSet(c)

        // Recover saved UUID
        if (!savedUuid.isNullOrEmpty()) {
            // Once a value is stored, it is returned on every later call and never recomputed.
            return savedUuid
        }
        // Use the advertising ID when its permission is set
        else if (isAdIdPermissionSet) {
            try {
                // This blocks and throws on the main thread. Any exception leaves deviceId null,
                // so a random UUID is used instead.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c)
                // Hash the advertising ID together with the package name
                deviceId = if (adInfo.isLimitAdTrackingEnabled) null else md5(adInfo.id + c.packageName)
            } catch (e: Exception) {
                deviceId = null
            }
            if (!TextUtils.isEmpty(deviceId)) accountId = deviceId
            // Generate a random UUID
        } else {
            // accountId is still empty here, so this branch always generates a random id.
            if (TextUtils.isEmpty(accountId)) accountId = generateRandomUuid()
        }

        // Fallback
        if (TextUtils.isEmpty(accountId)) accountId = generateRandomUuid()

        // Prefs
        val editor = prefs.edit()
        editor.putString("uuid", accountId)
        // Written in epoch seconds each time a new id is stored; twxInstallDate reads the
        // package's firstInstallTime instead.
        editor.putLong("install_date", System.currentTimeMillis() / 1000)
        editor.apply()

        return accountId
    }

    /**
     * @return UUID
     */
    private fun generateRandomUuid(): String? {
        // Generate a random UUID
        var uuid = UUID.randomUUID().toString()
        // Dropping the hyphens leaves 32 hex characters.
        uuid = uuid.replace("-", "")

        // Info
        TWXLogger.info("Generate random UUID: $uuid")
        return uuid
    }

    fun twxInstallDate(context: Context): String {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val installTime = pInfo.firstInstallTime
            (installTime / 1000).toString() // return in epoch seconds
        } catch (e: Exception) {
            TWXLogger.error("Failed to get install date", e)
            ""
        }
    }

    fun getDistributionInfo(context: Context): String =
            try {
                // A null installer makes the !! throw; the catch turns that, and any lookup
                // failure, into an empty string.
                val distributionInfo = getInstallerPackageName(context)!!
                if (distributionInfo.isNotEmpty()) distributionInfo else ""
            } catch (e: Throwable) {
                ""
            }

    @SuppressLint("MissingPermission")
    fun isInternetAvailable(context: Context): Boolean {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
            // True only when the active network has a Wi-Fi, cellular or Ethernet transport. It
            // does not check whether the internet is actually reachable.
            activeNetwork
                ?.run {
                    getNetworkCapabilities(this)?.run {
                        return when {
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    }
                }
        }
        return false
    }

    // Choose an account
    fun launchGoogleAccountPicker(context: Context, accountPickerLauncher: ActivityResultLauncher<Intent>) {
        val accountTypesFilter = arrayOf("com.google") // These are the account types to display (Google account)

        // Extra options for the account picker
        val options = Bundle()

        // Copied into an ArrayList, then turned back into an array for the extra.
        val allowableAccountTypes: ArrayList<String> = arrayListOf(*accountTypesFilter)

        val selectedAccountTypes: ArrayList<String> = ArrayList(allowableAccountTypes)

        val descriptionOverride = context.getString(R.string.select_google_account_title)

        // Create the account picker intent
        val intent = Intent().apply {
            // The action and package make the intent explicit, so only Google Play services
            // handles it.
            action = "com.google.android.gms.common.account.CHOOSE_ACCOUNT"
            `package` = "com.google.android.gms"
            putExtra("allowableAccounts", null as Serializable?)
            putExtra("allowableAccountTypes", selectedAccountTypes.toTypedArray())
            putExtra("addAccountOptions", null as Bundle?)
            putExtra("selectedAccount", null as Parcelable?)
            putExtra("selectedAccountIsNotClickable", false)
            putExtra("alwaysPromptForAccount", false)
            // The title comes from the app's string resource.
            putExtra("descriptionTextOverride", descriptionOverride)
            putExtra("setGmsCoreAccount", false)
            putExtra("realClientPackage", null as String?)
            putExtra("overrideTheme", 0)
            putExtra("overrideCustomTheme", 0)
            putExtra("hostedDomainFilter", null as String?)
            if (!options.isEmpty) {
                putExtra("first_party_options_bundle", options)
            }
        }

        // Launch the intent using the Activity Result API
        accountPickerLauncher.launch(intent, null)
    }
}
