/*
 * A TextView whose font comes from the first TrFontTextView attribute when one is given. Otherwise
 * it swaps its inherited typeface for the app's bold or light font. applyTypeFace and setBold
 * change the font after construction.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welsavel.truereligion.R;

public class TrFontTextView extends TextView {

    public TrFontTextView(Context context) {
        super(context);
        init(null);
    }

    public TrFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TrFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setBold(boolean isBold) {
        FontViewHelper.setBold(this, isBold);
    }

    /**
     * Views created in code have no attributes, so they take the default path.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            FontViewHelper.setupDefaultTypeface(this);
            return;
        }

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TrFontTextView, 0, 0);

        // With no typeface attribute, the default path is used; a given name is loaded from the
        // fonts assets.
        String typeFace = typedArray.getString(0);
        if (typeFace == null) {
            FontViewHelper.setupDefaultTypeface(this);
        } else {
            FontViewHelper.applyTypeface(this, typeFace);
        }
    }

    public void applyTypeFace(String typeFace) {
        FontViewHelper.applyTypeface(this, typeFace);
    }
}
