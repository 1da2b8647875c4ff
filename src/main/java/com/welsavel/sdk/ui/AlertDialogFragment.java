package com.welsavel.sdk.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

/**
 * The Generic Alert Dialog Fragment for triggering simple dialogs.
 *
 */
@TargetApi( Build.VERSION_CODES.HONEYCOMB )
@SuppressWarnings("WeakerAccess")
public class AlertDialogFragment extends SdkBaseDialogFragment {

	private static final String TAG = AlertDialogFragment.class.getSimpleName();

	public static final String ICON_ID = "iconId";
	public static final String THEME_ID = "themeId";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String POSITIVE_BUTTON_LABEL = "posBtnLabel";
	public static final String NEUTRAL_BUTTON_LABEL = "neutralBtnLabel";
	public static final String NEGATIVE_BUTTON_LABEL = "negativeBtnLabel";

	protected int mIconId;
	protected int mThemeId;
	protected String mTitle;
	protected String mMessage;
	protected String mPositiveBtnLabel;
	protected String mNeutralBtnLabel;
	protected String mNegativeBtnLabel;

	/**
	 * The default constructor.
	 */
	public AlertDialogFragment() {
		super();
	}

	/**
	 * Create an instance of the dialog fragment with a builder.
	 *
	 * @param builder the builder to call build() on
	 * @return the dialog fragment instance.
	 */
	public static AlertDialogFragment newInstance(ArgBuilder builder) {
		return newInstance(builder != null ? builder.build() : null);
	}

	/**
	 * Create an instance of the dialog fragment.
	 *
	 * @param dialogArgs the dialog arguments to provide for the dialog.
	 * @return the dialog fragment.
	 */
	public static AlertDialogFragment newInstance(Bundle dialogArgs) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		if (dialogArgs != null) {
			fragment.setArguments(dialogArgs);
		}
		return fragment;
	}

	/**
	 * Read the dialog arguments so that it can be built later.
	 */
	private void readDialogArguments() {
		// Missing arguments give 0 ids and null strings, which later means no icon, no title or
		// message, and no buttons.
		mIconId = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getInt(ICON_ID) : 0;
		mThemeId = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getInt(THEME_ID) : 0;
		mTitle = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(TITLE) : null;
		mMessage = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(MESSAGE) : null;
		mPositiveBtnLabel = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(POSITIVE_BUTTON_LABEL) : null;
		mNeutralBtnLabel = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(NEUTRAL_BUTTON_LABEL) : null;
		mNegativeBtnLabel = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(NEGATIVE_BUTTON_LABEL) : null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder build = getDialogBuilder();
		Dialog dialog;
		if (build != null) {
			// onDialogBuilt runs only on a dialog built here; the parent's fallback dialog gets no
			// show listener.
			dialog = build.create();
			onDialogBuilt(dialog);
		} else {
			dialog = super.onCreateDialog(savedInstanceState);
		}
		return dialog;
	}

	/**
	 * Build the dialog.  This is the default implementation and will use the arguments described by the class instance
	 *
	 * @return the constructed dialog.
	 */
	protected AlertDialog.Builder getDialogBuilder() {
		AlertDialog.Builder build = getCompatBuilder(getThemedContext());

		// Only set the icon if we have a valid one
		if( mIconId != 0 ) {
			build.setIcon(mIconId);
		}

		build.setTitle(mTitle);
		build.setMessage(mMessage);
		// Empty or null labels leave that button out, so a dialog can have none of them.
		if (!TextUtils.isEmpty(mPositiveBtnLabel)) {
			build.setPositiveButton(mPositiveBtnLabel, dialogClickListener);
		}
		if (!TextUtils.isEmpty(mNegativeBtnLabel)) {
			build.setNegativeButton(mNegativeBtnLabel, dialogClickListener);
		}
		if (!TextUtils.isEmpty(mNeutralBtnLabel)) {
			build.setNeutralButton(mNeutralBtnLabel, dialogClickListener);
		}
		return build;
	}

	/**
	 * Callback for when the dialog has been built (but not physically shown yet, so that we
	 * can hook into some callbacks.
	 *
	 * @param dialog the dialog built from the getDialogBuilder call.
	 */
	protected void onDialogBuilt(Dialog dialog) {
		dialog.setOnShowListener(dialogShowListener);
	}

	/**
	 * Retrieve the themed Context, provided that mThemeId holds a theme resource id.
	 * @return the ContextThemeWrapper if the theme Id specified within the member variables had the
	 * ability to change the theme.
	 */
	protected final ContextThemeWrapper getThemedContext() {
		// Theme values below 16777216, including the builder's default, are not wrapped, so the
		// plain activity context is used.
		return mThemeId >= 16777216 ? new ContextThemeWrapper(getActivity(), mThemeId) : getActivity();
	}

	/**
	 * Retrieve an appropriate Alert Dialog.Builder instance considering backwards compatibility.
	 * @param ctx the context to leverage for the builder.
	 * @return an Alert Dialog Builder.
	 */
	protected final AlertDialog.Builder getCompatBuilder(Context ctx) {
		// From Honeycomb on, mThemeId is also passed to the builder even when the context was not
		// wrapped.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(ctx, mThemeId) : new AlertDialog.Builder(ctx);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ensure the callback hits prior to reading the arguments
		super.onCreate(savedInstanceState);

		// Read arguments once the parent is completed.
		readDialogArguments();
	}

	/**
	 * Update the dialog with new data.
	 *
	 * @param args the new data to set
	 */
	public void updateDialogData(Bundle args) {
		// Sets local arguments
		if (args != null) {
			// Set this as the new arguments for the dialog
			setArguments(args);

			// Clear any locally cached dialog arguments.
			setDialogArguments(null);

			// Reload the data into local data vars.
			readDialogArguments();

			// Update (if necessary) the existing dialog data
			if (getDialog() != null) {
				updateExistingDialog(getDialog());
			}
		}
	}

	/**
	 * Update the existing dialog with new data
	 *
	 * @param dialog the dialog to update (already setup)
	 */
	protected void updateExistingDialog(Dialog dialog) {
		// Update the icon (if necessary)
		if (mIconId != 0) {
			((AlertDialog) dialog).setIcon(getResources().getDrawable(mIconId));
		}

    	// Apply new content
		((AlertDialog) dialog).setTitle(mTitle);
		((AlertDialog) dialog).setMessage(mMessage);

		// Update the button labels
		if (!TextUtils.isEmpty(mPositiveBtnLabel)) {
			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_POSITIVE, mPositiveBtnLabel, dialogClickListener);
		}
		// As in getDialogBuilder, only non-empty labels are applied; a button already shown is not
		// removed when its new label is empty.
		if (!TextUtils.isEmpty(mNeutralBtnLabel)) {
			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_NEUTRAL, mNeutralBtnLabel, dialogClickListener);
		}
		if (!TextUtils.isEmpty(mNegativeBtnLabel)) {
			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_NEGATIVE, mNegativeBtnLabel, dialogClickListener);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read by readDialogArguments so the state round-trips through the same
		// names.
		outState.putInt(ICON_ID, mIconId);
		outState.putInt(THEME_ID, mThemeId);
		outState.putString(TITLE, mTitle);
		outState.putString(MESSAGE, mMessage);
		outState.putString(POSITIVE_BUTTON_LABEL, mPositiveBtnLabel);
		outState.putString(NEUTRAL_BUTTON_LABEL, mNeutralBtnLabel);
		outState.putString(NEGATIVE_BUTTON_LABEL, mNegativeBtnLabel);
		super.onSaveInstanceState(outState);
	}

	/**
	 * This builder is meant to simplify and bring strict structure to the configuration of an
	 * AlertDialogFragment.  Each call to the appropriate methods will place the values into the
	 * arguments Bundle that will be used upon onCreate of the Fragment.
	 *
	 * @see com.welsavel.sdk.ui.AlertDialogFragment
	 */
	public static class ArgBuilder {

		private String title, message, posBtnLabel, negaBtnLabel;
		private int themeId, iconId;

		/**
		 * The default constructor.
		 */
		public ArgBuilder() {
			super();
			// The default theme is only set on Honeycomb and later; on earlier versions it stays
			// 0.
			themeId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_TRADITIONAL : 0;
		}

		/**
		 * Set the theme id for the dialog.
		 * @param themeId
		 * @return this
		 */
		public ArgBuilder setThemeId(int themeId) {
			this.themeId = themeId;
			return this;
		}

		/**
		 * Set the icon id for the dialog.
		 *
		 * @param iconId the icon id of the icon to use.
		 * @return this.
		 */
		public ArgBuilder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		/**
		 * The title to set for the dialog.  If this is not set, it will
		 * not show one (not necessarily illegal, but kind of noob)
		 * @param title
		 * @return this
		 */
		public ArgBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The dialog message to show.  Ensure there are no major grammatical errors
		 * and minor spelling ones.
		 * @param message
		 * @return this
		 */
		public ArgBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The label to set for the positive button.  Not setting this will make the binary button
		 * (appearing on the right side) to be hidden.
		 * @param label
		 * @return this
		 */
		public ArgBuilder setPosBtnLabel(String label) {
			this.posBtnLabel = label;
			return this;
		}

		/**
		 * The label to set for the negative button.  Not setting this will make the binary button
		 * (appearing to the left side) to be hidden.  Not setting this is preferred in cases where the
		 * dialog must override the back button to protect everything.
		 * @param label
		 * @return this
		 */
		public ArgBuilder setNegaBtnLabel(String label) {
			this.negaBtnLabel = label;
			return this;
		}

		/**
		 * Builds a Bundle to set the arguments of an AlertDialogFragment.
		 *
		 * @return a Bundle applied with your configuration.
		 */
		public Bundle build() {
			Bundle args = new Bundle();
			// No neutral label is written, so a dialog made through this builder never shows a
			// neutral button.
			args.putInt(THEME_ID, themeId);
			args.putInt(ICON_ID, iconId);
			args.putString(TITLE, title);
			args.putString(MESSAGE, message);
			args.putString(POSITIVE_BUTTON_LABEL, posBtnLabel);
			args.putString(NEGATIVE_BUTTON_LABEL, negaBtnLabel);
			return args;
		}
	}

}
