package com.allalin.articlelibrary.ui.base;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text label made in code, showing the given text.
 */
public class TWXLabel extends AppCompatTextView {

    /**
     * Only for creation in code: there is no constructor for inflating from XML.
     */
    public TWXLabel(Context context, String text) {
        super(context);
        setText(text);
    }
}
