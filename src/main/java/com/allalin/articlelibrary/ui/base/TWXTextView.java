package com.allalin.articlelibrary.ui.base;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text line of an item style's text layer.
 */
public class TWXTextView extends AppCompatTextView {

    /**
     * Only for creation in code: there is no constructor for inflating from XML.
     */
    public TWXTextView(Context context) {
        super(context);
    }
}
