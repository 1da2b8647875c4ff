/*
 * Builds a feedback form whose submit button is enabled only when the feedback text, the category
 * choice and, where configured, the email are acceptable. Construction inflates the layout and
 * wires the listeners. Attaching to a window loads the category list and the email rule from the
 * SDK's AppReviewManager. Each text change in either field, and each spinner selection, reruns
 * checkValidity; text changes also refresh a remaining-characters counter. Hosts supply click
 * handlers for submit and the privacy policy view, and read back the chosen category and text.
 */
package com.welsavel.sdk.review;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.sdk.WelsavelSdk;

public class FeedbackView extends LinearLayout {

	/**
	 * Upper bound on feedback length; longer text keeps submit disabled and drives the counter
	 * below zero.
	 */
	protected static final int MAX_FEEDBACK_CHARS = 1000;
	protected ArrayAdapter<String> categoryAdapter;
	protected RadioGroup selectionGroup;
	protected Spinner spinnerCategory;
	protected TextView characterCountView;
	protected View privacyPolicyView;
	protected EditText editTextFeedback;
	protected EditText emailTextView;
	protected View emailSeparator;
	protected TextView hintFeedbackText;
	protected Button submitFeedback;
	/**
	 * Stays false until onAttachedToWindow reads the configuration, so checks made before
	 * attaching treat the email field as valid.
	 */
	protected boolean emailRequired;
	protected Dialog dialog;

	public FeedbackView(Context context) {
		this(context,null);
	}
	
	public FeedbackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Recomputes from current widget state alone, so it can run any number of times. Example: 1 to
	 * 1000 feedback characters, a non-empty category and, if required, any non-empty email enable
	 * the button with the green highlight; 0 or 1001 characters disable it.
	 */
	protected void checkValidity() {
		boolean isEmailValid = ((!emailRequired) || emailTextView.length() > 0);
		
		Resources resources = getResources();
		
		int characterCount = editTextFeedback.getText().length();
		int feedbackCount = characterCount;
		final boolean isFeedbackValid = (feedbackCount > 0 && feedbackCount <= MAX_FEEDBACK_CHARS);
		// A null selection, as when the adapter holds no categories, counts as empty and so as not
		// selected.
		final boolean isCategorySelected = !TextUtils.isEmpty(getCategory());
		
		if (isFeedbackValid && isCategorySelected && isEmailValid) {
			submitFeedback.setEnabled(true);
			submitFeedback.setBackgroundColor(resources.getColor(R.color.gps_sdk_review_greenHighlight));
		}
		else {
			submitFeedback.setEnabled(false);
			submitFeedback.setBackgroundColor(resources.getColor(R.color.gps_sdk_review_active));
		}

		// Text color is reset to white in both states, since only the background marks enabled or
		// disabled.
		submitFeedback.setTextColor(resources.getColor(android.R.color.white));
	}

	/**
	 * Casts the spinner's selected item, which the string adapter set in onAttachedToWindow
	 * supplies; returns null when nothing is selected.
	 */
	public String getCategory() {
		return (String)spinnerCategory.getSelectedItem();
	}
	
	public String getUserFeedbackText() {
		return editTextFeedback.getText().toString();
	}
	
	/**
	 * Inflation must come before the findViewById lookups, or they return null. This runs from the
	 * constructor after field initializers, so both listener fields are already set.
	 */
	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.gps_sdk_review_feedback_view, this, true);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundResource(R.drawable.gps_sdk_review_background_texture);
		setOrientation(VERTICAL);
		submitFeedback = (Button) findViewById(R.id.submitFeedback);
		characterCountView = (TextView) findViewById(R.id.characterCountView);
		privacyPolicyView = findViewById(R.id.privacyPolicyView);
		editTextFeedback = (EditText) findViewById(R.id.editTextFeedback);
		emailTextView = (EditText) findViewById(R.id.editTextEmail);
		emailSeparator = findViewById(R.id.feedbackLayoutLine3);
		hintFeedbackText = (TextView) findViewById(R.id.hintFeedbackText);
		spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
		spinnerCategory.setOnItemSelectedListener(onCategorySelectedCb);
		setCallbacks();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Categories and the email rule are reloaded and the adapter replaced on every attach, so
		// configuration changes appear the next time the view is attached.
		AppReviewManager arm = WelsavelSdk.getSdkFeature(AppReviewManager.class);
		String[] feedbackCategories = arm.getFeedbackCategories();
		categoryAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, feedbackCategories);
		spinnerCategory.setAdapter(categoryAdapter);
		emailRequired = arm.getFeedbackEmailRequired();
		// Hiding both the field and its separator line removes the email row; checkValidity then
		// ignores the email length.
		if(!emailRequired){
			emailTextView.setVisibility(GONE);
			emailSeparator.setVisibility(GONE);
		}
	}
	
	protected void setCallbacks() {
		// One watcher serves both fields; the counter always counts the feedback text.
		emailTextView.addTextChangedListener(editFeedbackTextWatcher);
		editTextFeedback.addTextChangedListener(editFeedbackTextWatcher);
	}

	public void setPrivacyPolicyOnClickCb(OnClickListener cb) {
		privacyPolicyView.setOnClickListener(cb);
	}

	public void setSubmitFeedbackClickCb(OnClickListener cb) {
		submitFeedback.setOnClickListener(cb);
	}
	
	/**
	 * Update the text character counter
	 */
	protected void updateTextCounter(Editable editable) {
		Resources resources = getResources();
		// Remaining characters: 950 typed gives 50, which is at most 100 and turns the counter the
		// negative highlight color, while 1010 typed shows -10.
		int characterCount = MAX_FEEDBACK_CHARS - editable.length();
		characterCountView.setText(String.valueOf(characterCount));
		
		int color;
		if (characterCount <= 100)
			color = resources.getColor(R.color.gps_sdk_review_negativeHighlight);
		else
			color = resources.getColor(R.color.gps_sdk_review_active);
			
		characterCountView.setTextColor(color);
	}
	
	/**
	 * Both selection and loss of selection rerun validation, so an emptied adapter disables
	 * submit.
	 */
	protected AdapterView.OnItemSelectedListener onCategorySelectedCb = new AdapterView.OnItemSelectedListener() {
		
		public void onNothingSelected(AdapterView<?> parent) {
			checkValidity();
		}
		
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			checkValidity();
		}
	};
	
	protected final TextWatcher editFeedbackTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable editable) {
			// Reads the feedback field directly rather than the editable passed in, because this
			// watcher also fires for the email field.
			updateTextCounter(editTextFeedback.getText());
			checkValidity();
		}

		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	};	
}
