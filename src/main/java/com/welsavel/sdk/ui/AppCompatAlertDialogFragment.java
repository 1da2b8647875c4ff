/*
 * Builds an AppCompat alert dialog from a Bundle holding the theme, icon, title, message, up to
 * three button labels and a button-stacking flag, and routes button, show, cancel and dismiss
 * events to an OnAlertDialogFragmentClickListener. ArgBuilder or newInstance supplies the
 * arguments, onUnmarshalDialogArguments copies them into fields, and onCreateDialog turns the
 * fields into a builder before onAlertDialogBuilt attaches listeners. The listener comes from the
 * setter or the target fragment in onAttach and is dropped in onDetach; without one, click and
 * show events go to the superclass handlers.
 */
package com.welsavel.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;
import com.welsavel.sdk.utility.SdkUtils;

public class AppCompatAlertDialogFragment extends SdkBaseAppCompatDialogFragment {

	/**
	 * Keys shared by ArgBuilder.build, onUnmarshalDialogArguments and onSaveInstanceState; a value
	 * changed in one place must match in all three.
	 */
	public static final String THEME_ID = "themeId";
	public static final String ICON_ID = "iconId";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String STACK_DIALOG_BUTTONS = "stackDialogButtons";
	public static final String POSITIVE_BUTTON_LABEL = "positiveButtonLabel";
	public static final String NEGATIVE_BUTTON_LABEL = "negativeBtnLabel";
	public static final String NEUTRAL_BUTTON_LABEL = "neutralButtonLabel";

	/**
	 * Filled from the arguments; an icon id of 0 means no icon, and a null or empty label means
	 * that button is left out.
	 */
	protected int mIconId;
	protected String mTitle;
	protected String mMessage;
	protected boolean mStackDialogButtons;
	protected int mThemeId;
	protected String mPositiveBtnLabel;
	protected String mNegativeBtnLabel;
	protected String mNeutralBtnLabel;

	/**
	 * Receiver of dialog events; while null, cancel and dismiss are dropped and clicks and shows
	 * use the superclass or getCallbacks() paths.
	 */
	private OnAlertDialogFragmentClickListener clickListener2;

	public static AppCompatAlertDialogFragment newInstance(ArgBuilder fluent) {
		// A null builder gives a fragment with no arguments set.
		return newInstance(fluent != null ? fluent.build() : null);
	}

	public static AppCompatAlertDialogFragment newInstance(Bundle args) {
		AppCompatAlertDialogFragment dialog = new AppCompatAlertDialogFragment();
		if (args != null)
			dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void onUnmarshalDialogArguments() {
		// Each read is guarded against missing arguments; absent keys give Bundle defaults of 0,
		// null or false.
		mIconId = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getInt(ICON_ID) : 0;
		mThemeId = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getInt(THEME_ID) : 0;
		mTitle = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(TITLE) : null;
		mMessage = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(MESSAGE) : null;
		mPositiveBtnLabel = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(POSITIVE_BUTTON_LABEL) : null;
		mNeutralBtnLabel = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(NEUTRAL_BUTTON_LABEL) : null;
		mNegativeBtnLabel = getCompleteDialogArgs() != null ? getCompleteDialogArgs().getString(NEGATIVE_BUTTON_LABEL) : null;
		mStackDialogButtons = getCompleteDialogArgs() != null && getCompleteDialogArgs().getBoolean(STACK_DIALOG_BUTTONS);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener set through the setter wins; the target fragment is only consulted when none
		// is set, and a null target just leaves the listener null.
		if (clickListener2 == null) {
			try {
				clickListener2 = (OnAlertDialogFragmentClickListener) getTargetFragment();
			} catch (ClassCastException e) {
				// The listener stays null here, so events fall back to the superclass paths.
				WelsavelSdk.getLogger().w("AppCompatAlertDialogFragment", "Calling target Fragment does not implement OnAlertDialogFragmentClickListener. As a result, this class will instead call back to its parent activity via SdkActivityCallback.onDialogUiClick().", e);
			}
		}
	}

	public void setOnAlertDialogFragmentClickListener(OnAlertDialogFragmentClickListener listener) {
		clickListener2 = listener;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing avoids calling into an owner that may be gone; the next onAttach looks the
		// target fragment up again.
		clickListener2 = null;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d;
		// The builder shown here is never null, so the else branch only serves subclasses whose
		// getDialogBuilder returns null.
		AlertDialog.Builder builder = getDialogBuilder();
		if (builder != null) {
			d = builder.create();
			onAlertDialogBuilt(d);
		} else {
			d = super.onCreateDialog(savedInstanceState);
		}
		return d;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after super.onStart() because the dialog is shown there, and only then do its
		// button views exist for getButton to find.
		onStackDialogButtons();
	}

	protected void onStackDialogButtons() {
		Dialog d = getDialog();
		if (d != null && mStackDialogButtons) {
			try {
				// Any failure, such as no positive button (null parent lookup) or a parent that is
				// not a LinearLayout, is caught and the buttons stay side by side.
				ViewGroup buttonLayout = (ViewGroup) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getParent();
				((LinearLayout) buttonLayout).setOrientation(LinearLayout.VERTICAL);
			} catch (Exception e) {
				// Die silently!
			}
		}
	}

	protected AlertDialog.Builder getDialogBuilder() {
		// A theme id of 0 leaves AppCompat to resolve its default alert dialog theme from the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mThemeId);

		if (mIconId != 0)
			builder.setIcon(mIconId);

		builder.setTitle(mTitle);
		builder.setMessage(mMessage);

		// Must run before the buttons are added so getOnClickListener() returns the installed
		// listener rather than null.
		retrieveLastNci();

		// For example, only a positive label "OK" yields a single-button dialog; negative and
		// neutral are skipped as empty.
		if (!SdkUtils.isNullOrEmpty(mPositiveBtnLabel)) {
			builder.setPositiveButton(mPositiveBtnLabel, getOnClickListener());
		}

		if (!SdkUtils.isNullOrEmpty(mNegativeBtnLabel)) {
			builder.setNegativeButton(mNegativeBtnLabel, getOnClickListener());
		}

		if (!SdkUtils.isNullOrEmpty(mNeutralBtnLabel)) {
			builder.setNeutralButton(mNeutralBtnLabel, getOnClickListener());
		}
		return builder;
	}

	protected void onAlertDialogBuilt(Dialog dialog) {
		// Called first so getOnShowListener() is already set on the next line.
		buildNonConfigKey();
		dialog.setOnShowListener(getOnShowListener());
		// Cancel and dismiss forwarders are registered only when no listener is already present,
		// so ones set earlier are kept.
		if (getOnCancelListener() == null) {
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (clickListener2 != null)
						clickListener2.onDialogCancel(dialog);
				}
			});
		}
		if (getOnDismissListener() == null) {
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (clickListener2 != null)
						clickListener2.onDialogDismiss(dialog);
				}
			});
		}
	}

	/**
	 * Chooses the button listener once: the base class's default when getCallbacks() is non-null,
	 * otherwise one forwarding the button id to clickListener2.
	 */
	void retrieveLastNci() {
		if (getOnClickListener() == null)
			setOnClickListener(getCallbacks() != null ? defaultDialogOnClickListener : new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (clickListener2 != null)
						clickListener2.onDialogButtonClick(dialog, whichButton);
				}
			});
	}

	/**
	 * Same choice as retrieveLastNci, for the show event.
	 */
	void buildNonConfigKey() {
		if (getOnShowListener() == null)
			setOnShowListener(getCallbacks() != null ? defaultDialogOnShowListener : new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if (clickListener2 != null)
						clickListener2.onDialogShow(dialog);
				}
			});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void postDialogClickEvent(SdkUiEvents.DialogClickEvent event) {
		// A listener takes the event directly and the superclass posting is skipped.
		if (clickListener2 != null)
			clickListener2.onDialogButtonClick(event.dialog, event.whichButton);
		else
			super.postDialogClickEvent(event);
	}

	@Override
	protected void postDialogShowEvent(SdkUiEvents.DialogShowEvent event) {
		if (clickListener2 != null)
			clickListener2.onDialogShow(event.dialog);
		else
			super.postDialogShowEvent(event);
	}

	@TargetApi(21)
	@Override
	protected void updateExistingDialog(Dialog dialog) {
		// Reapplies the fields to an already built dialog; non-AlertDialog instances are left
		// untouched.
		if (dialog != null && dialog instanceof AlertDialog) {
			AlertDialog alertDialog = (AlertDialog) dialog;

			retrieveLastNci();

			if (mIconId != 0) {
				// API 21 and later use the theme-aware getDrawable with no theme; older versions
				// use the single-argument form.
				if (Build.VERSION.SDK_INT >= 21)
					alertDialog.setIcon(getResources().getDrawable(mIconId, null));
				else
					alertDialog.setIcon(getResources().getDrawable(mIconId));
			}

			alertDialog.setTitle(mTitle);
			alertDialog.setMessage(mMessage);

			// Labels that are null or empty leave any existing button of that kind as it was.
			if (!SdkUtils.isNullOrEmpty(mPositiveBtnLabel)) {
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveBtnLabel, getOnClickListener());
			}

			if (!SdkUtils.isNullOrEmpty(mNeutralBtnLabel)) {
				alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralBtnLabel, getOnClickListener());
			}

			if (!SdkUtils.isNullOrEmpty(mNegativeBtnLabel)) {
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeBtnLabel, getOnClickListener());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same keys the arguments use, before the superclass saves its own
		// state.
		outState.putInt(ICON_ID, mIconId);
		outState.putInt(THEME_ID, mThemeId);
		outState.putString(TITLE, mTitle);
		outState.putString(MESSAGE, mMessage);
		outState.putString(POSITIVE_BUTTON_LABEL, mPositiveBtnLabel);
		outState.putString(NEUTRAL_BUTTON_LABEL, mNeutralBtnLabel);
		outState.putString(NEGATIVE_BUTTON_LABEL, mNegativeBtnLabel);
		super.onSaveInstanceState(outState);
	}

	public interface OnAlertDialogFragmentClickListener {
		void onDialogButtonClick(DialogInterface dialog, int which);

		void onDialogShow(DialogInterface dialog);

		void onDialogCancel(DialogInterface dialog);

		void onDialogDismiss(DialogInterface dialog);
	}

	/**
	 * No-op implementation of all four callbacks so callers override only those they need.
	 */
	public static class OnAlertDialogFragmentClickAdapter implements OnAlertDialogFragmentClickListener {
		@Override
		public void onDialogButtonClick(DialogInterface dialog, int which) {
			return;
		}

		@Override
		public void onDialogShow(DialogInterface dialog) {
			return;
		}

        @Override
        public void onDialogCancel(DialogInterface dialog) {

        }

        @Override
        public void onDialogDismiss(DialogInterface dialog) {

        }
    }

	/**
	 * Collects the dialog settings; int overloads resolve string resources through the context at
	 * call time, so they need a non-null context.
	 */
	public static class ArgBuilder {
		private Context context;
		private int themeId;
		private int iconId;
		private String title;
		private String message;
		private boolean stackDialogButtons;
		private String positiveButtonLabel;
		private String negativeButtonLabel;
		private String neutralButtonLabel;

		public ArgBuilder(Context context) {
			this.context = context;
		}

		public ArgBuilder setThemeId(int themeId) {
			this.themeId = themeId;
			return this;
		}

		public ArgBuilder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public ArgBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ArgBuilder setTitle(int resid) {
			this.title = context.getString(resid);
			return this;
		}

		public ArgBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public ArgBuilder setMessage(int resid) {
			this.message = context.getString(resid);
			return this;
		}

		public ArgBuilder setStackDialogButtons(boolean stackDialogButtons) {
			this.stackDialogButtons = stackDialogButtons;
			return this;
		}

		public ArgBuilder setPositiveButtonLabel(String positiveButtonLabel) {
			this.positiveButtonLabel = positiveButtonLabel;
			return this;
		}

		public ArgBuilder setPositiveButtonLabel(int resid) {
			this.positiveButtonLabel = context.getString(resid);
			return this;
		}

		public ArgBuilder setNegativeButtonLabel(String negativeButtonLabel) {
			this.negativeButtonLabel = negativeButtonLabel;
			return this;
		}

		public ArgBuilder setNegativeButtonLabel(int resid) {
			this.negativeButtonLabel = context.getString(resid);
			return this;
		}

		public ArgBuilder setNeutralButtonLabel(String neutralButtonLabel) {
			this.neutralButtonLabel = neutralButtonLabel;
			return this;
		}

		public ArgBuilder setNeutralButtonLabel(int resid) {
			this.neutralButtonLabel = context.getString(resid);
			return this;
		}

		/**
		 * Writes all eight keys, so unset values go in as 0, null or false.
		 */
		public Bundle build() {
			Bundle b = new Bundle();
			b.putInt(THEME_ID, this.themeId);
			b.putInt(ICON_ID, this.iconId);
			b.putString(TITLE, this.title);
			b.putString(MESSAGE, this.message);
			b.putBoolean(STACK_DIALOG_BUTTONS, this.stackDialogButtons);
			b.putString(POSITIVE_BUTTON_LABEL, this.positiveButtonLabel);
			b.putString(NEGATIVE_BUTTON_LABEL, this.negativeButtonLabel);
			b.putString(NEUTRAL_BUTTON_LABEL, this.neutralButtonLabel);
			return b;
		}

		/**
		 * Shorthand for newInstance with this builder.
		 */
		public AppCompatAlertDialogFragment createDialog() {
			return newInstance(this);
		}
	}

}
