/*
 * Shows text in a typeface chosen through FontView from its fontType attribute, falling back to
 * the default font when created without attributes.
 */
package com.zentazo.drawcast.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontView.setFont(this, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontView.setFont(this, attrs);
    }

    public FontTextView(Context context) {
        super(context);
        FontView.setFont(this, null);
    }

}
