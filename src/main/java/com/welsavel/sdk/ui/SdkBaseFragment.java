package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * Base fragment with non-configuration data keyed by class, optional theming, and helpers for
 * showing dialog fragments by tag.
 */
public class SdkBaseFragment extends Fragment implements SdkFragmentCallback {

    private static final String logTag = SdkBaseFragment.class.getSimpleName();

    /**
     * The prefix to append to the canonical class name for non-configuration instance
     * maintenance.
     */
    protected static final String NON_CONFIG_KEY_PREFIX = "nci_";

    /**
     * Nci
     *
     * Simple class for retaining fields to non-configuration instances.
     */
    protected static class Nci extends NonConfigMap<Nci> {
        public Nci() { }
    }

    private SdkActivityCallback activityCallback;
    private Nci lastNci;

    protected SdkFragmentCallback getSdkTargetFragment() {
        try {
            if (getTargetFragment() != null) {
                return (SdkFragmentCallback) getTargetFragment();
            }
        } catch (Exception e) {
            WelsavelSdk.getLogger().w(logTag, "Caught while trying to get SDK target Fragment: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Clones the inflater so views inflate with the theme from getThemeId().
     */
    protected final LayoutInflater getThemedInflater(LayoutInflater defaultInflater) {
        return defaultInflater.cloneInContext(getThemedContext());
    }

    protected final ContextThemeWrapper getThemedContext() {
        // Only values in the resource ID range are treated as a theme.
        return getThemeId() >= 0x01000000
                ? new ContextThemeWrapper(getActivity(), getThemeId())
                : getActivity();
    }

    /**
     * Override with a theme resource. The default 0 keeps the Activity context.
     */
    protected int getThemeId() {
        return 0;
    }

    /**
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an Activity that does not implement SdkActivityCallback fails at once with
        // ClassCastException.
        if (!(activity instanceof SdkActivityCallback)) {
            throw new ClassCastException("Activity must implement GpsFragmentCallbacks.");
        }

        activityCallback = (SdkActivityCallback) activity;
    }

    /**
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activityCallback is set by onAttach before this point.
        lastNci = retrieveLastNci();
    }

    protected Nci getLastNci() {
        return lastNci;
    }

    /**
     * Retrieve the NCI, if any, from any previous instance of the Fragment.  This <b>should only
     * be called from within onCreate(savedInstanceState).  Calling from a State other than
     * Attached may cause an exception.  Check the FragmentManagerImpl source code for details.
     *
     * @return
     * The last retained NCI or null if not found.
     */
    private Nci retrieveLastNci() {
        // Any exception is logged at debug level, and null is returned.
        Nci lastNci = null;

        try {
            lastNci = (Nci) activityCallback.getNonConfigData(getNonConfigKey());
        } catch (Exception e) {
            WelsavelSdk.getLogger().d(logTag, "There was an issue in trying to retrieve the last NCI. " +
                    "Please wait until after \"super.onCreate()\" before calling this method.", e);
        }
        return lastNci;
    }

    /**
     * Falls back to the default when there is no Nci, no entry for the key, or the stored value is
     * null.
     */
    protected Object getFromNciMap(String key, Object defaultFunctionReturnValue) {

        Nci lastNci = getLastNci();
        if (lastNci != null) {

            Object object = lastNci.getNonConfigObject(key);
            if (object != null) {
                return object;
            }
        }

        return defaultFunctionReturnValue;
    }

    protected SdkActivityCallback getActivityCallback()
    {
        return activityCallback;
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep the saved state Bundle non-empty (workaround for bug 19917).
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        // The marker entry is put in before super so the Bundle is never empty.
        super.onSaveInstanceState(outState);
    }

    /**
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();

        // If we're about to involve the user with our GUI due to a config change,
        // then save our NCI momentarily.  It will be restored after the new Activity
        // has performed its configuration actions.
        if (activityCallback != null && activityCallback.configurationChanging()) {
            // A fresh Nci is saved under the class-based key for the next instance's onCreate.
            activityCallback.saveNonConfigData(getNonConfigKey(), getNonConfigInstance());
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so a detached fragment keeps no reference to the Activity.
        activityCallback = null;
    }

    /**
     * Get the canonical class name as the base key, but used for simple retrieval by the system.
     *
     * @return
     * The name to be used as the key for extracting non-configuration instance data from the
     * currently retained Fragment.
     */
    protected String getNonConfigKey() {
        return buildNonConfigKey();
    }

    /**
     * Build the system <q>simple retrieval</q> base key for exracting <b>this</b> instance.
     *
     * @return
     * The canonical class name with a known Prefix added means,
     */
    private String buildNonConfigKey() {
        // Every instance of the same class uses the same key, for example "nci_com.x.MyFragment".
        return NON_CONFIG_KEY_PREFIX + getClass().getCanonicalName();
    }

    /**
     * Retrieve a non-configuration instance object from this Fragment and return it. The system
     * should save and retrieve this same object depending on what happens with Activity configuration
     * events.
     *
     * @return
     * A valid object.  Never Null.
     */
    protected Nci getNonConfigInstance() {
        // Subclasses override this to add fields. The base returns an empty map.
        return new Nci();
    }

    /**
     * @see com.welsavel.sdk.ui.SdkFragmentCallback#onSignInCompleted(int, android.os.Bundle)
     */
    @Override
    public void onSignInCompleted(int resultCode, Bundle fragmentArgs) {
    }

    @Override
    public void onFragmentMessageReceive(SdkUiEvents.FragmentMessageEvent event) {
    }

    @Override
    public void onInterFragmentMessageReceive(SdkUiEvents.InterFragmentMessageEvent event) {
    }

    protected final void showDialogFragment(String tag) {
        showDialogFragment(tag, null);
    }

    /**
     * Requires an attached Activity, since getActivity() is dereferenced. The transaction is added
     * to the back stack.
     */
    protected final void showDialogFragment(String tag, Object data) {

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Show the dialog fragment if one is created.
        DialogFragment df = createDialogFragment(tag, data);
        if (df != null) {
            df.show(ft, tag);

            // Execute the pending transactions so we could setup the fragment properly below.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            // Preparation runs only for a non-empty tag and only after executePendingTransactions,
            // so the fragment has been added first.
            if (!TextUtils.isEmpty(tag)) {

                prepareDialogFragment(df, tag, data);
            }
        }
    }

    /**
     * Returns null when nothing has the tag or the found fragment is not a DialogFragment.
     */
    protected final DialogFragment getDialogFragment(String tag) {

        DialogFragment df = null;

        try {
            df = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        } catch (Exception e) { }

        return df;
    }

    /**
     * A fragment with this tag that is not a DialogFragment makes the cast throw.
     */
    protected final void dismissDialogFragment(String tag) {

        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null) {
            DialogFragment df = (DialogFragment) frag;
            df.dismiss();
        }
    }

    protected void prepareDialogFragment(DialogFragment df, String tag, Object data) {
    }

    /**
     * Subclasses return the dialog for a tag. Returning null makes showDialogFragment show
     * nothing.
     */
    protected DialogFragment createDialogFragment(String tag, Object data) {
        return null;
    }

    /**
     * NonConfigMap
     *
     * Simple method chaining for building out a NonConfigurationInstance object for a
     * Fragment.
     */
    private static class NonConfigMap<CONCRETE extends NonConfigMap<?>> {

        protected NonConfigMap() {
        }

        private HashMap<String, Object> objects = new HashMap<String, Object>();

        @SuppressWarnings("unchecked")
        public CONCRETE addNonConfigObject(String key, Object object) {
            objects.put(key, object);
            return (CONCRETE) this;
        }

        public Object getNonConfigObject(String key) {
            return objects.get(key);
        }
    }
}
