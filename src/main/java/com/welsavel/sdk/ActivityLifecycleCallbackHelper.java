/*
 * Lets code subscribe to Activity lifecycle events through one interface on every Android version.
 * The helper wraps a CallbackRegistry built from the application context. On API 14 and later, the
 * registry wraps each subscriber in a CallbackBridge, registers the bridge with the Application
 * and records it in a set so it can be unregistered later. On older versions, it hands the
 * subscriber to the ActivityLifecycleDispatcher singleton instead. Which path is taken is fixed
 * once by CallbackRegistry.isBeforeApi14.
 */
package com.welsavel.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class to help deal with the pre/post API 14 lifecycle callbacks in
 * Activity
 */
@Deprecated
public class ActivityLifecycleCallbackHelper {

    /**
     * This is the only state; every public method forwards to it.
     */
    private CallbackRegistry registry;

    /**
     * The application context is cast to Application. If that yields null, the registry refuses to
     * register on API 14 and later instead of failing.
     */
    ActivityLifecycleCallbackHelper(Context context) {
        Application application = ((Application)context.getApplicationContext());
        registry = new CallbackRegistry(application);
    }

    /**
     * Interface to mirror the API 14 ActivityLifecycleCallbacks interface
     */
    public interface ActivityLifecycleCallbacksCompat {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * The route depends on the API level. The registry's boolean success result is not passed back
     * to the caller.
     */
    public void registerActivityCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
        registry.registerCallbacks(callbacks);
    }

    /**
     * Pass the same instance that was registered, because bridges are matched by the identity of
     * the subscriber they wrap.
     */
    public void unregisterActivityCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
        registry.unregisterCallbacks(callbacks);
    }

    /**
     * Drops every subscriber on the active path: the dispatcher's set before API 14, otherwise
     * each bridge the registry holds.
     */
    public void clearActivityCallbacks() {
        registry.clearAllCallbacks();
    }

    /**
     * A no-op implementation, so a subscriber can extend it and override only the events it cares
     * about.
     */
    public static class ActivityLifecycleCallbacksAdapter
            implements ActivityLifecycleCallbacksCompat {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Class that contains the ActivityLifecycleCallbacks in versions of Android
     * that support them. Only used from API 14 on.
     */
    @TargetApi(14)
    static class CallbackBridge implements Application.ActivityLifecycleCallbacks {
        /**
         * The subscriber that each platform event is forwarded to unchanged.
         */
        private ActivityLifecycleCallbacksCompat delegate;

        public CallbackBridge(ActivityLifecycleCallbacksCompat callback) {
            this.delegate = callback;
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
            delegate.onActivityCreated(activity, bundle);
        }

        public void onActivityStarted(Activity activity) {
            delegate.onActivityStarted(activity);
        }

        public void onActivityResumed(Activity activity) {
            delegate.onActivityResumed(activity);
        }

        public void onActivityPaused(Activity activity) {
            delegate.onActivityPaused(activity);
        }

        public void onActivityStopped(Activity activity) {
            delegate.onActivityStopped(activity);
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            delegate.onActivitySaveInstanceState(activity, bundle);
        }

        public void onActivityDestroyed(Activity activity) {
            delegate.onActivityDestroyed(activity);
        }

        /**
         * Two bridges are equal when they wrap the same subscriber instance. This lets a freshly
         * built bridge find the one stored in the registry's set at registration time.
         */
        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof CallbackBridge
                    && ((CallbackBridge)o).delegate == this.delegate;
        }

        /**
         * Consistent with equals: equal bridges share a delegate and therefore share a hash code.
         */
        @Override
        public int hashCode() {
            return delegate.hashCode();
        }
    }

    static class CallbackRegistry {
        /**
         * Evaluated once, when the class is initialised; ICE_CREAM_SANDWICH is API 14.
         */
        public static final boolean isBeforeApi14 = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        private final Application application;
        /**
         * Holds the bridges registered with the Application so clearAllCallbacks can unregister
         * them. It stays empty before API 14.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<Application.ActivityLifecycleCallbacks>();

        CallbackRegistry(Application application) {
            this.application = application;
        }

        public void clearAllCallbacks() {
            if (isBeforeApi14) { // See if we're using Android older than 14
                clearDispatcherCallbacks();
            } else {
                unregisterAllCallbacks();
            }
        }

        private void clearDispatcherCallbacks() {
            ActivityLifecycleDispatcher.get().clearCallbacks();
        }

        @TargetApi(14)
        private void unregisterAllCallbacks() {
            // Bridges are only stored when an application exists, so with a null application the
            // set is already empty.
            if (application != null) {
                for (Iterator<Application.ActivityLifecycleCallbacks> iterator = callbacks
                        .iterator(); iterator.hasNext();) {
                    Application.ActivityLifecycleCallbacks callback = iterator.next();
                    application.unregisterActivityLifecycleCallbacks(callback);
                    // Removing through the iterator lets the set be emptied while it is walked,
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }

        /**
         * The dispatcher path always returns true. On API 14 and later, false means no Application
         * was available.
         */
        public boolean registerCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
            return isBeforeApi14 ? registerWithDispatcher(callbacks)
                    : registerWithApplication(callbacks);
        }

        @TargetApi(14)
        private boolean registerWithApplication(ActivityLifecycleCallbacksCompat callbacks) {
            if (application != null) {
                // A new bridge is made on every call. Registering the same subscriber twice calls
                // the Application twice, but the set keeps one entry because the two bridges are
                // equal.
                CallbackBridge bridgedCallbacks = new CallbackBridge(callbacks);
                application.registerActivityLifecycleCallbacks(bridgedCallbacks);
                this.callbacks.add(bridgedCallbacks); // we will use this later to unregister
                return true;
            }
            return false;
        }

        private boolean registerWithDispatcher(ActivityLifecycleCallbacksCompat callbacks) {
            ActivityLifecycleDispatcher.get().addCallback(callbacks);
            return true;
        }

        public boolean unregisterCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
            return isBeforeApi14 ? unregisterWithDispatcher(callbacks)
                    : unregisterWithApplication(callbacks);
        }

        private boolean unregisterWithDispatcher(ActivityLifecycleCallbacksCompat callbacks) {
            ActivityLifecycleDispatcher.get().removeCallback(callbacks);
            return true;
        }

        @TargetApi(14)
        private boolean unregisterWithApplication(ActivityLifecycleCallbacksCompat callbacks) {
            if (application != null) {
                // The new bridge equals the stored one when it wraps the same subscriber, so the
                // set removal below finds it. Passing a different instance removes nothing from
                // the set.
                CallbackBridge bridgedCallbacks = new CallbackBridge(callbacks); // must be
                // same callback
                application.unregisterActivityLifecycleCallbacks(bridgedCallbacks);
                this.callbacks.remove(bridgedCallbacks); // no point in keeping this
                return true;
            }
            return false;
        }
    }
}
