package com.welsavel.sdk.config;

import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the client credentials, device and location data used to build info packets and SDK urls.
 */
public class CredentialData {

    public static final String ONLINE_ZIP_CODE = "99999";
    public static final String USEGPS_ZIP_CODE = "USEGPS";

    public static final String INFOPACKET_LATITUDE_KEY = "latitude";
    public static final String INFOPACKET_LONGITUDE_KEY = "longitude";
    public static final String INFOPACKET_PLATFORM_ID_KEY = "platform_id";
    public static final String INFOPACKET_RELEASE_ID_KEY = "release_id";

    public static final double DEFAULT_LATITUDE = 0;
    public static final double DEFAULT_LONGITUDE = 0;
    private static final String logTag = CredentialData.class.getSimpleName();

    private String clientKey;
    private String clientName;
    private String hostName;
    private String host;
    private String imageUrlPrefix;
    private String deviceId;
    private double latitude = DEFAULT_LATITUDE;
    private double longitude = DEFAULT_LONGITUDE;
    private int clientId;
    private final WelsavelSdk sdk;

    private final HashMap<String, Object> infoPacketFields;
    private String sdkVersion;
    private String versionName;
    private int versionCode;
    private final Map<String, JsonElement> customVariables = new TreeMap<String, JsonElement>();

    /**
     * Whether the REST urls are used for POST requests. By default, this is false.
     * 
     * @see #setWillUseRestUrlsForPostRequests(boolean)
     */
    private boolean willUseRestUrlsForPostRequests = false;

    /**
     * Whether all requests should be forced to use https. By default, this is false.
     * 
     * @see #setForceHttpsForAllRequests(boolean)
     */
    private boolean forceHttpsForAllRequests = false;

    /**
     * Returns the whole part of the given distance multiplied by 100.
     * 
     * @param milesDouble a double representing the miles
     * @return the search distance
     */
    public static int getSearchDistance(double milesDouble) {
        // The cast binds before the multiply, so the fraction is dropped first: 2.7 miles gives 2
        // * 100 = 200.
        return ((int) milesDouble * 100);
    }

    /**
     * Seeds the legacy map with the constant fields and the default coordinates; each setter below
     * keeps its entry in step with the matching field.
     */
    CredentialData(WelsavelSdk sdk) {
        this.sdk = sdk;
        this.infoPacketFields = new HashMap<String, Object>();
        infoPacketFields.put(INFOPACKET_PLATFORM_ID_KEY, 10);
        infoPacketFields.put(INFOPACKET_RELEASE_ID_KEY, 4600);
        infoPacketFields.put("packet_type", 9);
        infoPacketFields.put("subpacket_type", 1);
        infoPacketFields.put("encrypted", "true");
        infoPacketFields.put("os_version", android.os.Build.VERSION.RELEASE);
        // Stores the initial 0/0 defaults, since setLatitude and setLongitude have not run yet.
        infoPacketFields.put(INFOPACKET_LATITUDE_KEY, latitude);
        infoPacketFields.put(INFOPACKET_LONGITUDE_KEY, longitude);
    }

    /**
     * Adds the info packet fields to the given object
     * 
     */
    public void addInfoPacketFields(JsonObject infoPacketObject) {
        if (infoPacketObject != null) {
            // These literals must match the constructor, getPlatformId, getReleaseId and the REST
            // path built in buildSdkRestBaseUrl.
            infoPacketObject.addProperty(INFOPACKET_PLATFORM_ID_KEY, 10);
            infoPacketObject.addProperty(INFOPACKET_RELEASE_ID_KEY, 4600);
            infoPacketObject.addProperty("packet_type", 9);
            infoPacketObject.addProperty("subpacket_type", 1);
            infoPacketObject.addProperty("encrypted", "true");
            infoPacketObject.addProperty("os_version", android.os.Build.VERSION.RELEASE);
            infoPacketObject.addProperty(INFOPACKET_LATITUDE_KEY, latitude);
            infoPacketObject.addProperty(INFOPACKET_LONGITUDE_KEY, longitude);
            // Unset string fields are passed as null, and Gson's addProperty then stores them as
            // JSON null.
            infoPacketObject.addProperty("app_version", versionName);
            infoPacketObject.addProperty("sdk_version", sdkVersion);
            infoPacketObject.addProperty("clienttype_id", clientId);
            infoPacketObject.addProperty("dev_name", clientName);
            infoPacketObject.addProperty("device_id", deviceId);

            // The visit id is added only when non-empty, so packets sent before a visit id is set
            // carry no visit_id key.
            if (!TextUtils.isEmpty(sdk.getGpConfigService().getVisitID())) {
                infoPacketObject.addProperty("visit_id", sdk.getGpConfigService().getVisitID());
            }

            // If there are any custom variables, add them
            synchronized (customVariables) {
                for (Map.Entry<String, JsonElement> variableEntry : customVariables.entrySet()) {
                    infoPacketObject.add(variableEntry.getKey(), variableEntry.getValue());
                }
            }
        }
    }

    /**
     * Builds a new environment from the current field values on each call; later setter calls do
     * not change an earlier result.
     */
    public GpEnvironment getEnv() {
        return new GpEnvironment(clientId, clientKey, clientName, hostName);
    }

    public static int getPlatformId() {
        return 10;
    }

    public static int getReleaseId() {
        return 4600;
    }

    /**
     * Warning, this contains a trailing slash.
     */
    static String defaultImageUrlPrefix() {
        return "http://static.images.example/img/md5/";
    }

    public void setWillUseRestUrlsForPostRequests(boolean shouldUseRestUrls) {
        this.willUseRestUrlsForPostRequests = shouldUseRestUrls;
    }

    public boolean getWillUseRestUrlsForPostRequests() {
        return this.willUseRestUrlsForPostRequests;
    }

    /**
     * @return false by default. Otherwise, how the value was set by
     *         {@link #setForceHttpsForAllRequests(boolean)}
     * @see #forceHttpsForAllRequests
     */
    public boolean getForceHttpsForAllRequests() {
        return forceHttpsForAllRequests;
    }

    void setForceHttpsForAllRequests(boolean forceHttpsForAllRequests) {
        this.forceHttpsForAllRequests = forceHttpsForAllRequests;
    }

    void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    void setClientId(int clientId) {
        this.clientId = clientId;
        infoPacketFields.put("clienttype_id", clientId);
    }

    void setClientName(String clientName) {
        this.clientName = clientName;
        infoPacketFields.put("dev_name", clientName);
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        infoPacketFields.put("device_id", deviceId);
    }

    /**
     * Keeps the raw hostName and caches only its host part. A parse failure is logged and leaves
     * the previous host value in place.
     */
    void setHostName(String hostName) {
        this.hostName = hostName;
        try {
            Uri uri = Uri.parse(hostName);
            this.host = uri.getHost();
        } catch (Exception e) {
            WelsavelSdk.getLogger().w(logTag, e.getMessage(), e);
        }
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
        infoPacketFields.put(INFOPACKET_LATITUDE_KEY, this.latitude);
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
        infoPacketFields.put(INFOPACKET_LONGITUDE_KEY, this.longitude);
    }

    void setVersionName(String versionName) {
        this.versionName = versionName;
        infoPacketFields.put("app_version", versionName);
    }

    /**
     * A null location resets both coordinates to the 0/0 defaults instead of keeping the last
     * known fix.
     */
    void updateLocation(Location location) {
        if (location != null) {
            this.setLatitude(location.getLatitude());
            this.setLongitude(location.getLongitude());
        } else {
            this.setLatitude(DEFAULT_LATITUDE);
            this.setLongitude(DEFAULT_LONGITUDE);
        }
    }

    /**
     * Unlike the other setters, this one does not touch infoPacketFields.
     */
    void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        infoPacketFields.put("sdk_version", sdkVersion);
    }

    void setImageUrlPrefix(String imageUrlPrefix) {
        this.imageUrlPrefix = imageUrlPrefix;
    }

    // getter methods
    public String getHost() {
        return this.host;
    }

    public String getImageUrlPrefix() {
        return this.imageUrlPrefix;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getClientName() {
        return clientName;
    }

    public int getClientId() {
        return clientId;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getLatitudeString() {
        return String.valueOf(latitude);
    }

    public String getLongitudeString() {
        return String.valueOf(longitude);
    }

    /**
     * @deprecated Using this is no longer recommended.
     */
    @Deprecated
    public Map<String, Object> getInfoPacketFields() {
        return infoPacketFields;
    }

    public String getSdkVersionName() {
        return sdkVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Returns the secure hostname
     * 
     * @return a String of the secure hostname, or an empty String if it couldn't be generated
     */
    public String getSecureHostname() {
        return getSecureHostname(0);
    }

    /**
     * Returns the secure hostname
     * 
     * @param portNumber The port number to use in the request, or 0 to leave out
     * @return a String of the secure hostname, or an empty String if it couldn't be generated
     */
    public String getSecureHostname(int portNumber) {
        Uri secURI = buildSecureHostUri(portNumber);
        return secURI != null ? secURI.toString() : "";
    }

    /**
     * Returns a fully qualified url for the given SDK REST url path suffix
     * 
     * @return a String of the url, or an empty String if it couldn't be generated
     */
    public String getSdkRestUrl(String extraUrlPathSuffix) {
        Uri sdkRestUrl = buildSdkRestUrl(extraUrlPathSuffix);
        return sdkRestUrl != null ? sdkRestUrl.toString() : "";
    }

    /**
     * Returns a fully qualified url for the given SDK REST url path suffix
     * 
     * @param portNumber The port number to use in the request, or 0 to leave out
     * @param extraUrlPathSuffix The url path suffix to append if needed
     * @return a String of the url, or an empty String if it couldn't be generated
     */
    public String getSecureSdkRestUrl(int portNumber, String extraUrlPathSuffix) {
        Uri sdkRestUrl = buildSecureSdkRestUrl(portNumber, extraUrlPathSuffix);
        return sdkRestUrl != null ? sdkRestUrl.toString() : "";
    }

    /**
     * Returns a fully qualified url for the given SDK REST url path suffix
     * 
     * @param extraUrlPathSuffix The url path suffix to append if needed
     * @return a String of the url, or an empty String if it couldn't be generated
     */
    public String getSecureSdkRestUrl(String extraUrlPathSuffix) {
        return getSecureSdkRestUrl(0, extraUrlPathSuffix);
    }

    /**
     * The port is appended only for secure urls with a positive port; http urls always use the
     * authority from hostName as it is. Any failure is logged and null is returned.
     */
    Uri buildSdkApiUrl(boolean isSecure, int portNumber) {
        Uri apiUrl = null;
        try {
            Uri hostUri = Uri.parse(hostName);
            String authority = hostUri.getAuthority();

            Uri.Builder secureUriBuilder = new Uri.Builder();
            secureUriBuilder.scheme(isSecure ? "https" : "http");
            if (isSecure && portNumber > 0) {
                secureUriBuilder.encodedAuthority(authority + ":" + portNumber);
            }
            else {
                secureUriBuilder.encodedAuthority(authority);
            }
            apiUrl = secureUriBuilder.build();
        } catch (Exception e) {
            WelsavelSdk.getLogger().d(logTag, "Caught while getting the SDK API URL: " + e.getMessage(), e);
        }
        return apiUrl;
    }

    Uri buildSdkRestBaseUrl(boolean isSecure, int portNumber, String extraUrlPathSuffix) {
        Uri apiRestUrlBase = null;
        try {
            Uri apiBaseUri = buildSdkApiUrl(isSecure, portNumber);
            Uri.Builder uriBuilder = apiBaseUri.buildUpon()
                    .path("mobile")
                    .appendPath(Integer.toString(clientId))
                    .appendPath(Integer.toString(10))
                    .appendPath(Integer.toString(4600));

            if (!SdkUtils.isNullOrEmpty(extraUrlPathSuffix)) {
                uriBuilder.appendEncodedPath(extraUrlPathSuffix);
            }
            apiRestUrlBase = uriBuilder.build();
        } catch (Exception e) {
            WelsavelSdk.getLogger().d(logTag, "Caught while getting the SDK API REST base URL: " + e.getMessage(), e);
        }
        return apiRestUrlBase;
    }

    Uri buildSdkRestUrl(String extraUrlPathSuffix) {
        return buildSdkRestBaseUrl(false, 0, extraUrlPathSuffix);
    }

    Uri buildSecureSdkRestUrl(int portNumber, String extraUrlPathSuffix) {
        return buildSdkRestBaseUrl(true, portNumber, extraUrlPathSuffix);
    }

    Uri buildSecureHostUri(int portNumber) {
        return buildSdkApiUrl(true, portNumber);
    }

    /**
     * Adds custom variable data to be included with the info packet fields
     */
    public void addCustomVariable(String key, JsonElement data) {
        synchronized (customVariables) {
            customVariables.put(key, data);
        }
    }

    /**
     * Adds custom variable data to be included with the info packet fields
     */
    public void addCustomVariable(String key, Boolean data) {
        synchronized (customVariables) {
            customVariables.put(key, new JsonPrimitive(data));
        }
    }

    /**
     * Adds custom variable data to be included with the info packet fields
     */
    public void addCustomVariable(String key, Character data) {
        synchronized (customVariables) {
            customVariables.put(key, new JsonPrimitive(data));
        }
    }

    /**
     * Adds custom variable data to be included with the info packet fields
     */
    public void addCustomVariable(String key, Number data) {
        synchronized (customVariables) {
            customVariables.put(key, new JsonPrimitive(data));
        }
    }

    /**
     * Adds custom variable data to be included with the info packet fields
     */
    public void addCustomVariable(String key, String data) {
        synchronized (customVariables) {
            customVariables.put(key, new JsonPrimitive(data));
        }
    }

    /**
     * Remove variable with the specified key
     */
    public void removeCustomVariable(String key) {
        synchronized (customVariables) {
            customVariables.remove(key);
        }
    }

    /**
     * Remove all custom variables
     */
    public void removeAllCustomVariables() {
        synchronized (customVariables) {
            customVariables.clear();
        }
    }
}
