/*
 * Builds the GET request whose response is parsed into FetchedBeacons, sending the caller's last
 * update stamp as the lastUpdated query parameter (0 when omitted). onConfigureGson registers
 * adapters for the response, its opt-in block, campaigns and beacon devices. Nested values read
 * through the deserialization context can therefore be built by those adapters.
 */
package com.welsavel.sdk.beacons.requests;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class FetchBeaconsRequest extends LegacyRequestAdapter<FetchedBeacons> {
    public FetchBeaconsRequest(WelsavelSdk sdk) {
        this(sdk, 0L);
    }

    public FetchBeaconsRequest(WelsavelSdk sdk, long lastUpdated) {
        super(sdk, FetchedBeacons.class);
        setPreferredHttpMethod(HttpMethod.GET, true);
        addRestUrlQueryParameter("lastUpdated", Long.toString(lastUpdated));
    }

    @Override
    public String getRequestType() {
        return "beacon_payload";
    }

    @Override
    protected void onConfigureGson(GsonBuilder builder) {
        // The superclass configuration runs first, and these registrations are added on top of it.
        super.onConfigureGson(builder);
        builder.registerTypeAdapter(FetchedBeacons.class, FetchedBeacons.getTypedAdapter());
        builder.registerTypeAdapter(FetchedBeacons.OptInData.class, FetchedBeacons.OptInData.getTypeAdapter());
        builder.registerTypeAdapter(Campaign.class, Campaign.getTypeAdapter());
        builder.registerTypeAdapter(BeaconDevice.class, BeaconDevice.getTypeAdapter());
    }
}
