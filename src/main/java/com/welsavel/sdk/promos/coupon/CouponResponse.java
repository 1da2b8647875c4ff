/*
 * Response wrapper that holds one Coupon, used for the fetch_perk_code request. CouponRequest
 * registers its Gson type adapter, which turns the response JSON into a Coupon. The response can
 * also be parcelled, with the coupon nested as its own Parcelable.
 */
package com.welsavel.sdk.promos.coupon;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;

public class CouponResponse extends SdkAbsGsonResponse implements Parcelable {

  public static final Parcelable.Creator<CouponResponse> CREATOR =
      new Parcelable.Creator<CouponResponse>() {
        @Override
        public CouponResponse createFromParcel(Parcel source) {
          return new CouponResponse(source);
        }

        @Override
        public CouponResponse[] newArray(int size) {
          return new CouponResponse[size];
        }
      };
  private Coupon coupon;

  public CouponResponse() {
  }

  protected CouponResponse(Parcel in) {
    // Uses Coupon's class loader so that the nested Parcelable can be found; this mirrors
    // writeParcelable in writeToParcel.
    coupon = in.readParcelable(Coupon.class.getClassLoader());
  }

  @NonNull
  public static CouponResponse.CouponResponseTypeAdapter getTypeAdapter() {
    // Returns a new adapter on each call.
    return new CouponResponseTypeAdapter();
  }

  void setCoupon(Coupon coupon) {
    this.coupon = coupon;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    boolean equal;
    if (this == o) {
      equal = true;
    } else if (o == null || getClass() != o.getClass()) {
      equal = false;
    } else {
      CouponResponse that = (CouponResponse) o;

      // Equality and the hash depend only on the coupon, so two responses with null coupons are
      // equal and both hash to 0.
      equal = coupon != null ? coupon.equals(that.coupon) : that.coupon == null;
    }
    return equal;
  }

  public Coupon getCoupon() {
    return coupon;
  }

  @Override
  public int hashCode() {
    return coupon != null ? coupon.hashCode() : 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(coupon, 0);
  }

  static class CouponResponseTypeAdapter extends AbsGsonTypeAdapter<CouponResponse> {
    @NonNull
    @Override
    public CouponResponse deserialize(@NonNull JsonElement json, @NonNull Type typeOf,
                                      @NonNull JsonDeserializationContext context) {

      CouponResponse response = new CouponResponse();
      // The coupon's fields are read from the top level of the response element, not from a nested
      // key.
      response.setCoupon(GsonParserUtils.deserialize(context, json, Coupon.class));
      return response;
    }

    @NonNull
    @Override
    public JsonElement serialize(@NonNull CouponResponse src, @NonNull Type typeOf,
                                 @NonNull JsonSerializationContext context) {

      JsonObject target = new JsonObject();
      // Writes the coupon under the key "Coupon", giving output shaped like {"Coupon": {"code":
      // ...}}.
      target.add(Coupon.TAG, GsonParserUtils.serialize(context, src.getCoupon(), Coupon.class));

      return target;
    }
  }

}
