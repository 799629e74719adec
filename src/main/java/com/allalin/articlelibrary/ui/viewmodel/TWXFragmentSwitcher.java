package com.allalin.articlelibrary.ui.viewmodel;

import android.os.Bundle;

import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXBaseFragment;

/**
 * What a dialog screen's view model asks of the screen that hosts its fragment: show another
 * fragment (by its id: 0 settings, 1 report a problem, 2 entitlements, 3 collection, 4 paywall,
 * 5 web view; the name tells the step, the extras are the fragment's arguments), set the title,
 * and go back one fragment.
 */
public interface TWXFragmentSwitcher {
    /**
     * fragmentId is one of the ids listed above.
     */
    void switchFragment(int fragmentId, String argumentName, Bundle extras);

    /**
     * Forwards the type's id, so both overloads show the same fragment.
     */
    default void switchFragment(TWXBaseFragment.FragmentType fragmentType, String argumentName, Bundle extras) {
        switchFragment(fragmentType.getId(), argumentName, extras);
    }

    void updateTitle(String title);

    void popBackStack();
}
