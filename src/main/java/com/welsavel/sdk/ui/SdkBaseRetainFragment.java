package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * Base fragment with no UI that survives host recreation through setRetainInstance(true); the host
 * must implement SdkActivityCallback.
 */
public class SdkBaseRetainFragment extends Fragment implements SdkFragmentCallback {

    private static final String logTag = SdkBaseRetainFragment.class.getSimpleName();

    private SdkActivityCallback callbacks;

    protected SdkActivityCallback getCallbacks() {
        return this.callbacks;
    }

    /**
     * Returns null when there is no target fragment or when it does not implement
     * SdkFragmentCallback; a failed cast is logged.
     */
    protected SdkFragmentCallback getSdkTargetFragment() {
        try {
            if (getTargetFragment() != null) {
                return (SdkFragmentCallback) getTargetFragment();
            }
        } catch (Exception e) {
            WelsavelSdk.getLogger().w(logTag,
                    "Caught while trying to get SDK target Fragment: " + e.getMessage(),
                    e);
        }

        return null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is checked here so that while attached, callbacks always holds an
        // SdkActivityCallback.
        if (!(activity instanceof SdkActivityCallback)) {
            throw new ClassCastException("Activity must implement GpsFragmentCallbacks.");
        }
        callbacks = (SdkActivityCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // THIS IS ESSENTIAL: instance field values will be retained between configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The retained instance outlives the old activity, so its reference is dropped here and
        // set again on the next onAttach().
        this.callbacks = null;
    }

    @Override
    public void onSignInCompleted(int result, Bundle extras) {
        // sub-class
    }

    @Override
    public void onFragmentMessageReceive(SdkUiEvents.FragmentMessageEvent event) {
        // sub-class
    }

    @Override
    public void onInterFragmentMessageReceive(SdkUiEvents.InterFragmentMessageEvent event) {
        // sub-class
    }

    ///////////////////////////////////
    //  Dialog Fragment Utility methods
    //////////////////////////////////

    /**
     * Convenience method to instantiate, prepare and display a {@link DialogFragment dialog
     * fragment}.
     * <p/>
     * You may override {@link #createDialogFragment(String, Object)} to provide your concrete Dialog
     * implementation for the specified {@code tag}. If this method returns null, then no Dialog will
     * be displayed.
     * <p/>
     * You may (also) override {@link #prepareDialogFragment(DialogFragment, String, Object)} if you
     * need to pass extra data to the newly created Dialog.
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
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // A dialog already shown with the same tag is removed in the same transaction, so at most
        // one dialog per tag is added from here.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // The dialog is put on the back stack, so Back pops it and restores whatever the remove
        // above took off.
        ft.addToBackStack(null);

        DialogFragment newFragment = createDialogFragment(tag, extraData);
        // Returning here leaves ft uncommitted, so an earlier dialog with this tag stays on
        // screen.
        if (newFragment == null) {
            // A null fragment signals that the client doesn't want to display
            // any dialog; they probably handled that situation in createDialogFragment( ).
            return;
        }

        newFragment.show(ft, tag);
        // Pending transactions are run now so the dialog is attached before
        // prepareDialogFragment() is called on it.
        getActivity().getSupportFragmentManager().executePendingTransactions();

        // Preparation is skipped for a null or empty tag even though the dialog is shown anyway.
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
            dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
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
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
    }

    /**
     * @param dialogFragment The concrete {@link DialogFragment dialog fragment} that has just been
     *                       created.
     * @param tag            The tag associated with {@code dialogFragment}.
     * @param extraData      Optional parameter passed from this fragment's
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
}
