package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.C_2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import d.c_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

class TWXPaywallViewModel(
    project: TWXProject,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?,
    index: Int,
    restored: Boolean,
    activity: Activity,
    switcher: TWXFragmentSwitcher
) : TWXBaseFragmentViewModel<C_2>(project, activity, switcher), TWXIPurchaseRepository.PurchaseCallback {

    private lateinit var accountPickerLauncher: c_2
    var purchaseOptions: ObservableField<ArrayList<TWXNewPurchaseOption>> = ObservableField()
    var purchaseError: ObservableField<String?> = ObservableField()
    var isLoading = ObservableBoolean(false)
    var pendingPurchaseOption: TWXNewPurchaseOption? = null
        private set
    var isRestorePurchases = false
        private set
    var hasBuyPurchases = ObservableBoolean(false)
    var hasSubPurchases = ObservableBoolean(false)

    private val repository: TWXIPurchaseRepository = TWXPurchaseRepository()

    /**
     * The PaywallTask gets this view model both as the view model and as its purchase callback, so
     * onBillingSucces and onBillingError can fire from the task.
     */
    init {
        TWXDatabaseHelper.executeTask(activity, PaywallTask(collection, project, index, this, item, activity, this, restored))
    }

    private fun includePurchasesThatAreNotInStore(): Boolean {
        return true
    }

    fun setAccountPickerLauncher(launcher: c_2) {
        accountPickerLauncher = launcher
    }

    val entitlementsDescription: String?
        get() {
            val project = getProject().get() ?: return null
            if (project.supportsEntitlements()) {
                // With a token the logout text is offered, without one the login text. A null or
                // empty description yields null, as does a project without entitlement support.
                return if (project.hasEntitlementToken()) { //show logout
                    if (project.entitlementsLogoutDescription != null &&
                        project.entitlementsLogoutDescription!!.isNotEmpty()) {
                        project.entitlementsLogoutDescription
                    } else null
                } else { //show login
                    if (project.entitlementsLoginDescription != null &&
                        project.entitlementsLoginDescription!!.isNotEmpty()) {
                        project.entitlementsLoginDescription
                    } else null
                }
            } else return null
        }

    fun getEntitlementsTitle(): String? {
        val project = getProject().get() ?: return null
        if (project.supportsEntitlements()) {
            return if (project.hasEntitlementToken()) { //show logout
                if (project.entitlementsLogoutTitle != null &&
                    project.entitlementsLogoutTitle!!.isNotEmpty()) {
                    project.entitlementsLogoutTitle
                } else null
            } else { //show login
                if (project.entitlementsLoginTitle != null &&
                    project.entitlementsLoginTitle!!.isNotEmpty()) {
                    project.entitlementsLoginTitle
                } else null
            }
        } else return null
    }

    fun onClickEntitlements(view: View) {
        getProject().get()?.let {
            // Logout clears the token and web cache and ends the analytics session before the
            // database task runs; with no token the tap opens the login fragment instead.
            if (it.hasEntitlementToken()) {
                it.setEntitlementToken(null)
                TWXCacheKit.clearWebCache()
                TWXLogger.info("Entitlement LOGOUT succeed")
                TWXNewAnalyticsService.getInstance(getActivity())!!
                    .trackEntitlementLogout(it)
                TWXNewAnalyticsService.getInstance(getActivity())!!.stopSessionForProject(it)
                TWXDatabaseHelper.executeTask(activity, EntitlementLogoutTask(it, this))
            } else {
                getSwitcher().switchFragment(2, "login", null)
            }
        }
    }

    fun getOnPurchaseOptionsClicked(): TWXCallbackWithResult<TWXNewPurchaseOption> {
        return object : TWXCallbackWithResult<TWXNewPurchaseOption> {
            override fun callback(purchaseOption: TWXNewPurchaseOption?) {
                //reset isRestorePurchases value
                isRestorePurchases = false
                val deviceKit = TWXDeviceKit
                // With no account on the device, the chosen option is kept in
                // pendingPurchaseOption and the account picker is launched instead of buying; the
                // same missing-account check runs in onRestorePurchases.
                if (deviceKit.getAccountDevice(getActivity()) == null) {
                    pendingPurchaseOption = purchaseOption
                    deviceKit.launchGoogleAccountPicker(getActivity(), accountPickerLauncher)
                } else if (purchaseOption != null && (purchaseOption.getType() == 3 || purchaseOption.getType() == 4)) {
                    // purchases that are not in the store are only handled for reviewers
                    if (includePurchasesThatAreNotInStore() && isReviewer()) {
                        if (purchaseOption.getType() == 3) {
                            TWXInAppPurchasesKit.purchaseProductWithIdentifier(purchaseOption.productIdentifier!!, getActivity())
                        }
                        TWXAlerter.showMessage(purchaseOption.getPurchaseTitle(), getString(R.string.paywall_test_purchase_message), getString(R.string.ok), getActivity(),
                            object : TWXCallback() {
                                override fun callback() {
                                    // When the collection has no paid collection id (or there is
                                    // no collection), the activity finishes with the collection
                                    // and item; otherwise it finishes with the option's
                                    // collection-or-item id.
                                    if (collection?.getPaidCollectionId().isNullOrEmpty()) {
                                        TWXActivityKit.finishWithMessage(
                                            11,
                                            getActivity(),
                                            collection,
                                            item
                                        )
                                    } else {
                                        TWXActivityKit.finishWithMessage(
                                            11,
                                            getActivity(),
                                            purchaseOption.getCollectionOrContentItemID()
                                        )
                                    }
                                }
                            })
                    }
                } else {
                    // Reached for any option type other than 3 and 4, and also when purchaseOption
                    // is null, in which case the non-null assertion throws.
                    repository.buyItem(getActivity(), this@TWXPaywallViewModel, purchaseOption!!)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun addItems(linearLayout: LinearLayout, purchases: List<TWXNewPurchaseOption>?, callback: TWXCallbackWithResult<TWXNewPurchaseOption>?, purchaseType: String) {
            purchases?.let { list ->
                val value = when(purchaseType) {
                    "buy" -> 1
                    "not-in-store-buy" -> 3
                    "not-in-store-subscribe" -> 4
                    "subscribe" -> 0
                    else -> -1
                }
                for (purchaseOption in list) {
                    if (purchaseOption.getType() == value) {
                        // The third argument is false so the row is not attached during inflate;
                        // addView below attaches it once.
                        val binding: LayoutPaywallItemBinding = LayoutPaywallItemBinding.inflate(LayoutInflater.from(linearLayout.context), linearLayout, false)
                        binding.purchaseOption = purchaseOption
                        binding.root.setOnClickListener { callback?.callback(purchaseOption) }


                        linearLayout.addView(binding.root)
                    }
                }
            }
        }


        /**
         * Returns null for OK, USER_CANCELED and ITEM_ALREADY_OWNED, and for SERVICE_DISCONNECTED
         * in reviewer mode, so callers that set purchaseError with the result clear it in those
         * cases. Unknown codes are formatted into the generic message as the raw number.
         */
        fun getErrorMessage(activity: Activity?, responseCode: Int): String? {
            return when(responseCode) {
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_billing_unavailable))
                BillingClient.BillingResponseCode.DEVELOPER_ERROR ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_error))
                BillingClient.BillingResponseCode.ERROR ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_error))
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_feature_not_supported))
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> null
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_item_not_owned))
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_item_unavailable))
                BillingClient.BillingResponseCode.OK -> null
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> if (TWXReaderSettings.isReviewerMode()) {
                        null
                    } else {
                        getString(activity, R.string.purchase_error,
                            getString(activity, R.string.purchase_error_service_disconnected))
                    }
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                    getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_service_unavailable))
                BillingClient.BillingResponseCode.USER_CANCELED -> null
                else -> getString(activity, R.string.purchase_error, responseCode)
            }
        }

        /**
         * Asserts the activity is non-null, so any code that produces a message throws when
         * activity is null; only the null-returning codes are safe without an activity.
         */
        fun getString(activity: Activity?, id: Int, vararg args: Any?): String {
            return activity!!.getString(id, *args)
        }
    }

    /**
     * Every path must call onHandled exactly once. Cancel and error paths call it directly; on OK
     * and ITEM_ALREADY_OWNED it runs only from the itemWasBought completion, so the repository
     * decides when handling is done.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?, option: TWXNewPurchaseOption, onHandled: () -> Unit) {
        when(responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                TWXLogger.info("User Canceled")
                // A cancel clears any earlier error instead of showing one.
                purchaseError.set(null)
                onHandled()
                return
            }
            // ITEM_ALREADY_OWNED is handled as a successful purchase, so an owned item is recorded
            // the same way as a new one.
            BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    TWXLogger.info("Item already owned. Purchase code: $responseCode")
                }
                repository.itemWasBought(
                    getActivity(),
                    purchases,
                    option,
                    getProject().get()!!
                ) { onHandled() }

                // Type 0 is a subscription, tracked with its product identifier; every other type
                // is tracked as an item purchase. Both calls assert collection is non-null, so a
                // success with a null collection throws after itemWasBought has started.
                if (option.getType() == 0) {
                    TWXNewAnalyticsService.getInstance(getActivity())
                        ?.trackPurchaseSubscription(
                            getProject().get()!!,
                            collection!!,
                            item,
                            option.productIdentifier.toString()
                        )
                } else {
                    TWXNewAnalyticsService.getInstance(getActivity())
                        ?.trackPurchaseItem(getProject().get()!!, collection!!, item)
                }
            }
            else -> {
                purchaseError.set(getErrorMessage(getActivity(), responseCode))
                TWXLogger.error("Purchase option not available: $responseCode")
                onHandled()
                return
            }
        }
    }

    fun onManageSubscriptions() {
        val url = "https://play.google.com/store/account/subscriptions"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        getActivity().startActivity(i)
    }

    fun onRestorePurchases() {
        // Set before the account check so that after the account picker returns, the flow can tell
        // that a restore was requested rather than a purchase; a purchase tap resets it to false.
        isRestorePurchases = true
        val deviceKit = TWXDeviceKit
        if (deviceKit.getAccountDevice(getActivity()) == null) {
            deviceKit.launchGoogleAccountPicker(getActivity(), accountPickerLauncher)
        } else {
            // In reviewer mode no restore runs; the restored message is shown directly.
            if (!TWXReaderSettings.isReviewerMode()) {
                isLoading.set(true)

                val repo = TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
                    override fun complete(error: String?) {
                        isLoading.set(false)

                        // The completion may arrive off the main thread, so the alerts are posted
                        // to the main dispatcher. isLoading is set before the switch;
                        // ObservableBoolean tolerates setting from any thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            if (error != null) {
                                // This specific text is treated as a success message with no
                                // callback. Any other error string is parsed as a billing response
                                // code, and toInt throws if it is not numeric.
                                if (error.equals("No previous purchases were restored", ignoreCase = true)) {
                                    TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, getActivity(), null)
                                } else {
                                    val msg = getErrorMessage(getActivity(), error.toInt())
                                    TWXLogger.error(msg)
                                    TWXAlerter.showError(msg, getActivity(), RestoreErrorCallback(this@TWXPaywallViewModel))
                                }
                            } else {
                                TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, getActivity(), RestoreSuccessCallback(this@TWXPaywallViewModel))
                                TWXNewAnalyticsService.getInstance(getActivity())
                                    ?.trackPurchaseRestore(getProject().get()!!, item)
                            }
                        }
                    }
                }, getProject().get()!!, getActivity())
                repo.start()
            } else {
                TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, getActivity(), null)
            }
        }
    }

    override fun onBillingError(responseCode: Int) {
        purchaseError.set(getErrorMessage(getActivity(), responseCode))
    }

    override fun onBillingSucces(options: ArrayList<TWXNewPurchaseOption>, refresh: Boolean) {
        for (purchaseOption in options) {
            // Each flag is raised at most once and only when refresh is true, so a call with
            // refresh false only replaces purchaseOptions and leaves both flags as they were.
            // Types 3 and 4 count toward the same flags as 1 and 0.
            if (purchaseOption.getType() == 1 && !hasBuyPurchases.get() && refresh) {
                hasBuyPurchases.set(true)
            } else if (purchaseOption.getType() == 0 && !hasSubPurchases.get() && refresh) {
                hasSubPurchases.set(true)
            } else if (purchaseOption.getType() == 3 && !hasBuyPurchases.get() && includePurchasesThatAreNotInStore() && refresh) {
                hasBuyPurchases.set(true)
            } else if (purchaseOption.getType() == 4 && !hasSubPurchases.get() && includePurchasesThatAreNotInStore() && refresh) {
                hasSubPurchases.set(true)
            } else {
                // This branch never changes state: it writes false only when the flag is already
                // false, so a flag once set true stays true for the life of the view model.
                if (!hasSubPurchases.get()) {
                    hasSubPurchases.set(false)
                }
            }
            // The loop stops early once both flags are true, since no later option can change
            // either flag.
            if (hasBuyPurchases.get() && hasSubPurchases.get()) {
                break
            }
        }
        // The option list is published after the flags are updated, so observers of
        // purchaseOptions see flags that already reflect this batch.
        this.purchaseOptions.set(options)
    }


    fun getPrivacyPolicyTitle(): String? {
        return getProject().get()?.privacyPolicyButtonTitle
    }

    fun goToPrivacyPolicy() {
        val project = getProject().get()
        // without a project, fall back to the default privacy policy
        val bundle = Bundle()
        // Any exception from filling the bundle is swallowed, and the webview fragment opens
        // anyway, possibly without a url.
        try {
            if (project == null) {
                bundle.putString("url.webview", "https://platform.example/privacy?app=reader")
            } else {
                bundle.putString("url.webview", project.privacyPolicyUrl)
            }
        } catch (ignored: Exception) {
        }
        getSwitcher().switchFragment(5, "to_webview", bundle)
    }

    fun goToSettings() {
        val bundle = Bundle()
        getSwitcher().switchFragment(0, "to_settings", bundle)
    }

}
