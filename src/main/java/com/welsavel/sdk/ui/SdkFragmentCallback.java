package com.welsavel.sdk.ui;

import android.os.Bundle;

import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * Callbacks that SDK activities and fragments deliver to SDK fragments; the base fragments
 * implement them as no-ops.
 */
public interface SdkFragmentCallback {

    /**
     * Callback for sign-in operations.
     */
    void onSignInCompleted(int result, Bundle extras);


    /**
     * Callback to receive fragment event messages.
     */
    void onFragmentMessageReceive(SdkUiEvents.FragmentMessageEvent event);

    /**
     * Callback to receive inter-fragment event messages.
     */
    void onInterFragmentMessageReceive(SdkUiEvents.InterFragmentMessageEvent event);

}
