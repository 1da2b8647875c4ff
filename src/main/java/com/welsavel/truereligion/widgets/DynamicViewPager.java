/*
 * Changes measuring only. When the parent does not fix the height, it measures every visible page
 * at full inner width with no height limit, takes the tallest, adds the vertical padding and
 * passes that exact height to ViewPager's own measure.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager that wraps its height around its pages: unless its height is fixed, it is as tall as
 * the tallest page currently held, so it can sit in a scrolling parent.
 */
public class DynamicViewPager extends ViewPager {

    public DynamicViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY) {
            // The pager adds its pages while it measures, so it measures once first to have them.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Inner width, never below 0; e.g. a width of 360 with padding 16 on each side gives
            // 328.
            int childWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            // UNSPECIFIED lets each page report its natural height.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            // Pages loading their images later ask for a new layout, so the height follows them.
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Gone pages take no space, so they do not count toward the height.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(childWidthSpec, childHeightSpec);
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();

            // AT_MOST caps the result: a tallest page of 500 plus 20 padding is 520, cut to 400
            // when the parent allows 400. UNSPECIFIED keeps 520.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        // The final measure uses the chosen exact height, or the parent's own exact one, and also
        // sizes the pages.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
