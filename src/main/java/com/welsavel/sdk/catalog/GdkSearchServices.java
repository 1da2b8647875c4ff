/*
 * Exposes the coordinates in the config manager's credential data and picks a ZIP code string;
 * credentials are fetched once in the constructor, while determineZipCode asks the config manager
 * on every call.
 */
package com.welsavel.sdk.catalog;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.CredentialData;

/**
 * Location helpers for searches.  It is assumed that the
 * SdkConfigManager has already been initialized.
 */
public class GdkSearchServices {

	private final CredentialData credentials;
	private final WelsavelSdk sdk;

	public GdkSearchServices(WelsavelSdk sdk) {
		this.sdk = sdk;
        this.credentials = sdk.getConfigManager().getCredentialData();
	}

	public double getLatitude() {
		return this.credentials.getLatitude();
	}

	public double getLongitude() {
		return this.credentials.getLongitude();
	}

	public boolean hasLocation() {
		// Either coordinate being exactly 0.0 counts as no location, so latitude 0.0 with
		// longitude 10.5 returns false.
		return getLatitude() != 0.0 && getLongitude() != 0.0;
	}

	public String determineZipCode() {
		if (this.sdk.getConfigManager().getLocation() != null) {
			return "USEGPS";
		} else {
			return "99999";
		}
	}
}
