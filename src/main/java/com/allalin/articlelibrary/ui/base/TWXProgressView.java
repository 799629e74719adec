/*
 * Progress bar with a maximum of 100 whose bar and indeterminate animation share one tint, the app
 * tint colour unless changed.
 */
package com.allalin.articlelibrary.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;

public final class TWXProgressView extends ProgressBar {


    public TWXProgressView(Context context) {
        super(context);
        init();
    }

    public TWXProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TWXProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Private

    private void init() {
        // Every constructor runs this, so the range and tint apply however the view is created or
        // inflated.
        setMax(100);
        setBarTintColor(TWXReaderSettings.INSTANCE.appTintColor());
    }

    // Public

    public final void setBarTintColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        // SRC_IN keeps the indeterminate drawable's shape and alpha but replaces its colours with
        // the given one.
        getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
}
