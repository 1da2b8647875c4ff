/*
 * Records every click on a banner image as a section metric and then forwards the click to the
 * listener the app set. The view keeps its own metrics callback installed as the real click
 * listener. The overridden setOnClickListener only stores the app's listener, which the metrics
 * callback calls afterwards. The banner given to setBanner supplies the position and id for the
 * metric; with no banner set, only the forwarding happens.
 */
package com.welsavel.sdk.banners.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.metrics.Metrics;

/*
 * Image view for a banner that tracks clicks as section metrics before passing them on to
 * the click listener set on it.
 */
public class GpBannerView extends AppCompatImageView {

    private Banner banner;
    private OnClickListener clickListener;

    /**
     * Installed by every constructor (the two-argument one delegates to the three-argument one),
     * so clicks always pass through here first.
     */
    protected final View.OnClickListener onClickMetricsCB = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Any Throwable from tracking is swallowed, so a metrics failure does not keep the
            // click from reaching the app's listener.
            if (null != banner) try {
                Metrics.trackSections("Banner Click",banner.getPosition(),Long.toString(banner.getId()));
            } catch (final Throwable t) {
                // Intentionally empty
            }

            if (null != clickListener)
                clickListener.onClick(v);
        }
    };

    public GpBannerView(final Context context) {
        super(context);
        installMetricsListener();
    }

    public GpBannerView(final Context context, final AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GpBannerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installMetricsListener();
    }

    private void installMetricsListener() {
        // Calls the superclass setter directly because the overridden setter below would only
        // store the callback instead of installing it.
        super.setOnClickListener(onClickMetricsCB);
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(final Banner banner) {
        this.banner = banner;
    }

    /**
     * Replacing or clearing the app's listener leaves the metrics callback installed.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        this.clickListener = listener;
    }
}
