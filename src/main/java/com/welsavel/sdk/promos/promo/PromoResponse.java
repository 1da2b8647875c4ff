/*
 * Wraps the single Promo returned by a promo request. PromoResponseAdapter builds it from the
 * reply JSON by deserialising the whole element as a Promo, and it serialises back to an object
 * with one "Promo" key. As a Parcelable it writes the Promo as a nested Parcelable and reads it
 * back with Promo's class loader. Equality and hashing depend only on that Promo.
 */
package com.welsavel.sdk.promos.promo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;

public class PromoResponse extends SdkAbsGsonResponse implements Parcelable {

    private Promo promo;

    public PromoResponse() {
    }

    protected PromoResponse(Parcel in) {
        // Uses Promo's class loader so that the nested Promo's CREATOR can be found; this read
        // matches the single writeParcelable in writeToParcel.
        this.promo = in.readParcelable(Promo.class.getClassLoader());
    }

    public static PromoResponseAdapter getTypeAdapter() {
        return new PromoResponseAdapter();
    }

    /**
     * Package-private, so only code in this package, such as the adapter, sets the promo after
     * construction.
     */
    void setPromo(Promo promo) {
        this.promo = promo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PromoResponse that = (PromoResponse) o;

        return !(promo != null ? !promo.equals(that.promo) : that.promo != null);

    }

    /**
     * @return The promo object which contains the promotion information that the user is requesting.
     */
    public Promo getPromo() {
        return promo;
    }

    @Override
    public int hashCode() {
        // A null promo hashes to 0, which matches equals treating two null promos as equal.
        return promo != null ? promo.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.promo, 0);
    }

    static class PromoResponseAdapter extends AbsGsonTypeAdapter {

        public PromoResponse deserializeResponse(JsonElement response, Type typeOfT, JsonDeserializationContext context) {
            PromoResponse res = new PromoResponse();
            // The whole reply element is parsed as the Promo; on this path no wrapper key is read.
            res.setPromo(GsonParserUtils.deserialize(context, response, Promo.class));
            return res;
        }

        public JsonElement serializeResponse(PromoResponse response, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("Promo", GsonParserUtils.serialize(context, response.getPromo(), Promo.class));
            return jsonObject;
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // The untyped overrides bridge to the typed methods above.
            return deserializeResponse(element, type, context);
        }

        @Override
        public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
            // The cast assumes Gson calls this adapter only for PromoResponse values, as
            // registered in PromoRequest.
            return serializeResponse((PromoResponse) o, type, context);
        }
    }

    public static final Parcelable.Creator<PromoResponse> CREATOR = new Parcelable.Creator<PromoResponse>() {
        @Override
        public PromoResponse createFromParcel(Parcel source) {
            return readResponse(source);
        }

        @Override
        public PromoResponse[] newArray(int size) {
            return newResponseArray(size);
        }

        public PromoResponse readResponse(Parcel source) {
            return new PromoResponse(source);
        }

        public PromoResponse[] newResponseArray(int size) {
            return new PromoResponse[size];
        }
    };
}
