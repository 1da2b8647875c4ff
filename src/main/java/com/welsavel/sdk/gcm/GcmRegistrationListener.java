/*
 * Callbacks the registrar uses to send a GCM registration ID to a server or to remove it.
 */
package com.welsavel.sdk.gcm;

import com.welsavel.sdk.WelsavelSdk;

import java.io.IOException;

public interface GcmRegistrationListener {

    /**
     * Throwing IOException here makes the registrar retry after a backoff, and the ID is only
     * stored locally when this returns normally.
     */
    void sendRegIdToServer(WelsavelSdk sdk, String regId, int currentAttempt, int maxAttempts) throws IOException;

    void unregisterRegIdFromServer(WelsavelSdk sdk, String regId) throws IOException;

}
