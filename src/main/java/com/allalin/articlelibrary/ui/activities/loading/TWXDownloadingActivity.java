/*
 * Clears its window background, shows a gray progress bar, and may reload the project passed in
 * the intent, then closes itself with a result. onCreate reads the "project", "allowClose" and
 * "reloadData" extras and takes one of three paths. It calls ApplicationCalls.application and
 * finishes from the callback. It finishes at once with an error when a reload is requested but no
 * project came. It finishes at once with message 9 when no reload is requested. onBackDispatched
 * passes on to the base class only when allowClose is set.
 */
package com.allalin.articlelibrary.ui.activities.loading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity;
import com.allalin.articlelibrary.ui.base.TWXProgressView;

public final class TWXDownloadingActivity extends TWXBaseActivity {

    private Activity activity;
    private boolean allowClose;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The decor view exists once the window is attached, so its background can be cleared
        // here.
        Window w = this.getWindow();
        View window = w.getDecorView();
        window.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDatabaseError(@NonNull Exception e) {

    }

    /**
     * MissingSuperCall is suppressed because super is called only conditionally below.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackDispatched() {
        // prevent closure of the downloading activity unless allowed
        if (allowClose) super.onBackDispatched();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_downloading);
        ((TWXProgressView) findViewById(R.id.progressBar)).setBarTintColor(Color.GRAY);

        // The typed getParcelableExtra overload exists only from API 33; older releases need the
        // untyped one.
        if (Build.VERSION.SDK_INT >= 33) {
            setProject(getIntent().getParcelableExtra("project", TWXProject.class));
        }
        else {
            setProject(getIntent().getParcelableExtra("project"));
        }

        // Both flags default to true, so an intent without these extras reloads the project and
        // allows closing.
        allowClose = getIntent().getBooleanExtra("allowClose",true);
        boolean isDownload = getIntent().getBooleanExtra("reloadData", true);

        // Without a reload the screen finishes with message 9 even when no project was passed.
        if (getProject() != null && isDownload) {
            ApplicationCalls.INSTANCE.application(this, getProject() != null ? getProject().getId() : null, getProject() != null ? getProject().getEntitlementToken() : null, false, new TWXRetroCallback<Void>() {
                @Override
                public void onResponse(int responseCode, Void item) {
                    // Only response code 200 finishes with message 9; any other code, such as 404,
                    // finishes with message 2.
                    if (responseCode == 200) {
                        TWXActivityKit.INSTANCE.finishWithMessage(9,TWXDownloadingActivity.this);
                    }
                    else {
                        TWXActivityKit.INSTANCE.finishWithMessage(2, TWXDownloadingActivity.this);
                    }
                }
                @Override
                public void onFailure(@NonNull Throwable t) {
                    // getMessage() may be null for a throwable built without a message; it is
                    // passed on as is.
                    TWXActivityKit.INSTANCE.finishWithError(t.getMessage(), TWXDownloadingActivity.this);
                }
            });
        }
        else if (isDownload) {
            TWXActivityKit.INSTANCE.finishWithError("Project is null", this);
        }
        else
            TWXActivityKit.INSTANCE.finishWithMessage(9,this);
    }

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }
}
