package com.allalin.articlelibrary.ui.base;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button made in code, labelled with the given text.
 */
public class TWXButton extends AppCompatButton {

    /**
     * Only for creation in code: there is no constructor for inflating from XML.
     */
    public TWXButton(Context context, String text) {
        super(context);
        setText(text);
    }
}
