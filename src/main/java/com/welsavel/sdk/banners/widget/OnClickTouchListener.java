/*
 * Turns a touch sequence into a tap and hands it to onClickTouch, whose result decides whether the
 * event is consumed. The down event records its time and position and is never consumed, so the
 * view still processes the press. On the up event, the time since down must be under 1000 ms and
 * the straight-line movement must be under 15 dp. Only then is the subclass asked.
 */
package com.welsavel.sdk.banners.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

@Deprecated
public abstract class OnClickTouchListener implements View.OnTouchListener {
    private long downTime;
    private float downX;
    private float downY;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;

        // Any other action, such as move or cancel, is not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean isLessThanOneSecond =  (System.currentTimeMillis() - downTime) < 1000;
                float distanceDp = touchDistanceDp(v.getContext(), downX, downY, event.getX(), event.getY());
                // The cutoff is in dp, so it is the same physical size on every screen. For
                // example, at density 2.0 a 20 px drag is 10 dp and still counts as a tap.
                boolean isDistanceLessThanCutoff = distanceDp < 15;

                if (isLessThanOneSecond && isDistanceLessThanCutoff) {
                    consumed = onClickTouch(v, event);
                }
                break;
        }

        return consumed;
    }

    private float toDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    private float touchDistanceDp(Context context, float x1, float y1, float x2, float y2) {
        float dX = Math.abs(x2 - x1);
        float dY = Math.abs(y2 - y1);

        float touchDistance = (float) Math.sqrt((dX * dX) + (dY * dY));

        return toDp(context, touchDistance);
    }

    public abstract boolean onClickTouch(View v, MotionEvent event);
}
