/*
 * Measures and places children in rows that wrap at the available width. onMeasure walks the
 * visible children once to add up row heights and find the widest row. onLayout walks them again
 * in the same order, with the same wrap test against its own right edge, so the placed rows match
 * the measured ones when the final width equals the measured width. Both count each child's
 * margins as part of its width and height, which is why only MarginLayoutParams are accepted.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row whenever the next child would not fit
 * in the width. Each row is as tall as its tallest child; children keep their margins.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every child stays in one row; otherwise the row budget is the spec
        // size less the horizontal padding, e.g. 300 with 16 on each side gives 268.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE :
                MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int widest = 0;
        int totalHeight = 0;
        int rowWidth = 0;
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The parent's full specs are passed with no used space, so each child is measured as
            // if it had the whole content area, not only what is left of the current row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child wider than the row still gets a row of its own.
            if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
                // Closing a row: its width counts towards the widest and its height is added. With
                // a budget of 268, a row of 150 followed by a 140 child gives 150 + 140 = 290 >
                // 268, so 150 is recorded and the child starts a new row.
                widest = Math.max(widest, rowWidth);
                totalHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children both stay 0 and only the padding remains.
        widest = Math.max(widest, rowWidth);
        totalHeight += rowHeight;

        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize clips the wanted size to an AT_MOST limit and takes an EXACTLY size as
        // given, so the final size may differ from the measured rows.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // right is the inner right edge in this view's own coordinates, since l and r are in the
        // parent's.
        int right = r - l - getPaddingRight();

        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Same wrap test as onMeasure; x > left keeps an oversized child in a row of its own
            // instead of wrapping before it.
            if (x > left && x + childWidth > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }

            int childLeft = x + lp.leftMargin;
            int childTop = y + lp.topMargin;
            // The child is placed at its measured size, inset by its margins; a child wider than
            // the row is laid out past the right padding.
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    /**
     * Children added without layout params, like the bubbles added in code, wrap their content.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Params from another parent type are converted, keeping margins when they have them and
        // with zero margins otherwise.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejected params go through generateLayoutParams(LayoutParams), so the casts in onMeasure
        // and onLayout always see MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }
}
