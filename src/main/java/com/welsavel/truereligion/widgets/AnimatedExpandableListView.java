/*
 * An ExpandableListView paired with an abstract adapter base whose child methods are final and
 * forward to the abstract getRealChildView and getRealChildrenCount. A subclass implements only
 * the real methods, while the list keeps calling the standard getChildView and getChildrenCount.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose adapters give their child rows through getRealChildView and
 * getRealChildrenCount instead of the plain adapter methods.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor lets the view be declared in layout XML.
     */
    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapter for this list: subclasses give the child rows and their number through the "real"
     * methods, and the list's own child methods pass them on.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Returns the view for the child at the position within the group, reusing convertView
         * where possible.
         */
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        /**
         * Returns the number of children in the group.
         */
        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Final, so subclasses cannot bypass the forwarding; every child view the list shows
            // comes from getRealChildView.
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // The list asks for this count before building child rows, so it calls
            // getRealChildView only for positions below it.
            return getRealChildrenCount(groupPosition);
        }
    }
}
