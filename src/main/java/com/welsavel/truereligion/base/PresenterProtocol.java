package com.welsavel.truereligion.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * A protocol for sending data to the server.
 */

public interface PresenterProtocol extends Serializable {
    /**
     * Starts an action; its result comes back through ViewProtocol.onDataSetChanged with the same
     * action name.
     */
    public void requestData(@NonNull String action, @Nullable Object requestData);
    /**
     * Sets the view that receives the results.
     */
    public void setView(@NonNull ViewProtocol responsiveProtocol);
}
