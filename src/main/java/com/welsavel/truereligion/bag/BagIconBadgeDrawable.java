/*
 * Custom Drawable that paints a number badge into whatever bounds it is given. setCount updates
 * the text and the draw flag, then asks the drawable's host to redraw through invalidateSelf. draw
 * reads the bounds on every call, so the badge follows size changes with no extra work. Both
 * paints are built once in the constructor from app resources.
 */
package com.welsavel.truereligion.bag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.welsavel.truereligion.R;

/**
 * Count badge drawn over the bag icon: a filled circle in the top right corner of its bounds with
 * the number of items in it. Placed in the ic_badge layer of the bag icon by BagAPI.BagManager.
 */
public class BagIconBadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    /**
     * Reused by every draw call to measure the text, so no new Rect is allocated per frame.
     */
    private final Rect textRect = new Rect();

    /**
     * Empty until setCount is first called; draw returns early before that anyway, because
     * willDraw starts false.
     */
    private String count = "";
    /**
     * Nothing is drawn while the count is zero or less.
     */
    private boolean willDraw;

    public BagIconBadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.bag_badge_text_size);

        badgePaint = new Paint();
        badgePaint.setColor(ContextCompat.getColor(context, R.color.bag_badge_background));
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.bag_badge_text));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!willDraw) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle takes a quarter of the icon's larger side as its radius, e.g. 12px on a 48px
        // icon, and touches the top and right edges.
        float radius = ((Math.max(width, height) / 2)) / 2;
        // The centre sits one radius in from the right and top edges. For example, bounds
        // 0,0,48,48 give a radius of 12 and a centre of (36, 12).
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;

        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        // The text is centred on the circle by half of its measured height.
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // Measured with getTextBounds rather than font metrics, so the height is that of the
        // digits actually drawn.
        float textHeight = textRect.bottom - textRect.top;
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(count, centerX, textY, textPaint);
    }

    /**
     * Sets the number shown and redraws the badge.
     */
    public void setCount(int count) {
        // Stored as text so draw does not format the number on every frame. A zero or negative
        // count is still stored, but willDraw hides it.
        this.count = Integer.toString(count);

        willDraw = count > 0;
        // Asks the view or layer holding this drawable to redraw, so the new count appears without
        // the caller invalidating anything.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // the badge is always drawn opaque
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // the badge keeps its own colours
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
