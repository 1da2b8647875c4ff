/*
 * Measures the view from its drawable whenever it can. onMeasure turns the offered width into a
 * height using the drawable's intrinsic ratio, and setImageDrawable requests a new layout on every
 * drawable change, so that height follows the current drawable.
 */
package com.welsavel.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An {@link ImageView} that takes the full width it is offered and sizes its height from the
 * aspect ratio of its drawable, so an image such as a banner is scaled up or down to span the
 * width without being stretched. A plain ImageView with adjustViewBounds never grows past the
 * drawable's own size, which leaves a narrow image with empty space at the sides.
 * <p/>
 * The aspect ratio only drives measuring; how the drawable is drawn inside the measured bounds is
 * still decided by the scale type. When the height is fixed, the width is unbounded, or there is
 * no drawable with a known size, measuring falls back to ImageView's own rules.
 */
public class ScalingImageView extends ImageView {

    /**
     * Only the inflation constructors exist, so creating the view in code takes an AttributeSet,
     * which may be null.
     */
    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ImageView lays out again only when the new drawable's intrinsic size differs from the old
     * one's. A drawable that does not know its size yet, such as a picture still loading, reports
     * -1 as no drawable does, so the view would keep the zero height it measured empty; a view of
     * zero height is never drawn, and a loader that starts on the first draw never loads. The
     * height follows the drawable, so any other drawable asks for a new layout.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // An identity check, so setting the same drawable again does not request another layout.
        if (drawable != getDrawable()) {
            requestLayout();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An UNSPECIFIED width, as in a horizontal scroller, gives no width to scale from, and an
        // EXACTLY height is already decided.
        if (drawable == null || widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Colour drawables and some placeholders report -1, which carries no aspect ratio.
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The full offered size is used for both EXACTLY and AT_MOST widths, so a wrap_content
        // width still spans the parent.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // For example, a 600x300 drawable offered 1080 px, with 16 px side padding and no top or
        // bottom padding, gives content 1048 and height ceil(1048*300/600) = 524. The double math
        // avoids integer truncation before rounding up.
        int height = (int) Math.ceil((double) contentWidth * drawableHeight / drawableWidth)
                + getPaddingTop() + getPaddingBottom();

        // A wrap_content height may not grow past the space the parent offers.
        if (heightMode == MeasureSpec.AT_MOST) {
            // For example, a computed 524 under a 400 px AT_MOST limit becomes 400.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        // The minimum height, such as one from android:minHeight, still wins over a shorter
        // computed height.
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }
}
