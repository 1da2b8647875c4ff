/*
 * Drawer row that switches between two looks. setItemActive and setItemInactive each set the
 * view's selected state and the matching text colour together. Callers should use them instead of
 * setSelected alone, so the state-list drawables and the text colour stay in step.
 */
package com.welsavel.truereligion.navigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.widgets.TrFontTextView;

/**
 * A navigation drawer row (label, optional compound-drawable icon) that shows whether its section
 * is the current one. Selected state also drives state-list drawables given to it.
 */
public class StatefulNavItem extends TrFontTextView {

    public StatefulNavItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemActive() {
        setSelected(true);
        setTextColor(ContextCompat.getColor(getContext(), R.color.navItemActive));
    }

    public void setItemInactive() {
        setSelected(false);
        setTextColor(ContextCompat.getColor(getContext(), R.color.navItemInactive));
    }
}
