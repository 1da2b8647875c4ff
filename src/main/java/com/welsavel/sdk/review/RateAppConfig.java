/*
 * Holds rate-app prompt settings as strings read from config JSON, and converts those that need
 * interpretation: flags become booleans, while event counts and day spans become numbers with
 * fallbacks when absent or malformed.
 */
package com.welsavel.sdk.review;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class RateAppConfig {
	
	// config json data
	
	private String email_required;
	private String enjoying_app_message;
	private String enjoying_app_title;
	private String rateapp_title;
	private String rateapp_message;
	private String leave_feedback_title;
	private String leave_feedback_message;
	private String enabled; // To know this feature is enabled.
	private String time_elapsed_in_days;
	
	/**
	 * Arrays start empty so a config that never sets them yields empty arrays rather than null.
	 */
	private String[] incremental_events = new String[0];
	// Events which trigger CALCULATION/PROMPT
	private String[] triggering_events = new String[0];
	
	private String[] feedback_categories = new String[0];
	
	// When not set or not a number, the default is to prompt every 4 events
	private String incremental_events_before_prompt;
	
	/**
	 * Only the text "true", in any letter case, counts; null or any other value means email is
	 * optional.
	 */
	public boolean emailRequired(){
		return "true".equalsIgnoreCase(this.email_required); 
	}
	
	public String getEnjoying_app_message() {
		return enjoying_app_message;
	}
	
	public String getEnjoying_app_title() {
		return enjoying_app_title;
	}

	public String[] getFeedback_categories() {
		return feedback_categories;
	}
	
	/**
	 * Falls back to 4 when the value is null, empty or not parseable as a long; for example "10"
	 * gives 10 and "ten" gives 4.
	 */
	public long getIncrementalEventsInterval() {
		if(!TextUtils.isEmpty( incremental_events_before_prompt)) {
			try {
				return Long.parseLong(incremental_events_before_prompt);
			} catch (Throwable t) {
				// ignore. Returns default below.
			}
		}
		return 4L;
	}

	public String[] getIncremental_events() {
		return incremental_events;
	}
	public String getLeave_feedback_message() {
		return leave_feedback_message;
	}
	public String getLeave_feedback_title() {
		return leave_feedback_title;
	}
	/**
	 * Converts the configured day count to milliseconds, so "7" gives 604,800,000; a missing or
	 * unparseable value falls back to 99999 days, a very long interval.
	 */
	public long getPromptIntervalInMillis() {
		Long waitDays = 99999L;
		if(!TextUtils.isEmpty(time_elapsed_in_days)) {
			try {
				waitDays = Long.parseLong(time_elapsed_in_days);
			} catch(Throwable t) {
				// ignore. Returns default below.
			}
		}
		return TimeUnit.DAYS.toMillis(waitDays);
	}
	
	public String getRateapp_message() {
		return rateapp_message;
	}
	public String getRateapp_title() {
		return rateapp_title;
	}
	
	public String[] getTriggering_events() {
		return triggering_events;
	}
	
	/**
	 * Same rule as emailRequired: only "true", ignoring case, enables the feature.
	 */
	public boolean isEnabled(){
		return "true".equalsIgnoreCase(enabled);
	}
	
}
