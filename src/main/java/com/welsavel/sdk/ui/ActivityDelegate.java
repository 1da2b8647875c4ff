package com.welsavel.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welsavel.sdk.WelsavelSdk;

import java.lang.ref.WeakReference;

/**
 * Handles the lifecycle, retained data and fragment lookups on behalf of an SDK base Activity.
 */
abstract class ActivityDelegate<A extends FragmentActivity, C extends SdkActivityCallback> {

    private static final String logTag = ActivityDelegate.class.getSimpleName();

    private boolean resumed;

    private final C sdkCallback;
    // we share the parent activity with the Android framework, so we must only hold a WeakReference to it:
    private final WeakReference<A> activityRef;

    private ActivityCacheFragment retainFragment;


    /**
     * The callback is required and checked at once; a null activity is accepted, and getActivity()
     * then returns null.
     */
    ActivityDelegate(A activity, C callback) {
        this.sdkCallback = callback;
        if (this.sdkCallback == null) {
            throw new IllegalStateException("You must provide a valid ActivityDelegateContainer instance.");
        }

        this.activityRef = new WeakReference<>(activity);
    }


    protected final A getActivity() {
        return activityRef.get();
    }

    protected final C getSdkCallback() {
        return this.sdkCallback;
    }

    protected final ActivityCacheFragment getRetainFragment() {
        return this.retainFragment;
    }

    void setRetainFragment(ActivityCacheFragment retainFragment) {
        this.retainFragment = retainFragment;
    }

    /**
     * Returns null until setRetainFragment() has been called with a non-null fragment.
     */
    Object getNonConfigData(String key) {
        return retainFragment != null ? retainFragment.getNonConfigObject(key) : null;
    }

    /**
     * Uses a key-exists check, so a key stored with a null value returns null here rather than
     * defaultValue.
     */
    Object getNonConfigData(String key, Object defaultValue) {
        return (retainFragment != null && retainFragment.nonConfigObjectExists(key))
                ? retainFragment.getNonConfigObject(key)
                : defaultValue;
    }

    /**
     * Writes are dropped silently while no retain fragment is set.
     */
    void saveNonConfigData(String key, Object obj) {
        if (retainFragment != null) {
            retainFragment.stashNonConfigObject(key, obj);
        }
    }

    Object getRetainedData(String key) {
        return retainFragment != null ? retainFragment.getRetainedObject(key) : null;
    }

    Object getRetainedData(String key, Object defaultValue) {
        // Unlike getNonConfigData(), a key mapped to null falls back to defaultValue. The object
        // is looked up twice.
        return retainFragment != null && retainFragment.getRetainedObject(key) != null
                ? retainFragment.getRetainedObject(key)
                : defaultValue;
    }

    void saveRetainedData(String key, Object obj) {
        if (retainFragment != null) {
            retainFragment.retainObject(key, obj);
        }
    }


    void onCreate(Bundle savedInstanceState) {
        // sub-class
    }

    /**
     * Called when the Activity becomes visible to the user.
     * <p/>
     * If you override this, be sure to call super!
     */
    void onStart() {
        // sub-class
    }

    /**
     * Called when the Activity starts interacting with the user.
     * <p/>
     * If you override this, be sure to call super!
     */
    void onResume() {
        // Subclasses that override onResume() or onPause() must call super, or isInForeground()
        // will report stale values.
        this.resumed = true;
    }

    /**
     * Called when the Activity is no longer interacting with the user.
     * <p/>
     * If you override this, be sure to call super!
     */
    void onPause() {
        this.resumed = false;
    }

    public boolean isInForeground() {
        return this.resumed;
    }

    /**
     * Called when the Activity will be temporarily stashed in the background. Update instance state
     * variables here.
     * <p/>
     * If you override this, be sure to call super!
     *
     * @param outState valid Bundle to update.
     */
    void onSaveInstanceState(Bundle outState) {
        // sub-class
    }

    /**
     * Called when the Activity is no longer visible to the user.
     * <p/>
     * If you override this, be sure to call super!
     */
    void onStop() {
        // Non-config data is gathered only when the host says its configuration is changing, so an
        // ordinary stop saves nothing.
        if (sdkCallback.configurationChanging()) {
            sdkCallback.onSaveNonConfigData();
        }
    }

    /**
     * Called when the Activity is being destroyed by Android; this can occur:
     * <ul>
     * <li>As a result of an explicit call to finish by the user.</li>
     * <li>As a result of an explicit call to finish by code.</li>
     * <li>When the system destroys it prior to a configuration change.</li>
     * <li>When the system destroys it to reclaim resources.</li>
     * </ul>
     * When configuration changes, the system "destroys and re-creates" the Activity by default.
     * <p/>
     * If you override this, be sure to call super!
     */
    void onDestroy() {
        // sub-class
    }

    /**
     * Helper method to retrieve the {@link SdkFragmentCallback} of the Fragment with the given id.
     *
     * @param fragmentId Fragment identifier of the target Fragment.
     * @return {@link SdkFragmentCallback} implementation of the identified Fragment, or {@code null}.
     */
    SdkFragmentCallback findFragmentWrapperById(int fragmentId) {
        if (getActivity() != null) {
            try {
                // A fragment with this id that does not implement SdkFragmentCallback fails the
                // cast; the failure is logged and null is returned.
                return (SdkFragmentCallback) getActivity().getSupportFragmentManager().findFragmentById(fragmentId);
            } catch (Exception e) {
                WelsavelSdk.getLogger().e(logTag,
                        "Caught while trying to retrieve SdkFragmentWrapper for id "
                                + fragmentId
                                + ":",
                        e);
            }
        }
        return null;
    }

    /**
     * Helper method to retrieve the {@link SdkFragmentCallback} of the Fragment with the given tag.
     *
     * @param tag Fragment tag of the target Fragment.
     * @return {@link SdkFragmentCallback} implementation of the identified Fragment, or {@code null}.
     */
    SdkFragmentCallback findFragmentWrapperByTag(String tag) {
        if (getActivity() != null) {
            try {
                // A fragment with this tag that does not implement SdkFragmentCallback fails the
                // cast; the failure is logged and null is returned.
                return (SdkFragmentCallback) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            } catch (Exception e) {
                WelsavelSdk.getLogger().e(logTag,
                        "Caught while trying to retrieve SdkFragmentWrapper for tag "
                                + tag
                                + ":",
                        e);
            }
        }
        return null;
    }


}
