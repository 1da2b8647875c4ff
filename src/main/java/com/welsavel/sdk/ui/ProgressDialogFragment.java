/*
 * Shows an indeterminate progress dialog with a message and optional theme. newInstance stores
 * both as arguments, onCreate reads them back before onCreateDialog builds the dialog, and
 * onSaveInstanceState writes them under the same keys.
 */
package com.welsavel.sdk.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class ProgressDialogFragment extends SdkBaseDialogFragment {

    public static final String THEME_ID = "themeId";
    public static final String MESSAGE = "message";

    protected int mThemeId;
    protected String mMessage;

    public ProgressDialogFragment() {
        super();
    }

    public static ProgressDialogFragment newInstance(String message) {
        return newInstance(message, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give a theme of 0 and a null message.
        mThemeId = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getInt(THEME_ID) : 0;
        mMessage = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(MESSAGE) : null;
    }

    public static ProgressDialogFragment newInstance(String message, int themeId) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = createBaseArguments(message, themeId);
        dialog.setArguments(args);
        return dialog;
    }

    protected static Bundle createBaseArguments(String message, int themeId) {
        Bundle b = new Bundle();
        b.putInt(THEME_ID, themeId);
        b.putString(MESSAGE, message);
        return b;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = getProgressDialog();
        // getProgressDialog shown here never returns null; the check only matters for overrides.
        if (dialog == null)
            return null;

        return dialog;
    }

    protected ProgressDialog getProgressDialog() {
        ProgressDialog dialog;
        dialog = new ProgressDialog(getThemedContext());
        dialog.setIndeterminate(true);
        // Back can cancel the dialog, but touching outside it cannot.
        dialog.setCancelable(true);
        dialog.setMessage(mMessage);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialogShowListener);
        return dialog;
    }

    protected final ContextThemeWrapper getThemedContext() {
        // Only ids at or above 0x01000000 wrap the activity; smaller values, including the default
        // 0, use the activity's own theme.
        return mThemeId >= 0x01000000 ? new ContextThemeWrapper(getActivity(), mThemeId) : getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(THEME_ID, mThemeId);
        outState.putString(MESSAGE, mMessage);
        super.onSaveInstanceState(outState);
    }
}
