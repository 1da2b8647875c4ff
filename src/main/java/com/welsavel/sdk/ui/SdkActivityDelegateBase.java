/*
 * Adds no behaviour of its own: every lifecycle override only calls super, and the constructor
 * passes the activity and callback straight to ActivityDelegate. The overrides exist only for
 * their protected access, so removing one hides that hook from subclasses in other packages.
 */
package com.welsavel.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Public base for SDK activity delegates. The lifecycle methods of {@link ActivityDelegate} are
 * package-private, so they are re-declared here as protected; delegates in other packages can then
 * override them, and the SDK base activities still reach those overrides through ActivityDelegate.
 * <p/>
 * Used as it is by {@link SdkActivity} and {@link SdkAppCompatActivity}, whose activity is both
 * the host and the callback.
 */
public class SdkActivityDelegateBase<A extends FragmentActivity, C extends SdkActivityCallback> extends ActivityDelegate<A, C> {

    /**
     * A, the activity type, must be a FragmentActivity, and C, the callback type, must be an
     * SdkActivityCallback.
     */
    public SdkActivityDelegateBase(A activity, C callback) {
        super(activity, callback);
    }

    /**
     * Called from the Activity's onCreate, after its retain fragment has been set.
     * <p/>
     * If you override this, be sure to call super!
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If you override this, be sure to call super, or isInForeground() stays false!
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If you override this, be sure to call super, or isInForeground() stays true!
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * If you override this, be sure to call super!
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Receives the Activity's outgoing state bundle; keep the super call so that
        // ActivityDelegate gets the bundle too.
        super.onSaveInstanceState(outState);
    }

    /**
     * If you override this, be sure to call super!
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
