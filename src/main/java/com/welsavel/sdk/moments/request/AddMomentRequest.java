/*
 * Builds the "moment_add" request by storing each field as a request element through the inherited
 * addElement, with the reply typed as AddMomentResponse. String fields are added only when
 * non-empty, and item ids are sent as one comma-joined string. The bitmap is sent as a Base64
 * string of a JPEG. Extras are merged into a map that the request keeps and re-registers under
 * "supplemental_data" on every merge.
 */
package com.welsavel.sdk.moments.request;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AddMomentRequest extends LegacyRequestAdapter<AddMomentResponse> {

    /**
     * Accumulates extras across calls; this same map instance is what gets registered as the
     * "supplemental_data" element.
     */
    private Map<String, Object> supplementalData = new HashMap<>();


    public AddMomentRequest(WelsavelSdk sdk) {
        super(sdk, AddMomentResponse.class);
    }

    /**
     * Each setter skips its own null or empty input, except userId, which is always added.
     */
    public AddMomentRequest(WelsavelSdk sdk, String title, long userId, String location, String description, Set<Long> items, Bitmap bitmap, Map<String, Object> extras) {
        this(sdk);
        setTitle(title);
        setUserId(userId);
        setLocation(location);
        setDescription(description);
        setItems(items);
        setImage(bitmap);
        addAllToSupplementalData(extras);
    }

    /**
     * Even with null or empty input the map, possibly empty, is still added, so
     * "supplemental_data" is always present after the full constructor.
     */
    public void addAllToSupplementalData(final Map<String, Object> supplementalData) {

        if (supplementalData != null && supplementalData.size() > 0) {
            this.supplementalData.putAll(supplementalData);
        }

        addElement("supplemental_data", this.supplementalData);
    }

    @Override
    public String getRequestType() {
        return "moment_add";
    }

    public void setDescription(String description) {
        if (!SdkUtils.isNullOrEmpty(description)) {
            addElement("description", description);
        }
    }

    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Quality 100 keeps full JPEG quality; on any failure the warning is logged and
                // "image_data" is simply not set.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                final byte[] byteArrayImage = baos.toByteArray();
                final String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                addElement("image_data", encodedImage);
            } catch (Exception e) {
                WelsavelSdk.getLogger().w("AddMomentRequest", "Caught while trying to encode incoming Bitmap to Base64: " + e.getMessage(), e);
            } finally {
                SdkUtils.closeQuietlyOrLogException(baos, "Caught while trying to close our ByteArrayOutputStream.");
            }
        }
    }

    public void setItems(Set<Long> items) {
        if (items == null) {
            return;
        }
        // A set {3, 7} gives "3,7" in the set's iteration order; an empty set gives "", which the
        // check below skips.
        String joined = TextUtils.join(",", items);
        if (!SdkUtils.isNullOrEmpty(joined)) {
            addElement("grpids", joined);
        }
    }

    public void setLocation(String location) {
        if (!SdkUtils.isNullOrEmpty(location)) {
            addElement("location", location);
        }
    }

    public void setTitle(String title) {
        if (!SdkUtils.isNullOrEmpty(title)) {
            addElement("title", title);
        }
    }

    /**
     * No range check, so 0 or negative ids are sent as given.
     */
    public void setUserId(long userId) {
        addElement("user_profile_id", userId);
    }
}
