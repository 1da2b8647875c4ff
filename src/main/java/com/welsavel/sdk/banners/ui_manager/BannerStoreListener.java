package com.welsavel.sdk.banners.ui_manager;

/**
 * Used by Banner UI Managers.
 * <p/>
 * NOTE: this class must no longer be used and may be removed in a future release.
 */
@Deprecated
public interface BannerStoreListener {

    /**
     * Invoked when the status of the banner download service changes,
     * e.g. 'finished' or 'error'.
     *
     * @param status    the latest status of the banner download service
     * @param throwable an exception which may have been propagated in the 'error' state
     */
    public void onStatusChanged(String status, Exception throwable);
}
