/*
 * Builds the paywall's views in code on top of a TWXPaywallViewModel. The view model is made in
 * onCreateView from the host's project, collection and item, the paywall type argument and the
 * host acting as switcher. The fixed buttons only pass clicks to the view model. The error text,
 * the option rows and the entitlement button are rebuilt by a single refresh closure, which runs
 * once at creation and again whenever the view model, its purchase error or its purchase options
 * change. The account picker is launched through the launcher handed to the view model, and its
 * result comes back here to resume the restore or the pending purchase.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.accounts.AccountManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.databinding.Observable
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel

/**
 * The paywall (fragment 4, paywall type in "paywall_type"): what the item or collection costs and
 * the subscriptions, as the store offers them (reviewers also see those it does not), the store's
 * error, restoring purchases, managing subscriptions, signing in or out with the entitlement
 * server, the privacy policy and the settings.
 */
class TWXPaywallFragment : TWXBaseFragment() {
    /**
     * Kept so the account picker result, which arrives after onCreateView, can reach the view
     * model. If it is still null, the result is dropped.
     */
    private var viewModel: TWXPaywallViewModel? = null

    // The Google account chosen is kept, and the purchase or restore that asked for it goes on.
    private val accountPickerLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        val account = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        val vm = viewModel
        // A cancelled picker returns no account name, and then neither the purchase nor the
        // restore resumes.
        if (account != null && vm != null) {
            TWXDeviceKit.includeAccountDevice(requireContext(), account)
            // The view model's flag tells which flow asked for the account.
            if (vm.isRestorePurchases) {
                vm.onRestorePurchases()
            } else {
                // The pending option goes through the same click callback that the option rows
                // use, so the purchase starts as if the row had been tapped again.
                vm.pendingPurchaseOption?.let { vm.getOnPurchaseOptionsClicked().callback(it) }
            }
        }
    }

    override fun getFragmentType(): FragmentType = FragmentType.PAYWALL

    /**
     * The paywall never handles back itself, so the host pops the back stack or closes.
     */
    override fun onBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = arguments ?: Bundle()
        // The host must already hold a project, otherwise the !! throws. A missing "paywall_type"
        // argument reads as 0.
        val vm = TWXPaywallViewModel(project!!, collection, contentItem, arguments.getInt("paywall_type", 0), false, requireActivity(), switcher)
        viewModel = vm
        // Handed over before any button exists, so any click that needs an account finds the
        // launcher already set.
        vm.setAccountPickerLauncher(accountPickerLauncher)
        switcher.updateTitle(getString(R.string.paywall_title))
        // newList returns the inner LinearLayout. Its ScrollView parent is the view this method
        // returns.
        val list = newList()
        val progress = ProgressBar(requireContext())
        list.addView(progress)
        // The spinner shows while isLoading is set. showWhile posts each change to the view's
        // thread.
        showWhile(progress, vm.isLoading)
        val error = addText(list, null)
        val options = LinearLayout(requireContext())
        options.orientation = LinearLayout.VERTICAL
        list.addView(options)
        // The restore button is shown unless the argument is explicitly false.
        if (arguments.getBoolean("displayPaywallRestoreButton", true)) {
            addButton(list, getString(R.string.restore_previous_purchases)) { vm.onRestorePurchases() }
        }
        // Manage subscriptions follows hasSubPurchases and hides while that flag is false.
        showWhile(addButton(list, getString(R.string.paywall_manage_subscriptions)) { vm.onManageSubscriptions() }, vm.hasSubPurchases)
        val entitlementsDescription = addText(list, null)
        val entitlements = addButton(list, null) { vm.onClickEntitlements(it) }
        // The privacy policy button is added only when the view model has a title for it, and this
        // is decided once, not on refresh.
        vm.getPrivacyPolicyTitle()?.let { addButton(list, it) { vm.goToPrivacyPolicy() } }
        addButton(list, getString(R.string.settings_title)) { vm.goToSettings() }

        val refresh = {
            error.text = vm.purchaseError.get()
            options.removeAllViews()
            val types = if (vm.isReviewer()) listOf("buy", "subscribe", "not-in-store-buy", "not-in-store-subscribe") else listOf("buy", "subscribe")
            for (type in types) {
                TWXPaywallViewModel.addItems(options, vm.purchaseOptions.get(), vm.getOnPurchaseOptionsClicked(), type)
            }
            showEntitlements(entitlements, entitlementsDescription, vm)
        }
        // Fills the views from the current state before any change arrives.
        refresh()
        val onChange = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Changes may come from any thread, so the refresh is posted to the list's thread.
                // Each change posts a full rebuild.
                list.post(refresh)
            }
        }
        vm.purchaseError.addOnPropertyChangedCallback(onChange)
        vm.purchaseOptions.addOnPropertyChangedCallback(onChange)
        // Observing the view model itself means a notifyChange, such as the one sent after an
        // entitlement logout, re-reads the entitlement title.
        vm.addOnPropertyChangedCallback(onChange)
        return list.parent as View
    }

    /** Sign-in or sign-out, as the project's entitlement texts say; hidden without them. */
    private fun showEntitlements(button: Button, description: TextView, vm: TWXPaywallViewModel) {
        val title = vm.getEntitlementsTitle()
        button.text = title
        // A null title hides the button, so it disappears when the project has no entitlement
        // texts.
        button.visibility = if (title == null) View.GONE else View.VISIBLE
        description.text = vm.entitlementsDescription
        description.visibility = if (vm.entitlementsDescription == null) View.GONE else View.VISIBLE
    }
}
