/*
 * Declares how a CredentialData is loaded and how each of its fields is changed. Every update
 * method takes the CredentialData to change and returns a CredentialDataController, so updates can
 * be written as one chain of calls. CredentialData's setters are package-private, so
 * implementations must sit in this package to reach them.
 */
package com.welsavel.sdk.config;

import android.location.Location;

public interface CredentialDataController {

    CredentialData loadCredentialData();

    CredentialDataController updateClientKey(CredentialData credentialData, String clientKey);

    CredentialDataController updateClientId(CredentialData credentialData, int clientId);

    CredentialDataController updateClientName(CredentialData credentialData, String clientName);

    CredentialDataController updateClientHostname(CredentialData credentialData, String clientHost);

    CredentialDataController updateImageUrlPrefix(CredentialData credentialData, String imageUrlPrefix);

    CredentialDataController updateLocation(CredentialData credentialData, Location location);

    CredentialDataController updateVersionName(CredentialData credentialData, String versionName);

    CredentialDataController updateVersionCode(CredentialData credentialData, int versionCode);

}
