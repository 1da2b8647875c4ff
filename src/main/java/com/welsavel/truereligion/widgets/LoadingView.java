/*
 * A full-size overlay that blocks touches to the views beneath it while work runs. startLoading
 * shows it and starts a countdown of timeoutInterval milliseconds (3000 by default). When the
 * countdown ends, the cancel button appears if allowCancel is set, and the retry button appears if
 * allowRetry is set or a Retryable was given. Cancel calls stopLoading, which stops the countdown
 * and hides the overlay and both buttons. Retry only calls the Retryable, so the overlay stays
 * until stopLoading.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welsavel.truereligion.R;

/**
 * Loading view
 */

public class LoadingView extends FrameLayout {
    /**
     * Static and not final, so a change applies only to views created afterwards, since each view
     * copies it into timeoutInterval.
     */
    protected static int DEFAULT_TIMEOUT_INTERVAL = 3000;

    protected View container;
    protected View loadingCancel;
    protected View loadingRetry;
    protected CountDownTimer countDownTimer;

    protected int timeoutInterval = DEFAULT_TIMEOUT_INTERVAL;
    protected boolean allowCancel = true;
    protected boolean allowRetry = false;

    protected Retryable retryable;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading_view, this, true);

        // Swallow clicks so they don't reach views underneath the overlay
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs in the constructor, after inflation, so the button lookups find views from
        // loading_view.
        setupViews();
    }

    protected void setupViews(){
        container = findViewById(R.id.loadingOverlay);

        loadingCancel = findViewById(R.id.loadingCancel);
        loadingCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoading();
            }
        });

        loadingRetry = findViewById(R.id.loadingRetry);
        loadingRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCall();
            }
        });
    }

    protected void startLoadingTimer(){
        // Cancelling first means a repeated startLoading restarts the countdown instead of running
        // two timers.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        // The tick interval is 1000 ms, but onTick does nothing; only onFinish has an effect.
        countDownTimer = new CountDownTimer(timeoutInterval, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                showViewsIfAllowed();
            }
        };

        countDownTimer.start();
    }

    protected void showViewsIfAllowed(){
        if(this.allowCancel) {
            loadingCancel.setVisibility(View.VISIBLE);
        }

        // A Retryable passed to startLoading shows the retry button even when allowRetry is false.
        if(this.allowRetry || retryable != null) {
            loadingRetry.setVisibility(View.VISIBLE);
        }
    }

    public synchronized void startLoading(){
        startLoading(null);
    }

    public synchronized void startLoading(@Nullable Retryable retryable){
        // Calling startLoading() without an argument clears any earlier Retryable, which hides
        // retry unless allowRetry is set.
        this.retryable = retryable;
        this.setVisibility(View.VISIBLE);
        startLoadingTimer();
    }

    public synchronized void stopLoading(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        this.setVisibility(View.GONE);
        // Hiding the buttons means the next startLoading shows them only after a fresh timeout.
        loadingCancel.setVisibility(View.GONE);
        loadingRetry.setVisibility(View.GONE);
    }


    protected void retryCall(){
        if(retryable != null) {
            retryable.retry();
        }
    }

    public interface Retryable{
        public void retry();
    }
}
