/*
 * Shows a full-screen error view whose message comes from the intent's "errorMesssage" extra; when
 * JSON messages are allowed (the default) and the text parses as JSON with an "error" key, that
 * value replaces the raw text. The view's single button either opens the report-a-problem screen
 * through the launcher or goes back, as the SHOW_REPORT_A_PROBLEM extra (default true) decides,
 * and database errors are shown as an alert using the context stored in onCreate.
 */
package com.allalin.articlelibrary.ui.activities.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.callbacks.TWXCallback;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.TWXAlerter;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity;
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TWXErrorActivity extends TWXBaseActivity {
    public static final String ALLOW_JSON_ERROR_MESSAGE = "com.twixl.ALLOW_JSON_ERROR_MESSAGE";
    public static final TWXErrorActivity.Companion Companion = new TWXErrorActivity.Companion();
    public static final String SHOW_REPORT_A_PROBLEM = "com.twixl.SHOW_REPORT_A_PROBLEM";
    private Context context;
    private ActivityResultLauncher<Intent> launcher;

    public TWXErrorActivity() {
        // Registering in the constructor meets the AndroidX rule that result launchers be
        // registered before the activity is started; registering later, such as on the button
        // click, would throw.
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), TWXErrorActivity::onLauncherResult);
    }

    /**
     * Null or empty text is rejected first; otherwise the text counts as valid if it parses as
     * either a JSON object or a JSON array.
     */
    private final boolean isJSONValid(String test) {
        if (!TextUtils.isEmpty((CharSequence) test)) {
        } else {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(test);
        } catch (JSONException e) {
            try {
                JSONArray jsonArray = new JSONArray(test);
            } catch (JSONException ex) {
                return false;
            }
        }

        return true;
    }

    // The result of the report screen is not used.
    private static void onLauncherResult(ActivityResult activityResult) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = (Context) this;
        this.hideNavigationTools();
        boolean showReportAProblem = this.getIntent().getBooleanExtra("com.twixl.SHOW_REPORT_A_PROBLEM", true);
        String errorMessage = this.getIntent().getStringExtra("errorMesssage");
        if (this.getIntent().getBooleanExtra("com.twixl.ALLOW_JSON_ERROR_MESSAGE", true) && errorMessage != null && this.isJSONValid(errorMessage)) {
            try {
                // An array passes isJSONValid but makes this constructor throw, so "[1,2]" is
                // shown unchanged; {"error":"Timeout"} becomes "Timeout", and an object without
                // "error" is shown as raw JSON.
                JSONObject json = new JSONObject(errorMessage);
                if (json.has("error")) {
                    errorMessage = json.getString("error");
                }
            } catch (JSONException e) {
            }
        }

        // -1 is MATCH_PARENT for both dimensions, and -1 as a colour is opaque white.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        RelativeLayout layout = new RelativeLayout((Context) this);
        layout.setBackgroundColor(-1);
        if (showReportAProblem) {
            layout.addView((View) (new TWXErrorWithButtonView((Context) this, this.translate(R.string.error_view_title), errorMessage, this.translate(R.string.report_a_problem_report_button_title), (TWXCallback) (new TWXCallback() {
                @Override
                public void callback() {
                    // No project, collection or item is passed; the launcher returns the report
                    // screen's result to onLauncherResult.
                    TWXNavigator.INSTANCE.navigateToReportAProblemForProject((TWXProject) null, (TWXCollection) null, (TWXContentItem) null, TWXErrorActivity.this, TWXErrorActivity.this.launcher);
                }
            }))), (android.view.ViewGroup.LayoutParams) layoutParams);
        } else {
            layout.addView((View) (new TWXErrorWithButtonView((Context) this, this.translate(R.string.error_view_title), errorMessage, this.translate(R.string.back_button), (TWXCallback) (new TWXCallback() {
                @Override
                public void callback() {
                    TWXErrorActivity.this.onBackDispatched();
                }
            }))), (android.view.ViewGroup.LayoutParams) layoutParams);
        }

        this.setContentView((View) layout, (android.view.ViewGroup.LayoutParams) layoutParams);
    }

    @Override
    public void onDatabaseError(Exception e) {
        TWXAlerter alerter = TWXAlerter.INSTANCE;
        Objects.requireNonNull(e);
        String message = e.getMessage();
        Context context = this.context;
        // context is set in onCreate, so a database error reported before onCreate makes this null
        // check throw instead of showing an alert.
        Objects.requireNonNull(context);
        alerter.showError(message, context);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
