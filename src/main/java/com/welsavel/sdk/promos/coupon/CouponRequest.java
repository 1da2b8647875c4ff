package com.welsavel.sdk.promos.coupon;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class CouponRequest extends LegacyRequestAdapter<CouponResponse> {

  /**
   * @param sdk     {@link WelsavelSdk} that will provide credentials
   * @param groupId Group id of promotion for which to fetch the coupon
   * @param piid    Pid Id of promotion for which to fetch the coupon
   */
  public CouponRequest(@NonNull WelsavelSdk sdk, @NonNull Long groupId, @Nullable Long piid) {
    // The response type is given to the superclass so that replies parse into CouponResponse.
    super(sdk, CouponResponse.class);

    // "grpid" is always sent.
    addElement("grpid", groupId);
    // A null piid is sent as 0 so that the element is always present.
    addElement("piid", piid == null ? 0 : piid);
  }

  @NonNull
  @Override
  public String getRequestType() {
    return "fetch_perk_code";
  }

  @Override
  protected void onConfigureGson(@NonNull GsonBuilder gsonBuilder) {
    super.onConfigureGson(gsonBuilder);
    // Registered after the superclass setup so that this adapter handles CouponResponse.
    gsonBuilder.registerTypeAdapter(CouponResponse.class, CouponResponse.getTypeAdapter());
  }
}
