/*
 * Gives requests one place to read credentials, ids, host and signing settings, drawing on the
 * SDK's credential data and its config service. The credential data object is fetched once at
 * construction and reused, while signing and per-type overrides are asked of the SDK on each call.
 */
package com.welsavel.sdk.network;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.CredentialData;

public class GdkCoreService {

    private final CredentialData credData;
    private final WelsavelSdk gdk;
    
    public GdkCoreService(WelsavelSdk gdk) {
        this.gdk = gdk;
        this.credData = gdk.getConfigManager().getCredentialData();
    }

    /**
     * A null or empty type uses the credential host; otherwise the config service's override for
     * that type is used, falling back to the credential host when that override is empty, so a
     * type with no override also gets the credential host.
     */
    public String getHost(String requestType) {

        String host;
        if (TextUtils.isEmpty(requestType)) {
            host = credData.getHost();
        }
        else {
            host = gdk.getGpConfigService().getHostNameOverrideForRequest(requestType);

            if (TextUtils.isEmpty(host)) {
                host = credData.getHost();
            }
        }
        return host;
    }

    public int getClientId() {
        return credData.getClientId();
    }

    public int getPlatformId() {
        return CredentialData.getPlatformId();
    }

    public int getReleaseId() {
        return CredentialData.getReleaseId();
    }

    public boolean willSignRequest() {
        return gdk.getConfigManager().willSignRequest();
    }

    public String encodeSignature(byte[] payload) {
        return gdk.getConfigManager().encodeSignature(payload);
    }

    public void addInfoPacketFields(JsonObject infoPacket) {
        credData.addInfoPacketFields(infoPacket);
    }

    public String getClientKey() {
        return credData.getClientKey();
    }

    public String getClientName() {
        return credData.getClientName();
    }

    public boolean willAddDeviceIdForRequest(String requestType) {
        return gdk.getGpConfigService().willAddDeviceIdForRequest(requestType);
    }

    public String getDeviceID() {
        return credData.getDeviceId();
    }
}
