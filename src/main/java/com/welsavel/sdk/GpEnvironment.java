/*
 * Identifies one SDK environment by client id, key, name and host name, and can travel through a
 * Parcel or Java serialization. Its toString form, which keeps only the host part of hostName,
 * drives ordering and is cached. The SDK instance for the environment is looked up through
 * WelsavelSdk and then held weakly.
 */
package com.welsavel.sdk;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class GpEnvironment implements Parcelable, Serializable, Comparable<GpEnvironment> {

    public static final Parcelable.Creator<GpEnvironment> CREATOR = new Parcelable.Creator<GpEnvironment>() {
        @Override
        public GpEnvironment createFromParcel(Parcel parcel) {
            return new GpEnvironment(parcel);
        }

        @Override
        public GpEnvironment[] newArray(int size) {
            return new GpEnvironment[size];
        }
    };

    private final int clientId;
    private final String clientKey;
    private final String clientName;
    private final String hostName;

    /**
     * Transient, so neither cache is serialized or parcelled; both are rebuilt on first use.
     */
    private transient WeakReference<WelsavelSdk> cachedSdkRef = null;
    private transient String cachedString = null;


    public GpEnvironment(int clientId, String clientKey, String clientName, String hostName) {
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.clientName = clientName;
        this.hostName = hostName;
    }

    public GpEnvironment(Parcel parcel) {
        clientId = parcel.readInt();
        clientKey = parcel.readString();
        clientName = parcel.readString();
        hostName = parcel.readString();
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getHostName() {
        return hostName;
    }

    @Override
    public String toString() {
        if (cachedString == null) {
            String host = extractHost(hostName);
            // Example: clientId 7, key "k", name "app" and a hostName whose URI host is "h" give
            // "7.k.app:h"; all fields are final, so the cached string stays valid.
            cachedString = String.format(Locale.US, "%d.%s.%s:%s", clientId, clientKey, clientName, host);
        }
        return cachedString;
    }

    String extractHost(String hostName) {
        String host = "";
        try {
            Uri uri = Uri.parse(hostName);
            // When the parsed URI has no host, getHost returns null, which then prints as "null"
            // in toString.
            host = uri.getHost();
        } catch (Exception e) {/*Ignore and return empty*/}
        return host;
    }

    @Override
    public int compareTo(GpEnvironment another) {
        // Environments that differ only in scheme or path of hostName have equal strings and
        // compare as equal.
        return this.toString().compareTo(another.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor, which reads them back in this sequence.
        dest.writeInt(clientId);
        dest.writeString(clientKey);
        dest.writeString(clientName);
        dest.writeString(hostName);
    }

    /**
     * This returns the instance of the WelsavelSdk represented by this environment object.
     * Note: The first successful lookup is cached as a weak reference, so once that instance is gone
     * this returns null.
     *
     * @return The instance of the sdk, or null if it is not available.
     */
    public WelsavelSdk getSdk() {
        WelsavelSdk sdk;
        // While no instance is found nothing is cached, so each call retries the lookup.
        if (cachedSdkRef == null) {
            sdk = WelsavelSdk.getInstance(this);
            // add reference only once an instance exists
            if (sdk != null) {
                cachedSdkRef = new WeakReference<>(sdk);
            }
        } else {
            sdk = cachedSdkRef.get();
        }
        return sdk;
    }

    public <T extends SdkFeature> T getFeature(Class<T> featureClass) {
        WelsavelSdk sdk = getSdk();
        return sdk != null ? sdk.getCurrentSdkFeature(featureClass) : null;
    }
}
