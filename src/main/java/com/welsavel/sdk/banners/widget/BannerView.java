/*
 * Shows one randomly chosen banner image from a list and turns taps into listener callbacks.
 * Banners arrive through setBanners or refreshBanner. updateBanner then picks one, makes it
 * current and starts an Ion image load whose callback clears the imageLoading flag. While that
 * flag is set, no new banner is picked and taps are ignored. A tap on a child banner's overlay is
 * reported as a child click and consumes the gesture; any other tap reports the current banner.
 * flushBannerState and onDetachedFromWindow cancel the pending load.
 */
package com.welsavel.sdk.banners.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welsavel.sdk.banners.R;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.request.ChildBanner;
import com.welsavel.sdk.widget.ScalingImageView;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.IonImageViewRequestBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * <p>An image view that displays a randomly picked banner from a list of banners and reports clicks on the banner
 * and its child banners.
 *
 * <p>It also provides error and loading images that are set based on the loading state.
 */
@Deprecated
public class BannerView extends ScalingImageView implements View.OnClickListener, SdkUiBanner {
    /**
     * setBanners copies the caller's banners in here, so later changes to the passed list do not
     * affect the pick.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private Banner currentBanner;
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    /**
     * Read after the superclass constructor runs, so a scale type set in XML is restored after
     * displayErrorImage switches to CENTER_INSIDE.
     */
    private ImageView.ScaleType scaleType;
    /**
     * Set when an image load starts and cleared by its callback, by reset or by detaching; while
     * it is true, new picks and click handling are blocked.
     */
    private boolean imageLoading;
    private OnBannerClickListener bannerClickListener;
    /**
     * Kept so that cancelImageDownload can detach imageCallback from the pending request and
     * cancel it.
     */
    private Future<ImageView> imageRequest;
    /**
     * Defaults to false, in which case Ion's fade-in is switched off for every load.
     */
    private boolean fadeIn;

    public interface OnBannerClickListener {
        void onBannerClick(final View view, Banner banner, boolean fromUser);
        void onChildBannerClick(final View view, ChildBanner childBanner, boolean fromUser);
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(final Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gps_sdk_banners_bannerViewStyle);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.gps_sdk_banners_BannerView,
                    defStyle, 0);

            int errorRes = styles.getResourceId(R.styleable.gps_sdk_banners_BannerView_gps_sdk_banners_errorDrawable, 0);
            int loadingRes = styles.getResourceId(R.styleable.gps_sdk_banners_BannerView_gps_sdk_banners_loadingDrawable, 0);
            fadeIn = styles.getBoolean(R.styleable.gps_sdk_banners_BannerView_gps_sdk_banners_bannerFadeIn, false);

            styles.recycle();

            // A resource id of 0 means the attribute was not set, so the drawable stays null.
            if (errorRes > 0) {
                errorDrawable = context.getResources().getDrawable(errorRes);
            }

            if (loadingRes > 0) {
                loadingDrawable = context.getResources().getDrawable(loadingRes);
            }
        }

        scaleType = getScaleType();

        setOnClickListener(this);
        // Child-banner taps are handled before the regular click. Returning true on the up event
        // stops the view's own touch handling, so onClick does not also report the parent banner.
        setOnTouchListener(new OnClickTouchListener() {
            @Override
            public boolean onClickTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                if(canHandleClick(v)) {
                    ArrayList<ChildBanner> childBanners = currentBanner.getChildBanners();
                    if(childBanners != null && childBanners.size() > 0) {
                        for (ChildBanner band : childBanners) {
                            // Child overlays are tested in list order against the view's current
                            // size, and the first one hit wins.
                            if (band.isTouchingOverlay(v.getWidth(), v.getHeight(), x, y)) {
                                if (bannerClickListener != null) {
                                    bannerClickListener.onChildBannerClick(v, band, true);
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clears the list and the selection and shows the loading drawable at the saved scale type. It
     * does not cancel a pending load; flushBannerState does that first.
     */
    private void reset() {
        banners.clear();
        currentBanner = null;
        imageLoading = false;
        setVisibility(VISIBLE);
        setScaleType(scaleType);
        setImageDrawable(loadingDrawable);
    }

    /**
     * A click counts only outside edit mode, on this view, with a banner chosen and no load in
     * flight.
     */
    private boolean canHandleClick(View v) {
        return !isInEditMode() && v == this && (currentBanner != null) && !imageLoading;
    }

    // cancels any pending image request
    public void cancelImageDownload() {
        if (imageRequest != null) {
            // The callback is detached before cancelling so imageCallback is no longer attached to
            // this request.
            imageRequest.setCallback(null);
            imageRequest.cancel(true);
            imageRequest = null;
        }
    }

    @Override
    public void displayBannerImage() {
        // the image request has finished, so a new banner may be loaded
        imageLoading = false;
    }

    @Override
    public void displayErrorImage() {
        // CENTER_INSIDE keeps the whole error drawable visible; displayLoadingImage and
        // updateBanner restore the saved scale type.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageDrawable(errorDrawable);
    }

    @Override
    public void displayLoadingImage() {
        setScaleType(scaleType);
        setImageDrawable(loadingDrawable);
    }

    @Override
    public void flushBannerState() {
        cancelImageDownload();
        reset();
    }

    public Banner getCurrentBanner() {
        return currentBanner;
    }

    @Override
    public boolean hasBanners() {
        return banners.size() > 0;
    }

    @Override
    public final void onClick(View v) {
        if(canHandleClick(v)) {
            if (bannerClickListener != null) {
                bannerClickListener.onBannerClick(v, currentBanner, true);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag as well, so updateBanner can pick again if the view is reattached.
        cancelImageDownload();
        imageLoading = false;
        setImageDrawable(null);
    }

    @Override
    public void refreshBanner(ArrayList<Banner> banners, boolean flushBannerState, int flushVisibility) {
        setBanners(banners);
        refreshBanner(flushBannerState, flushVisibility);
    }

    @Override
    public void refreshBanner(boolean flushBannerState, int flushVisibility) {
        // Visibility is lowered only when flushing with INVISIBLE or GONE. For example,
        // refreshBanner(false, GONE) with no banners leaves the view visible and showing the error
        // drawable.
        if (hasBanners()) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            updateBanner();
        } else if (flushBannerState && (flushVisibility == INVISIBLE || flushVisibility == GONE)) {
            if (getVisibility() == VISIBLE) {
                setVisibility(flushVisibility);
            }

            displayErrorImage();
        } else {
            displayErrorImage();
        }
    }

    @Override
    public void setBanners(ArrayList<Banner> banners) {
        this.banners.clear();

        if (banners != null && banners.size() > 0) {
            this.banners.addAll(banners);
        }
    }

    public void setCurrentBanner(Banner b) {
        currentBanner = b;
    }

    public void setErrorPlaceholder(int drawableRes) {
        setErrorPlaceholder(getResources().getDrawable(drawableRes));
    }

    public void setErrorPlaceholder(Drawable drawable) {
        errorDrawable = drawable;
    }

    public void setLoadingPlaceholder(int drawableRes) {
        setLoadingPlaceholder(getResources().getDrawable(drawableRes));
    }

    public void setLoadingPlaceholder(Drawable drawable) {
        loadingDrawable = drawable;
    }

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        bannerClickListener = clickListener;
    }

    @Override
    public void updateBanner() {
        if (hasBanners()) {
            // A call made during a load is ignored, so the current banner stays until the callback
            // clears imageLoading.
            if (!imageLoading) {
                Random r = new Random();
                // The pick is uniform: with 3 banners, nextInt(3) returns 0, 1 or 2.
                int i = r.nextInt(banners.size());

                Banner b = banners.get(i);

                // A banner without an image URL shows the error drawable and leaves currentBanner
                // and imageLoading unchanged.
                if (b.hasImageUrl()) {
                    currentBanner = b;
                    imageLoading = true;

                    setScaleType(scaleType);

                    // Ion shows loadingDrawable while fetching and errorDrawable if the load
                    // fails.
                    IonImageViewRequestBuilder builder = (IonImageViewRequestBuilder) Ion.with(BannerView.this)
                            .placeholder(loadingDrawable)
                            .error(errorDrawable);

                    if (!fadeIn) {
                        builder.fadeIn(false);
                    }

                    imageRequest = builder.load(currentBanner.getImageUrl())
                                          .setCallback(imageCallback);
                } else {
                    displayErrorImage();
                }
            }
        }
    }

    private final FutureCallback<ImageView> imageCallback = new FutureCallback<ImageView>() {
        @Override
        public void onCompleted(Exception e, ImageView result) {
            // On failure only the flag is cleared; the error image comes from the Ion request, not
            // from displayErrorImage.
            if (e != null) {
                imageLoading = false;
            } else {
                displayBannerImage();
            }
        }
    };
}
