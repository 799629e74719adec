/*
 * Hosts one dialog fragment at a time in a FrameLayout built in code, and swaps fragments when
 * they ask through the TWXFragmentSwitcher methods. onCreate copies the project, collection and
 * item from the intent into the base activity's fields, which the fragments read back through
 * their host. The starting fragment is placed only on a fresh start. Each later switch goes onto
 * the back stack under the name given. Back asks the shown fragment first, then pops that stack,
 * and closes the screen once the stack is empty. Menu preparation and menu closing are passed on
 * to the shown fragment.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXBaseFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportAProblemFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebViewFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

/**
 * The screen of the settings, report-a-problem, sign-in and paywall fragments (and the web view
 * they open), started by TWXNavigator with the fragment's id in "ARG_START_FRAGMENT_ID". Back on
 * the first fragment closes the screen with the message "default_back_action" (2, or 3 after a
 * paywall that was not shown over another dialog).
 */
class TWXDialogActivity : TWXBaseActivity(), TWXFragmentSwitcher {
    /**
     * The message popBackStack sends when nothing is left on the back stack; "default_back_action"
     * in the intent replaces it, and 2 is used when that extra is missing.
     */
    private var defaultBackAction = 2

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These fields must be set before the first fragment is committed, because its
        // onCreateView reads them through getProject, getCollection and getContentItem.
        project = intent.getParcelableExtra<TWXProject>("project")
        collection = intent.getParcelableExtra<TWXCollection>("collection")
        contentItem = intent.getParcelableExtra<TWXContentItem>("contentItem")
        defaultBackAction = intent.getIntExtra("default_back_action", 2)
        // Every transaction and currentFragment look up the container by R.id.dialog_container, so
        // the container built here must carry that id.
        setContentView(FrameLayout(this).apply { id = R.id.dialog_container })
        // The title starts empty; each fragment sets its own through updateTitle when it builds
        // its view.
        configureWithProject(project, true, "")
        // After recreation the fragment manager restores the shown fragment and its back stack,
        // and a replace here would throw that restored fragment away.
        if (savedInstanceState == null) {
            // A missing id reads as 0, which is SETTINGS. COLLECTION (3) or an unknown id makes
            // fragmentFor close the screen with message 1 and return null, so nothing is
            // committed.
            val fragment = fragmentFor(intent.getIntExtra("ARG_START_FRAGMENT_ID", 0), intent.extras)
            if (fragment != null) {
                // commitNow runs at once, and the transaction does not go onto the back stack. The
                // starting fragment is therefore the bottom one, and back from it finds a count of
                // 0 and closes the screen.
                supportFragmentManager.beginTransaction().replace(R.id.dialog_container, fragment).commitNow()
            }
        }
    }

    private fun fragmentFor(fragmentId: Int, extras: Bundle?): TWXBaseFragment? {
        val fragment = when (fragmentId) {
            TWXBaseFragment.FragmentType.SETTINGS.id -> TWXSettingsFragment()
            TWXBaseFragment.FragmentType.REPORT_A_PROBLEM.id -> TWXReportAProblemFragment()
            TWXBaseFragment.FragmentType.ENTITLEMENT.id -> TWXEntitlementsFragment()
            TWXBaseFragment.FragmentType.PAYWALL.id -> TWXPaywallFragment()
            TWXBaseFragment.FragmentType.WEBVIEW.id -> TWXWebViewFragment()
            else -> {
                // The collection: the dialog closes and the screen below reloads.
                TWXActivityKit.finishWithMessage(1, this)
                return null
            }
        }
        // Each fragment gets its own copy of the extras. With no extras it gets an empty Bundle,
        // so its arguments are never null and reads fall back to their defaults.
        fragment.arguments = if (extras == null) Bundle() else Bundle(extras)
        return fragment
    }

    /**
     * Null before any fragment is placed, for example after a start id that closed the screen.
     */
    private fun currentFragment(): TWXBaseFragment? =
        supportFragmentManager.findFragmentById(R.id.dialog_container) as TWXBaseFragment?

    override fun switchFragment(fragmentId: Int, argumentName: String?, extras: Bundle?) {
        // An id that closes the screen returns null here, and no transaction follows.
        val fragment = fragmentFor(fragmentId, extras) ?: return
        // Unlike the first fragment, this one goes onto the back stack, so back returns to the
        // fragment it replaced. commit runs asynchronously.
        supportFragmentManager.beginTransaction().replace(R.id.dialog_container, fragment).addToBackStack(argumentName).commit()
    }

    override fun updateTitle(title: String?) {
        configureWithProject(project, true, title)
    }

    /**
     * For example, settings then report a problem: the count is 1, so back pops to settings. On
     * the next back the count is 0, so the screen closes with defaultBackAction.
     */
    override fun popBackStack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            TWXActivityKit.finishWithMessage(defaultBackAction, this)
        }
    }

    override fun onBackDispatched() {
        // A null fragment and a false answer both fall through to popBackStack. The web view
        // answers true while its page has history.
        if (currentFragment()?.onBackPressed() != true) {
            popBackStack()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow in the action bar takes the same path as the back button.
        if (item.itemId == android.R.id.home) {
            onBackDispatched()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Lets the shown fragment change the menu before it is displayed.
        currentFragment()?.onPrepareMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsMenuClosed(menu: Menu) {
        currentFragment()?.onMenuClosed(menu)
        super.onOptionsMenuClosed(menu)
    }

    override fun onDatabaseError(e: Exception?) {
        // A database error closes the whole dialog screen and hands on the exception's message,
        // which may be null.
        TWXActivityKit.finishWithError(e?.message, this)
    }
}
