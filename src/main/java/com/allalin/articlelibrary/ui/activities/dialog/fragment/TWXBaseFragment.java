package com.allalin.articlelibrary.ui.activities.dialog.fragment;

import android.content.Context;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import androidx.fragment.app.Fragment;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars;
import com.allalin.articlelibrary.kits.TWXJavaScriptKit;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;

/**
 * Base of the fragments of the dialog screen: the project, collection and item of the screen that
 * holds it, the switcher between the dialog's fragments (that screen), and what the back button
 * and the menu do in it.
 */
public abstract class TWXBaseFragment extends Fragment {

    /** The dialog's fragments, by the ids the navigator and the view models use. */
    public enum FragmentType {
        /**
         * These ids are the ints sent in "ARG_START_FRAGMENT_ID" and to switchFragment. COLLECTION
         * has no fragment here, and asking for it closes the dialog with message 1.
         */
        SETTINGS(0), REPORT_A_PROBLEM(1), ENTITLEMENT(2), COLLECTION(3), PAYWALL(4), WEBVIEW(5);

        private final int id;

        FragmentType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private final TWXWebViewListener twxWebViewListener = new TWXWebViewListener() {
        @Override
        public void onGetCustomVars(String url, WebView currentWebview, Context context) {
            // Reads the custom variables named in the page's address and hands them to that page's
            // web view for the host's project.
            TWXJavaScriptKit.INSTANCE.runGetCustomVars(context, Uri.parse(url), currentWebview, getProject());
        }

        @Override
        public void onSetCustomVars(String url, Context context) {
            // Stores the custom variables from the address under the host project's id.
            TWXCustomVars.Companion.getInstance().process(context, Uri.parse(url), getProject().getId());
        }
    };

    public abstract FragmentType getFragmentType();

    /** True when the fragment handled the back button itself. */
    public abstract boolean onBackPressed();

    public void onPrepareMenu(Menu menu) {
    }

    public void onMenuClosed(Menu menu) {
    }

    /**
     * The host must be a TWXBaseActivity. The result is null while the fragment is not attached.
     */
    private TWXBaseActivity host() {
        return (TWXBaseActivity) getActivity();
    }

    public TWXProject getProject() {
        // Null before attach and after detach, like the collection and item below.
        return host() == null ? null : host().getProject();
    }

    public TWXCollection getCollection() {
        return host() == null ? null : host().getCollection();
    }

    public TWXContentItem getContentItem() {
        return host() == null ? null : host().getContentItem();
    }

    public TWXFragmentSwitcher getSwitcher() {
        // The host must implement TWXFragmentSwitcher, or this cast throws.
        return (TWXFragmentSwitcher) getActivity();
    }

    public TWXWebViewListener getTwxWebViewListener() {
        return twxWebViewListener;
    }

    /** A scrolling list for a fragment's texts and buttons, its root view being the ScrollView. */
    protected LinearLayout newList() {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels. For example, a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        // The list becomes the ScrollView's only child. Fragments return list.parent as their root
        // view.
        new ScrollView(requireContext()).addView(list);
        return list;
    }

    protected TextView addText(LinearLayout list, CharSequence text) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        list.addView(view);
        return view;
    }

    protected Button addButton(LinearLayout list, CharSequence text, View.OnClickListener onClick) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        list.addView(button);
        return button;
    }

    /** The view shows while the flag is set (the flag may change on any thread). */
    protected void showWhile(View view, ObservableBoolean flag) {
        // Applies the current value at once, then again on every change.
        view.setVisibility(flag.get() ? View.VISIBLE : View.GONE);
        flag.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // post moves the update onto the view's UI thread, since the flag may change
                // elsewhere.
                view.post(() -> view.setVisibility(flag.get() ? View.VISIBLE : View.GONE));
            }
        });
    }
}
