/*
 * Keeps a synchronized set of lifecycle subscribers and fans each Activity event out to all of
 * them, for devices below API 14. CallbackRegistry adds and removes subscribers through the single
 * instance returned by get(). Each event method copies the set under its lock, then calls every
 * subscriber outside the lock. On API 14 and later the event methods do nothing, because
 * subscribers are registered with the Application instead.
 */
package com.welsavel.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.welsavel.sdk.ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksCompat;
import com.welsavel.sdk.ActivityLifecycleCallbackHelper.CallbackRegistry;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton class to save ActivityCallbacks and issue the callbacks from the
 * Activity. Should only be used for API < 14. Exposed for backward
 * compatibility support.
 */
@Deprecated
public class ActivityLifecycleDispatcher
        implements ActivityLifecycleCallbacksCompat {

    /**
     * Guarded by its own monitor. The HashSet ignores a duplicate add and gives no fixed order of
     * delivery.
     */
    private final Set<ActivityLifecycleCallbacksCompat> callbacks = new HashSet<ActivityLifecycleCallbacksCompat>();

    /**
     * Package-private; code outside the package gets the instance from get().
     */
    ActivityLifecycleDispatcher() {
    }

    void addCallback(ActivityLifecycleCallbacksCompat callbacks) {
        synchronized (this.callbacks) {
            this.callbacks.add(callbacks);
        }
    }

    void removeCallback(ActivityLifecycleCallbacksCompat callbacks) {
        synchronized (this.callbacks) {
            this.callbacks.remove(callbacks);
        }
    }

    /**
     * Returns a copy so subscribers run without the lock held and may add or remove subscribers
     * during dispatch. When the set is empty it returns null rather than an empty array, which
     * every caller checks.
     */
    private Object[] snapshotCallbacks() {
        Object[] copy = null;
        synchronized (callbacks) {
            if (callbacks.size() > 0) {
                copy = callbacks.toArray();
            }
        }
        return copy;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        // On API 14 and later this returns without touching the set; every other event method uses
        // the same guard.
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                // For example, with two subscribers the copy has length 2, and both receive the
                // event in the set's iteration order.
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivityCreated(activity, bundle);
                }
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivityStarted(activity);
                }
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivityResumed(activity);
                }
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivityPaused(activity);
                }
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivityStopped(activity);
                }
            }
        }
    }

    /**
     * The bundle is handed on as received, so each subscriber writes into the same object.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivitySaveInstanceState(activity, bundle);
                }
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if(CallbackRegistry.isBeforeApi14){ //deal with multiple versions
            Object[] callbacksCopy = snapshotCallbacks();
            if (callbacksCopy != null) {
                for (int index = 0; index < callbacksCopy.length; index++) {
                    ActivityLifecycleCallbacksCompat callback
                            = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                    callback.onActivityDestroyed(activity);
                }
            }
        }
    }

    /**
     * Removes only what was in the snapshot, so a subscriber added by another thread after the
     * copy survives the clear. Unlike the event methods, this runs on every API level.
     */
    public void clearCallbacks() {
        Object[] callbacksCopy = snapshotCallbacks();
        if (callbacksCopy != null) {
            for (int index = 0; index < callbacksCopy.length; index++) {
                ActivityLifecycleCallbacksCompat callback
                        = (ActivityLifecycleCallbacksCompat)callbacksCopy[index];
                removeCallback(callback);
            }
        }
    }

    /**
     * Holder idiom: the instance is created on the first call to get(), and class initialisation
     * guarantees that happens once across threads.
     */
    private static class InstanceHolder {
        private static final ActivityLifecycleDispatcher instance = new ActivityLifecycleDispatcher();
    }

    public static ActivityLifecycleDispatcher get(){
        return InstanceHolder.instance;
    }
}
