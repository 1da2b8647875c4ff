package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * List fragment base that requires its host to implement SdkActivityCallback and hands per-class
 * state across configuration changes through that host.
 */
public class SdkBaseListFragment extends ListFragment implements SdkFragmentCallback {

    /**
     * Prefix for the non-config key, so a key reads "nci_" followed by the subclass's canonical
     * name.
     */
    protected static final String NON_CONFIG_KEY_PREFIX = "nci_";

    private static final String logTag = SdkBaseListFragment.class.getSimpleName();
    private SdkActivityCallback callbacks;
    private Nci lastNci;

    /**
     * Holder that a subclass fills in getNonConfigInstance() and reads back through getLastNci()
     * after recreation.
     */
    protected static class Nci extends NonConfigHolder<Nci> {
        public Nci() {
        }
    }

    /**
     * Returns null when there is no target fragment or when the target does not implement
     * SdkFragmentCallback; a failed cast is logged, not thrown.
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

    /**
     * The inflater is cloned so that views inflated from it pick up the theme from getThemeId()
     * without changing the caller's inflater.
     */
    protected final LayoutInflater getThemedInflater(LayoutInflater inflater) {
        return inflater.cloneInContext(getThemedContext());
    }

    protected final ContextThemeWrapper getThemedContext() {
        // Resource ids are at or above 0x01000000, so the default of 0 and any smaller value mean
        // "no theme" and the plain activity context is used.
        if (getThemeId() < 0x01000000) {
            return getActivity();
        }
        return new ContextThemeWrapper(getActivity(), getThemeId());
    }

    /**
     * Subclasses return a style resource id to theme their views; the default of 0 keeps the
     * activity theme.
     */
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host check happens here so that later calls through callbacks can rely on it being
        // an SdkActivityCallback while attached.
        if (!(activity instanceof SdkActivityCallback)) {
            throw new ClassCastException("Activity must implement SdkActivityWrapper.");
        }
        callbacks = (SdkActivityCallback) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Note that we retrieve the last NCI here; this makes it immediately available to sub-classes in their own onCreate().
        lastNci = retrieveLastNci();
    }

    protected Nci getLastNci() {
        return lastNci;
    }

    /**
     * A host with no stored entry gives null; a stored value of another type makes the cast fail,
     * which is logged and also gives null.
     */
    private Nci retrieveLastNci() {
        Nci nci = null;
        try {
            Object intermediate = callbacks.getNonConfigData(getNonConfigKey());
            nci = (Nci) intermediate;
        } catch (Exception e) {
            WelsavelSdk.getLogger().d(logTag,
                    "There was an issue in trying to retrieve the last NCI. Please wait until after \"super.onCreate()\" before calling this method.",
                    e);
        }
        return nci;
    }

    /**
     * A key that is present but mapped to null gives defaultValue as well, so a stored null cannot
     * be told apart from a missing key.
     */
    protected Object getFromNciMap(String key, Object defaultValue) {
        Nci nci = getLastNci();
        if (nci != null) {
            Object obj = nci.getObject(key);
            if (obj != null) {
                return obj;
            }
        }
        return defaultValue;
    }

    protected Object getFromNciMap(String key) {
        return getFromNciMap(key, null);
    }


    protected SdkActivityCallback getCallbacks() {
        return callbacks;
    }

    /**
     * Called when the fragment is visible to the user and actively running. This is generally
     * tied to {@link android.app.Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link android.app.Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it
     * can later be reconstructed in a new instance of its process is
     * restarted.  If a new instance of the fragment later needs to be
     * created, the data you place in the Bundle here will be available
     * in the Bundle given to {@link #onCreate(Bundle)},
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, and
     * {@link #onActivityCreated(Bundle)}.
     *
     * <p>This corresponds to {@link Activity#onSaveInstanceState(Bundle)
     * Activity.onSaveInstanceState(Bundle)} and most of the discussion there
     * applies here as well.  Note however: <em>this method maybe called
     * at any time before {@link #onDestroy()}</em>.  There are many situations
     * where a fragment may be mostly torn down (such as when placed on the
     * back stack with no UI showing), but its state will not be saved until
     * its owning activity actually needs to save its state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Works around bug 19917 by ensuring outState is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        // The placeholder entry is written before super so that outState already holds at least
        // one value when the framework saves it.
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the Fragment is no longer started.  This is generally
     * tied to {@link android.app.Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Data is saved only when the host reports a configuration change, so a normal stop or
        // finish leaves nothing to pick up. callbacks is null once detached.
        if (callbacks != null && callbacks.configurationChanging()) {
            // A fresh holder is built on every save; subclasses override getNonConfigInstance() to
            // fill it.
            callbacks.saveNonConfigData(getNonConfigKey(), getNonConfigInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching;
        // getCallbacks() returns null from then on.
        callbacks = null;
    }

    /**
     * The default key depends only on the concrete class, so two instances of the same class on
     * one host share an entry unless this is overridden.
     */
    protected String getNonConfigKey() {
        return buildNonConfigKey();
    }

    private String buildNonConfigKey() {
        // getCanonicalName() is null for anonymous and local classes, which turns the key into
        // "nci_null".
        return NON_CONFIG_KEY_PREFIX + this.getClass().getCanonicalName();
    }

    protected Nci getNonConfigInstance() {
        return new Nci();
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
     *
     * @param tag       Tag used to uniquely identify this dialog.
     * @see #showDialogFragment(String, Object)
     */
    protected final void showDialogFragment(String tag) {
        showDialogFragment(tag, null);
    }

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
        // The dialog is put on the back stack, so Back pops it and brings back whatever the remove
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
            // A fragment with this tag that is not a DialogFragment makes the cast fail; the
            // failure is swallowed and null is returned.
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
        // Unlike getDialogFragment(), a fragment with this tag that is not a DialogFragment throws
        // ClassCastException here.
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


    ///////////////////////////////////
    //  inner classes
    //////////////////////////////////
    private static class NonConfigHolder<CONCRETE extends NonConfigHolder<?>> {
        /**
         * Every key and value added stays in the map for the life of the holder; nothing removes
         * them.
         */
        private HashMap<String, Object> objects = new HashMap<String, Object>();

        protected NonConfigHolder() {
        }

        public CONCRETE addNonConfigObject(String key, Object obj) {
            objects.put(key, obj);
            // Unchecked cast to the subclass type so that calls can be chained, as in new
            // Nci().addNonConfigObject(a, x).addNonConfigObject(b, y).
            return (CONCRETE) this;
        }

        Object getObject(String key) {
            return objects.get(key);
        }
    }
}
