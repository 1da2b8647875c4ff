package com.welsavel.sdk.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.welsavel.sdk.ActivityLifecycleDispatcher;
import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * The parent class of the SDK's UI Activity implementations.
 * <p/>
 * This class uses the appcompat-v7 library.
 * <p/>
 * Sub-classes should be sure to give due consideration to the various {@code onXxx} methods we need
 * to override; typically, when overriding, we should call super in sub-classes.
 */
public abstract class SdkBaseAppCompatActivity<A extends ActivityDelegate<? extends AppCompatActivity, ? extends SdkActivityCallback>>
		extends AppCompatActivity implements SdkActivityCallback {

    /**
     * Set at the start of onCreate() and never cleared; every forwarding method below dereferences
     * it without a null check.
     */
    private A delegate;

    /**
     * Before API 11 this alone backs isChangingConfigurations(). It turns true on the first
     * onSaveInstanceState() and never goes back to false for this instance.
     */
    private boolean changingConfigurations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delegate should ensure that createRetainFragment(), and methods that deal with retain and non-config data,
        // are ready to be called BEFORE this Activity's onCreate().
        delegate = getSdkActivityDelegate();

        // The delegate is obtained before super.onCreate(), which may recreate fragments that read
        // non-config data through this activity during their own onCreate().
        super.onCreate(savedInstanceState);

        // The retain fragment is set after super.onCreate() and before delegate.onCreate(), so the
        // delegate's onCreate() can reach retained data.
        delegate.setRetainFragment(createRetainFragment());

        delegate.onCreate(savedInstanceState);

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivityCreated(this, savedInstanceState);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isChangingConfigurations() {
        // Below API 11 there is no framework method, so any stop that follows a state save is
        // treated as a configuration change.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.isChangingConfigurations() : this.changingConfigurations;
    }

    /**
     * The delegate Activity will have instantiated a "retain" {@link Fragment} in it's
     * {@link #createRetainFragment()} method, which should be re-used by any child Fragment(s).
     */
    @Override
    public ActivityCacheFragment getRetainFragment() {
        return delegate.getRetainFragment();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean configurationChanging() {
        // The delegate and the SDK fragments call this in onStop() to decide whether non-config
        // data is saved.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? isChangingConfigurations() : this.changingConfigurations;
    }


    /**
     * Called when the Activity becomes visible to the user.
     * <p/>
     */
    @Override
    public void onStart() {
        super.onStart();

        delegate.onStart();

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivityStarted(this);
    }

    /**
     * Called when the Activity starts interacting with the user.
     * <p/>
     */
    @Override
    public void onResume() {
        super.onResume();

        delegate.onResume();

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivityResumed(this);
    }

    /**
     * Called when the Activity is no longer interacting with the user.
     * <p/>
     */
    @Override
    public void onPause() {
        super.onPause();

        delegate.onPause();

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivityPaused(this);
    }

    /**
     * Called when the Activity will be temporarily stashed in the background. Update instance state
     * variables here.
     *
     * @param outState valid Bundle to update.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        delegate.onSaveInstanceState(outState);

        // on platforms less than Honeycomb, when we're saving our state, we're probably about to
        // stop this Activity and the configuration may be (soon) changing
        this.changingConfigurations = true;

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivitySaveInstanceState(this, outState);
    }

    /**
     * Called when the Activity is no longer visible to the user.
     * <p/>
     */
    @Override
    public void onStop() {
        super.onStop();

        delegate.onStop();

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivityStopped(this);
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
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        delegate.onDestroy();

        // let the ActivityLifecycleDispatcher know about us
        ActivityLifecycleDispatcher.get().onActivityDestroyed(this);
    }

    @Override
    public boolean isInForeground() {
        return delegate.isInForeground();
    }

    @Override
    public SdkFragmentCallback findFragmentWrapperById(int fragmentId) {
        return delegate.findFragmentWrapperById(fragmentId);
    }

    @Override
    public SdkFragmentCallback findFragmentWrapperByTag(String tag) {
        return delegate.findFragmentWrapperByTag(tag);
    }


    @Override
    public Object getNonConfigData(String key) {
        return delegate.getNonConfigData(key);
    }

    @Override
    public Object getNonConfigData(String key, Object defaultValue) {
        return delegate.getNonConfigData(key, defaultValue);
    }

    @Override
    public void saveNonConfigData(String key, Object obj) {
        delegate.saveNonConfigData(key, obj);
    }

    @Override
    public Object getRetainedData(String key) {
        return delegate.getRetainedData(key);
    }

    @Override
    public Object getRetainedData(String key, Object defaultValue) {
        return delegate.getRetainedData(key, defaultValue);
    }

    @Override
    public void saveRetainedData(String key, Object obj) {
        delegate.saveRetainedData(key, obj);
    }

    /**
     * Convenience method to instantiate, prepare and display a {@link DialogFragment dialog
     * fragment}.
     *
     * @param tag       Tag used to uniquely identify this dialog.
     * @param extraData Optional parameter passed to any override of
     *                  {@link #createDialogFragment(String, Object)} and
     *                  {@link #prepareDialogFragment(DialogFragment, String, Object)}.
     * @see #createDialogFragment(String, Object)
     * @see #prepareDialogFragment(DialogFragment, String, Object)
     */
    protected final void showDialogFragment(String tag, Object extraData) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // A dialog already shown with the same tag is removed in the same transaction, so at most
        // one dialog per tag is added from here.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // The dialog goes on the back stack, so Back pops it and brings back whatever the remove
        // above took off.
        ft.addToBackStack(null);

        DialogFragment newFragment = createDialogFragment(tag, extraData);
        // Returning here leaves ft uncommitted, so an earlier dialog with this tag stays shown.
        if (newFragment == null) {
            // A null fragment signals that the client doesn't want to display
            // any dialog; they probably handled that situation in createDialogFragment( ).
            return;
        }

        newFragment.show(ft, tag);
        // Pending transactions are run now so the dialog is attached before
        // prepareDialogFragment() is called on it.
        getSupportFragmentManager().executePendingTransactions();

        if (!TextUtils.isEmpty(tag)) {
            prepareDialogFragment(newFragment, tag, extraData);
        }
    }

    /**
     * @param tag The {@code tag} of the dialog to return.
     * @return the {@link DialogFragment dialog fragment} identified by the specified {@code tag}.
     */
    protected final DialogFragment getDialogFragment(String tag) {
        DialogFragment dialogFragment = null;
        try {
            // A fragment with this tag that is not a DialogFragment causes a cast failure that is
            // swallowed, and null is returned.
            dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        } catch (Exception e) {
            // swallow
        }
        return dialogFragment;
    }

    /**
     * Convenience method for dismissing a {@link DialogFragment dialog fragment} by {@code tag}.
     *
     * @param tag The {@code tag} of the dialog to dismiss.
     */
    protected final void dismissDialogFragment(String tag) {
        // A fragment with this tag that is not a DialogFragment throws ClassCastException here.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
    }

    /**
     * @param dialogFragment The concrete {@link DialogFragment dialog fragment} that has just been
     *                       created.
     * @param tag            The tag associated with {@code dialogFragment}.
     * @param extraData      Optional parameter passed from this activity's
     *                       {@link #showDialogFragment(String, Object)} implementation.
     */
    protected void prepareDialogFragment(DialogFragment dialogFragment, String tag, Object extraData) {
        // sub-class
    }

    /**
     * @param tag       The tag used to uniquely identify the {@link DialogFragment dialog} being
     *                  created.
     * @param extraData An optional parameter that can be used to pass additional information to your
     *                  {@link DialogFragment} implementation.
     * @return The generated dialog instance.
     */
    protected DialogFragment createDialogFragment(String tag, Object extraData) {
        // sub-class
        return null;
    }

    @Override
    public void onFragmentViewClick(SdkUiEvents.ViewClickEvent event) {
        // Sub-classes should override as needed.
    }

    @Override
    public void onDialogUiClick(SdkUiEvents.BaseDialogUiEvent event) {
        // Sub-classes should override as needed.
    }

    @Override
    public void onNetworkStatusUpdate(NetworkStatusFragment.NetworkStatusEvent event) {
        // Sub-classes should override as needed.
    }

    /**
     * Called once from each onCreate(); the result backs the non-config and retained data methods.
     * Returning null means this activity keeps no retain fragment.
     */
    protected ActivityCacheFragment createRetainFragment() {
        return null;
    }

    /**
     * Called first in onCreate(), before super.onCreate(), so it must not rely on state that
     * super.onCreate() sets up.
     */
    protected abstract A getSdkActivityDelegate();

    @Override
    public void onLocalActivityEventReceive(SdkUiEvents.LocalActivityEvent event) {
        // sub-classes should override
    }

    @Override
    public void onUpdateWishlistState(int wishlistState) {
    }

    /**
     * Intentionally empty; subclasses override to save non-config data.
     */
    @Override
    public void onSaveNonConfigData() {
        // Does nothing
    }
}
