/*
 * Asks the host to show an opt-in prompt, then learns the user's choice through accept or decline.
 */
package com.welsavel.sdk.beacons.model;

public interface SdkBeaconsOptInListener {

	interface SdkBeaconsOptInDecision {
		
		void accept();
		
		void decline();
		
	}
	
	void displayOptInPrompt(final String title, final String message, final String url, final SdkBeaconsOptInDecision optinDecision);

}
