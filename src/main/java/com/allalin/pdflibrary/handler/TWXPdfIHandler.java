package com.allalin.pdflibrary.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;

/**
 * The app's side of the PDF reader: what a tapped link and the share button do. It travels with
 * the reader's options, so it is Parcelable.
 */
public interface TWXPdfIHandler extends Parcelable {
    /** A link of the document was tapped; the screens it opens answer through the launcher. */
    void onLinkClicked(Activity activity, ActivityResultLauncher<Intent> launcher, String url);

    /** The reader's share button was pressed. */
    void onShare(Activity activity);

    /** The reader's screen was paused: the app may count it as going to the background. */
    default void onPause(Activity activity) {
    }

    /** The reader's screen was resumed. */
    default void onResume(Activity activity) {
    }
}
