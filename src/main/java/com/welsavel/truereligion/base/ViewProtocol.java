package com.welsavel.truereligion.base;

import android.support.annotation.NonNull;

/**
 * A protocol to receive a callback from the server.
 */
public interface ViewProtocol {
    /**
     * Receives the result for an action, the same action name that was passed to requestData.
     */
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response);
}
