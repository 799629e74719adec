package com.zaltero.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the PDF SDK's viewer control (a renderer, not rebuilt): a plain View that knows the
 * activity it is shown in.
 */
public class PDFViewCtrl extends View {

    public interface IActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in starts no screen of its own, so no result ever comes back to the listener. */
    public void registerActivityResultListener(IActivityResultListener listener) {
    }

    public Activity getAttachedActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
