/*
 * An AppCompatEditText that swaps its inherited typeface for the app's bold or light font in every
 * constructor, after the superclass has applied XML styles.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class TrFontEditText extends AppCompatEditText {
    public TrFontEditText(Context context) {
        super(context);
        FontViewHelper.setupDefaultTypeface(this);
    }

    public TrFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontViewHelper.setupDefaultTypeface(this);
    }

    public TrFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontViewHelper.setupDefaultTypeface(this);
    }

    /**
     * Applies the bold font or, when false, the light font.
     */
    public void setBold(boolean isBold) {
        FontViewHelper.setBold(this, isBold);
    }

}
