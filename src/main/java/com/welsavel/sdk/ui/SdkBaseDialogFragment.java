package com.welsavel.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * A base {@link DialogFragment} for use with the SDK.
 *
 */
public class SdkBaseDialogFragment extends DialogFragment implements SdkFragmentCallback {

    /**
     * Tag used for every log line written by this class.
     */
    private static final String logTag = SdkBaseDialogFragment.class.getSimpleName();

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

    /**
     * Set in onAttach and cleared in onDetach. Only the dismiss post method checks it for null.
     */
    private SdkActivityCallback callbacks;
    private Nci lastNci;
    private Bundle completeDialogArgs;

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
     * Dismisses first and then reports the click, so the dismiss event is posted before the click
     * event.
     */
    protected final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            handleDialogClick(dialog, which);
        }
    };

    protected final DialogInterface.OnShowListener dialogShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            handleDialogShow(dialog);
        }
    };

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

        callbacks = (SdkActivityCallback) activity;
    }

    /**
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // callbacks is already set by onAttach at this point. No unmarshal hook is called in this
        // class.
        lastNci = retrieveLastNci();

        // Prefer instance's argument for this case.
        setDialogArguments(savedInstanceState);
    }

    protected final void setDialogArguments(Bundle savedInstanceState) {

        // A saved state Bundle wins over the fragment arguments.
        completeDialogArgs = (savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    public Bundle getCompleteDialogArgs() {
        return completeDialogArgs;
    }

    /**
     * Get the last NCI data retrieved in onCreate().  This value may be null if onCreate()
     * has not been called.
     */
    protected Nci getLastNci() {
        return lastNci;
    }

    /**
     * Retrieve the NCI, if any, from any previous instance of the Fragment.  This <b>should only
     * be called from within onCreate(savedInstanceState)</b>.  Calling from a State other than
     * Attached may cause an exception.  Check the FragmentManagerImpl source code for details.
     *
     * @return
     * The last retained NCI or null if not found.
     */
    private Nci retrieveLastNci() {
        // Any exception, including one from a null callbacks field, is logged at debug level, and
        // null is returned.
        Nci lastNci = null;

        try {
            lastNci = (Nci) callbacks.getNonConfigData(getNonConfigKey());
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

    /**
     * Base fields are filled first, and the dialog itself is attached in setClickEventData. A
     * subclass that overrides it without calling super leaves event.dialog unset.
     */
    private void handleDialogClick(DialogInterface dialog, int whichButton) {

        SdkUiEvents.DialogClickEvent event = new SdkUiEvents.DialogClickEvent();
        event.whichButton = whichButton;
        fillBaseEvent(event);
        setClickEventData(event, dialog, whichButton);

        postDialogClickEvent(event);
    }

    private void handleDialogCancel(DialogInterface dialog) {

        SdkUiEvents.DialogCancelEvent event = new SdkUiEvents.DialogCancelEvent();
        fillBaseEvent(event);
        setCancelEventData(event, dialog);

        postDialogCancelEvent(event);
    }

    private void handleDialogDismiss(DialogInterface dialog) {

        SdkUiEvents.DialogDismissEvent event = new SdkUiEvents.DialogDismissEvent();
        fillBaseEvent(event);
        setDismissEventData(event, dialog);

        postDialogDismissEvent(event);
    }

    /**
     * Only the tag and id are set here. The dialog is attached by the set*EventData hooks.
     */
    private void fillBaseEvent(SdkUiEvents.BaseDialogUiEvent event) {

        event.fragmentTag = getTag();
        event.fragmentId = getId();
    }

    private void handleDialogShow(DialogInterface dialog)
    {
        SdkUiEvents.DialogShowEvent event = new SdkUiEvents.DialogShowEvent();
        fillBaseEvent(event);
        setShowEventData(event, dialog);

        postDialogShowEvent(event);
    }

    /**
     * getCallbacks() returns null after onDetach, and this call would then throw.
     */
    protected void postDialogClickEvent(SdkUiEvents.DialogClickEvent event) {
        SdkActivityCallback callbacks = getCallbacks();
        callbacks.onDialogUiClick(event);
    }

    protected void postDialogCancelEvent(SdkUiEvents.DialogCancelEvent event) {
        SdkActivityCallback callbacks = getCallbacks();
        callbacks.onDialogUiClick(event);
    }

    protected void postDialogDismissEvent(SdkUiEvents.DialogDismissEvent event) {
        SdkActivityCallback callbacks = getCallbacks();
        if (callbacks != null) {
            callbacks.onDialogUiClick(event);
        }
    }

    protected void postDialogShowEvent(SdkUiEvents.DialogShowEvent event) {
        SdkActivityCallback callbacks = getCallbacks();
        callbacks.onDialogUiClick(event);
    }

    protected void setClickEventData(SdkUiEvents.DialogClickEvent event, DialogInterface dialog, int whichButton) {
        event.dialog = dialog;
    }

    protected void setCancelEventData(SdkUiEvents.DialogCancelEvent event, DialogInterface dialog) {
        event.dialog = dialog;
    }

    protected void setDismissEventData(SdkUiEvents.DialogDismissEvent event, DialogInterface dialog) {
        event.dialog = dialog;
    }

    protected void setShowEventData(SdkUiEvents.DialogShowEvent event, DialogInterface dialog) {
        event.dialog = dialog;
    }

    protected SdkActivityCallback getCallbacks() {
        return callbacks;
    }

    /**
     * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        handleDialogCancel(dialog);
    }

    /**
     * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismiss is always reported, and it also follows a cancel.
        handleDialogDismiss(dialog);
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
        if (callbacks != null && callbacks.configurationChanging()) {
            // A fresh Nci is saved under the class-based key for the next instance's onCreate.
            callbacks.saveNonConfigData(getNonConfigKey(), getNonConfigInstance());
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
        callbacks = null;
    }

    /**
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed.
        if ((getDialog() != null) && getRetainInstance()) {
            // Clearing the dismiss message stops the retained dialog from being closed during
            // super.onDestroyView().
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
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
        // Every instance of the same class uses the same key, for example "nci_com.x.MyDialog".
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
