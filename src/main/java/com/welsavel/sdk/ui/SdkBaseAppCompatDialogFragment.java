package com.welsavel.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * A base {@link android.support.v7.app.AppCompatDialogFragment} for use with the SDK.
 *
 */
public class SdkBaseAppCompatDialogFragment extends AppCompatDialogFragment implements SdkFragmentCallback {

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
     * Set in onAttach only when the Activity implements SdkActivityCallback, and cleared in
     * onDetach. It stays null otherwise, so every use of it checks for null first.
     */
    private SdkActivityCallback callbacks;
    private Nci lastNci;
    /**
     * Either the saved state Bundle or the fragment arguments, whichever setDialogArguments picked
     * last. May be null when neither exists.
     */
    private Bundle completeDialogArgs;
    /**
     * Optional listeners set by the caller. A non-null cancel listener replaces the default cancel
     * event in onCancel.
     */
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Returns the target fragment only when it implements SdkFragmentCallback. A wrong type is
     * logged and null is returned instead of throwing.
     */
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
     * Dismisses first and then reports the click. The dismiss and the click event both go to the
     * Activity callback, so the dismiss event is posted before the click event.
     */
    protected final DialogInterface.OnClickListener defaultDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            handleDialogClick(dialog, which);
        }
    };

    /**
     * Forwards show to handleDialogShow so subclasses can add data in setShowEventData.
     */
    protected final DialogInterface.OnShowListener defaultDialogOnShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            handleDialogShow(dialog);
        }
    };

    public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener showListener) {
        this.showListener = showListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected DialogInterface.OnClickListener getOnClickListener() {
        return clickListener;
    }

    protected DialogInterface.OnShowListener getOnShowListener() {
        return showListener;
    }

    protected DialogInterface.OnCancelListener getOnCancelListener() {
        return cancelListener;
    }

    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    /**
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        // The callbacks field is assigned only once, so a later onAttach keeps the first Activity.
        // An Activity without SdkActivityCallback is only logged, and the fragment runs without
        // callbacks.
        super.onAttach(activity);

        // Setup callbacks, if not already done.
        if (callbacks == null) {
            try {
                callbacks = (SdkActivityCallback) activity;
            } catch (ClassCastException e) {
                WelsavelSdk.getLogger().w(logTag,
                        "Could not extract GpsFragmentCallbacks instance from parent Activity (%s) for Fragment (%s).",
                        activity.getClass().getName(), getClass().getName());
            }
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieveLastNci needs callbacks, which onAttach set earlier. Arguments are then resolved
        // before onUnmarshalDialogArguments reads them.
        lastNci = retrieveLastNci();
        setDialogArguments(savedInstanceState);

        onUnmarshalDialogArguments();
    }

    /**
     * Replaces the arguments and re-reads them. Passing null does nothing. A dialog that is
     * already showing is refreshed through updateExistingDialog.
     */
    public void updateDialogData(Bundle args) {

        if (args != null) {

            setArguments(args);
            // Passing null forces the newly set arguments to be used instead of any saved state.
            setDialogArguments(null);

            onUnmarshalDialogArguments();

            Dialog dialog = getDialog();
            if (dialog != null) {
                updateExistingDialog(dialog);
            }
        }
    }

    /**
     * A saved state Bundle wins over the arguments. For example, after recreation the restored
     * Bundle is used even if arguments were also set.
     */
    protected final void setDialogArguments(Bundle savedInstanceState) {

        // Prefer instance's argument for this case.
        completeDialogArgs = (savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    /**
     * Hook for subclasses to read getCompleteDialogArgs(). It runs after each change of arguments.
     */
    protected void onUnmarshalDialogArguments() {
    }

    /**
     * Hook for refreshing a dialog that already exists after updateDialogData.
     */
    protected void updateExistingDialog(Dialog dialog) {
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
        // Returns null when there are no callbacks, no saved entry, or the lookup or cast throws.
        Nci lastNci = null;

        if (callbacks != null) {
            try {
                lastNci = (Nci) callbacks.getNonConfigData(getNonConfigKey());
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(logTag, "There was an issue in trying to retrieve the last NCI. " +
                        "Please wait until after \"super.onCreate()\" before calling this method.", e);
            }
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
     * Order matters here: base fields are filled first, so the subclass hook may overwrite them
     * before posting.
     */
    void handleDialogClick(DialogInterface dialog, int whichButton) {

        SdkUiEvents.DialogClickEvent event = new SdkUiEvents.DialogClickEvent();
        event.whichButton = whichButton;
        fillBaseEvent(event, dialog);
        setClickEventData(event, dialog, whichButton);

        postDialogClickEvent(event);
    }

    void handleDialogCancel(DialogInterface dialog) {

        SdkUiEvents.DialogCancelEvent event = new SdkUiEvents.DialogCancelEvent();
        fillBaseEvent(event, dialog);
        setCancelEventData(event, dialog);

        postDialogCancelEvent(event);
    }

    void handleDialogDismiss(DialogInterface dialog) {

        SdkUiEvents.DialogDismissEvent event = new SdkUiEvents.DialogDismissEvent();
        fillBaseEvent(event, dialog);
        setDismissEventData(event, dialog);

        postDialogDismissEvent(event);
    }

    /**
     * The dialog is stored on every event here. This differs from SdkBaseDialogFragment, which
     * sets it in the set*EventData hooks.
     */
    void fillBaseEvent(SdkUiEvents.BaseDialogUiEvent event, DialogInterface dialog) {

        event.fragmentTag = getTag();
        event.fragmentId = getId();
        event.dialog = dialog;
    }

    void handleDialogShow(DialogInterface dialog) {
        SdkUiEvents.DialogShowEvent event = new SdkUiEvents.DialogShowEvent();
        fillBaseEvent(event, dialog);
        setShowEventData(event, dialog);

        postDialogShowEvent(event);
    }

    /**
     * All four post methods funnel into postDialogUiEvent unless a subclass overrides them.
     */
    protected void postDialogClickEvent(SdkUiEvents.DialogClickEvent event) {
        postDialogUiEvent(event);
    };

    protected void postDialogCancelEvent(SdkUiEvents.DialogCancelEvent event) {
        postDialogUiEvent(event);
    }

    protected void postDialogDismissEvent(SdkUiEvents.DialogDismissEvent event) {
        postDialogUiEvent(event);
    }

    protected void postDialogShowEvent(SdkUiEvents.DialogShowEvent event) {
        postDialogUiEvent(event);
    }

    /**
     * Events are dropped silently when no callbacks are attached.
     */
    protected void postDialogUiEvent(SdkUiEvents.BaseDialogUiEvent event) {

        SdkActivityCallback callbacks = getCallbacks();
        if (callbacks != null) {
            callbacks.onDialogUiClick(event);
        }
    }

    protected void setClickEventData(SdkUiEvents.DialogClickEvent event, DialogInterface dialog, int whichButton) {
    }

    protected void setCancelEventData(SdkUiEvents.DialogCancelEvent event, DialogInterface dialog) {
    }

    protected void setDismissEventData(SdkUiEvents.DialogDismissEvent event, DialogInterface dialog) {
    }

    protected void setShowEventData(SdkUiEvents.DialogShowEvent event, DialogInterface dialog) {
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
        // A caller-set cancel listener takes over completely, so no cancel event is posted in that
        // case.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        } else {
            handleDialogCancel(dialog);
        }
    }

    /**
     * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismiss is always reported, and it also follows a cancel.
        super.onDismiss(dialog);

        handleDialogDismiss(dialog);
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
            // A fresh Nci from getNonConfigInstance() is saved under the class-based key. It is
            // read back by the next instance's onCreate.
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

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so a detached fragment keeps no reference to the Activity. Posts made after this
        // point are ignored.
        callbacks = null;
    }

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
        // The key comes only from the class, so two instances of the same class share one entry.
        // For example, a subclass com.x.MyDialog gives "nci_com.x.MyDialog".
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
        // Subclasses override this to add fields with addNonConfigObject. The base returns an
        // empty map.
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
    static class NonConfigMap<CONCRETE extends NonConfigMap<?>> {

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
