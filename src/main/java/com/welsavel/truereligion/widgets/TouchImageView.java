/*
 * Shows a drawable through an image matrix built as a fitted base that is then zoomed and panned.
 * Any change to the drawable, its intrinsic size or the view size refits and drops the zoom.
 * Pinches and double taps go through zoomBy and drags through the scroll callback; both then call
 * keepImageInView before pushing zoomMatrix to the view. currentZoom is kept apart from the matrix
 * and is the only zoom value the clamps and the pager test read, so every path that resets or
 * scales the matrix also updates it.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image in the view and lets the user zoom it with a pinch or a double
 * tap and move the zoomed image with a finger. The image never zooms out beyond the fitted size
 * and is never moved past its own edges. While the zoomed image can still move sideways, a parent
 * ViewPager leaves the drag to this view; at the image's edge the pager pages again.
 */
public class TouchImageView extends ImageView {

    protected static final float MAX_ZOOM = 4f;
    protected static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * The fitted image's matrix, and the one shown: the fitted one scaled by currentZoom and moved.
     */
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix zoomMatrix = new Matrix();
    protected final RectF imageRect = new RectF();
    /**
     * 1 means the fitted size; zoomBy keeps it between 1 and MAX_ZOOM.
     */
    protected float currentZoom = 1f;

    /**
     * Intrinsic size of the drawable the fit was made for, to notice a drawable changing size.
     */
    protected int fittedDrawableWidth = -1;
    /**
     * -1 until a fit is made with a laid-out view, so the first invalidate of a drawable that has
     * a size refits.
     */
    protected int fittedDrawableHeight = -1;

    protected final ScaleGestureDetector scaleGestureDetector;
    protected final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix
        // instead of computing its own.
        setScaleType(ScaleType.MATRIX);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to its previous event, so successive calls
                // multiply into currentZoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets GestureDetector go on to report scrolls and
                // double taps for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When not zoomed the drag is left alone; during a pinch the scale listener moves
                // the image, so applying the drag as well would move it twice.
                if (currentZoom <= 1f || scaleGestureDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the old position minus the new one, so they are
                // negated to follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                keepImageInView();
                setImageMatrix(zoomMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms in around the tapped point, or back out when already zoomed.
                if (currentZoom > 1f) {
                    fitImageToView();
                } else {
                    // From the fitted size this goes to 2.5; the clamp in zoomBy caps any factor
                    // at MAX_ZOOM.
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any new drawable starts fitted and unzoomed.
        fitImageToView();
    }

    /**
     * Drawables loaded later (Ion's) may change their intrinsic size without being set again, so
     * the fit is made again when that happens.
     */
    @Override
    public void invalidateDrawable(Drawable dr) {
        super.invalidateDrawable(dr);

        // Only the drawable being shown counts, and comparing intrinsic sizes means a plain redraw
        // does not reset the zoom.
        if (dr == getDrawable()
                && (dr.getIntrinsicWidth() != fittedDrawableWidth || dr.getIntrinsicHeight() != fittedDrawableHeight)) {
            fitImageToView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the fit scale, so any zoom is dropped.
        fitImageToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the whole stream coming to both detectors; whether a parent
        // pager takes the drag is decided through canScrollHorizontally.
        return true;
    }

    /**
     * True while the zoomed image can still move in that direction, so that a ViewPager holding
     * this view does not take the drag for paging.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (currentZoom <= 1f || !mapImageRect()) {
            return false;
        }

        if (direction < 0) {
            // The half-pixel margin absorbs float rounding, so an image lying flush with the
            // padding counts as being at its edge.
            return imageRect.left < getPaddingLeft() - 0.5f;
        }
        return imageRect.right > getWidth() - getPaddingRight() + 0.5f;
    }

    /**
     * Scales the image to fit inside the view, centred, and drops any zoom. Called while the
     * superclass is still being built (before the matrices exist), it does nothing.
     */
    protected void fitImageToView() {
        if (baseMatrix == null) {
            return;
        }

        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        currentZoom = 1f;
        baseMatrix.reset();

        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            fittedDrawableWidth = drawableWidth;
            fittedDrawableHeight = drawableHeight;

            if (drawableWidth > 0 && drawableHeight > 0) {
                // Uniform scale that fits both sides: a 1000×500 image in a 400×400 area takes
                // min(0.4, 0.8) = 0.4, giving 400×200, which is then moved down by (400 − 200) / 2
                // = 100 to centre it.
                float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
                baseMatrix.setScale(scale, scale);
                baseMatrix.postTranslate(getPaddingLeft() + (viewWidth - drawableWidth * scale) / 2f,
                        getPaddingTop() + (viewHeight - drawableHeight * scale) / 2f);
            }
        }

        // zoomMatrix starts as a copy of the fit and the gesture handlers change only it, so
        // baseMatrix stays the fitted state.
        zoomMatrix.set(baseMatrix);
        setImageMatrix(zoomMatrix);
    }

    /**
     * Zooms by the factor around the given point, keeping the zoom between the fitted size and
     * MAX_ZOOM. Without an image there is nothing to zoom.
     */
    protected void zoomBy(float factor, float focusX, float focusY) {
        // mapImageRect serves here only as the no-image test; the rect it fills is not used.
        if (!mapImageRect()) {
            return;
        }

        // Clamped before scaling: at zoom 3 a factor of 2 gives min(4, 6) = 4, so appliedFactor is
        // 4 / 3 and the matrix is scaled by that, not by 2.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, currentZoom * factor));
        float appliedFactor = newZoom / currentZoom;
        currentZoom = newZoom;

        // Scaling around the focus keeps that point of the image under the fingers or the tap.
        zoomMatrix.postScale(appliedFactor, appliedFactor, focusX, focusY);
        keepImageInView();
        setImageMatrix(zoomMatrix);
    }

    /**
     * Moves the image back so it covers the view where it is larger than the view, and centres it
     * where it is smaller.
     */
    protected void keepImageInView() {
        if (!mapImageRect()) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        float dx;
        if (imageRect.width() <= right - left) {
            // An image no wider than the area is centred: width 200 in an area from 0 to 400
            // should start at 100, so dx = 100 − imageRect.left.
            dx = left + (right - left - imageRect.width()) / 2f - imageRect.left;
        } else if (imageRect.left > left) {
            // A wider image leaving a gap on the left is moved left to the edge; a gap on the
            // right is closed the same way in the next branch. The vertical steps follow the same
            // rules.
            dx = left - imageRect.left;
        } else if (imageRect.right < right) {
            dx = right - imageRect.right;
        } else {
            dx = 0;
        }

        float dy;
        if (imageRect.height() <= bottom - top) {
            dy = top + (bottom - top - imageRect.height()) / 2f - imageRect.top;
        } else if (imageRect.top > top) {
            dy = top - imageRect.top;
        } else if (imageRect.bottom < bottom) {
            dy = bottom - imageRect.bottom;
        } else {
            dy = 0;
        }

        // Only the matrix moves; callers push it to the view with setImageMatrix.
        zoomMatrix.postTranslate(dx, dy);
    }

    /**
     * Puts the shown image's bounds in view coordinates into imageRect; false when there is no
     * image with a size.
     */
    protected boolean mapImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }

        // The drawable's own bounds are mapped through the shown matrix, so the rect includes both
        // zoom and pan.
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(imageRect);
        return true;
    }
}
