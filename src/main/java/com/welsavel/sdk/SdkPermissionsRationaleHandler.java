/*
 * Single callback signalling that a shown permission rationale has been handled.
 */
package com.welsavel.sdk;

public interface SdkPermissionsRationaleHandler {
    void onSdkPermissionsRationaleHandled();
}
