package com.welsavel.sdk.beacons.ui;

import android.view.View;

/**
 * Contract that OptInActivity uses to bind messaging, the URL and the click handling to the view
 * it finds in its layout.
 */
public interface SdkUiOptIn
{
    /**
     * Implementations may ignore the URL, as OptInView does.
     */
    void setOptInLearnMoreUrl(String optInLearnMoreUrl);
    void setOptInMessaging(String optInMessaging);

    /**
     * Sets the listener that will be executed when the user taps the "no" or "yes" buttons of the
     * opt-in UI.
     *
     * @param clickListener The instance of the listener to assign to all relevant views of the
     *                      opt-in UI.
     */
    void setOptInViewsOnClickListener(View.OnClickListener clickListener);
}
