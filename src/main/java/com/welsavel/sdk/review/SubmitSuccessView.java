/*
 * Shows a full-size white panel inflated from the submit-success layout, exposing one customer
 * service view whose click action the host supplies.
 */
package com.welsavel.sdk.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SubmitSuccessView extends LinearLayout {

	protected TextView customerServiceView;
	
	public SubmitSuccessView(Context context) {
		this(context, null);
	}
	
	public SubmitSuccessView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SubmitSuccessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflation must precede the lookup of customerServiceView, or findViewById returns null and
	 * the click setter would fail.
	 */
	protected void init(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(getResources().getColor(android.R.color.white));
		LayoutInflater.from(context).inflate(R.layout.gps_sdk_review_feedback_submit_success_view, this, true);
		customerServiceView = (TextView) findViewById(R.id.customerServiceView);
	}
	
	/**
	 * Replaces any listener set earlier on the customer service view.
	 */
	public void setContactCustomerServiceOnClick(View.OnClickListener cb) {
		customerServiceView.setOnClickListener(cb);
	}
	
}
