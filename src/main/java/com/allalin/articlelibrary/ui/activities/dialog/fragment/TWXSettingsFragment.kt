/*
 * Builds the settings list in code on top of a TWXSettingsViewModel, made in onCreateView from the
 * host's project, collection and item. Most rows are buttons that only call a view-model method.
 * The texts are read once while the view is built and do not update afterwards. The spinner and
 * the two purchase buttons are the exceptions and follow observable flags. A restore that needs a
 * Google account launches the picker through the launcher handed to the view model, and the chosen
 * account comes back here and starts the restore again.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.accounts.AccountManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel

/**
 * The settings (fragment 0): versions, notifications, disk usage, clearing the cache, support,
 * report a problem, privacy policy, subscriptions and restoring purchases (when the project sells
 * any), usage data, test-device registration, and for reviewers the exports and logs.
 */
class TWXSettingsFragment : TWXBaseFragment() {
    /**
     * Kept so the picker result, which arrives later, can restart the restore. If it is still
     * null, the result is ignored.
     */
    private var viewModel: TWXSettingsViewModel? = null

    // The Google account chosen for a restore is kept, and the restore starts again.
    private val accountPickerLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        val account = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        // A cancelled picker gives no account name, and then nothing is retried.
        if (account != null) {
            TWXDeviceKit.includeAccountDevice(requireContext(), account)
            viewModel?.restorePreviousPurchases()
        }
    }

    override fun getFragmentType(): FragmentType = FragmentType.SETTINGS

    /**
     * Back is never handled here. Because settings is usually the bottom fragment, back closes the
     * dialog.
     */
    override fun onBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Unlike the paywall, the project is passed on as it is and may be null.
        val vm = TWXSettingsViewModel(project, collection, contentItem, requireActivity(), switcher)
        viewModel = vm
        vm.setAccountPickerLauncher(accountPickerLauncher)
        switcher.updateTitle(getString(R.string.settings_title))
        val list = newList()
        val progress = ProgressBar(requireContext())
        list.addView(progress)
        // The spinner shows while isLoading is set, for example during a disk usage calculation or
        // a cache cleanup.
        showWhile(progress, vm.isLoading)
        addText(list, vm.versionInfo)
        addText(list, vm.getCopyrightInfo())
        // The notification text is chosen once, so a change made elsewhere shows only when the
        // view is built again.
        addText(list, getString(if (vm.isNotificationEnabled) R.string.settings_notifications_on else R.string.settings_push_notification_not_enabled))
        addButton(list, getString(R.string.settings_disk_usage)) { vm.calculateDiskUsage() }
        addButton(list, getString(R.string.settings_clear_cache)) { vm.cleanUpCache() }
        addButton(list, getString(R.string.report_a_problem_report_button_title)) { vm.goToReportAProblem() }
        addButton(list, getString(R.string.settings_support_site)) { vm.goToSupportSite() }
        // The privacy policy row exists only when the view model returns a title for it.
        vm.getPrivacyPolicyTitle()?.let { addButton(list, it) { vm.goToPrivacyPolicy() } }
        // Subscriptions and restore both follow hasPurchases, so they appear and disappear
        // together.
        showWhile(addButton(list, getString(R.string.settings_subscriptions)) { vm.goToSubscriptions() }, vm.hasPurchases)
        showWhile(addButton(list, getString(R.string.restore_previous_purchases)) { vm.restorePreviousPurchases() }, vm.hasPurchases)
        val analytics = CheckBox(requireContext())
        analytics.setText(R.string.settings_send_analytics)
        // The checkbox is checked before its listener is attached, so setting the initial state
        // does not call setAnalyticsEnabled.
        analytics.isChecked = vm.analyticsEnabled
        analytics.setOnCheckedChangeListener { _, checked -> vm.setAnalyticsEnabled(checked) }
        list.addView(analytics)
        addButton(list, getString(R.string.settings_register_test_device_title)) { vm.registerTestDevice() }
        // The tools below exist only for reviewers.
        if (vm.isReviewer()) {
            if (vm.shouldSimulateAppPurchases) {
                addText(list, getString(R.string.settings_simulate_purchases))
            }
            addButton(list, getString(R.string.settings_export_database)) { vm.exportDatabase() }
            addButton(list, getString(R.string.settings_export_search_database)) { vm.exportSearchDatabase() }
            addButton(list, getString(R.string.settings_export_cache)) { vm.exportCache() }
            // The advanced filter log row is added only when such a log exists at build time.
            if (vm.hasAdvancedFilterLog) {
                addButton(list, getString(R.string.settings_advanced_filter_log)) { vm.showAdvancedFilterLog() }
            }
            addButton(list, getString(R.string.settings_crash)) { vm.crashTheApp() }
        }
        // The ScrollView around the list is the root view.
        return list.parent as View
    }
}
