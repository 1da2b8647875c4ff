/*
 * Value object for a single coupon. It is read from JSON with Gson, passed between components as a
 * Parcelable and compared by value. The snake_case field names are the JSON keys, because Gson
 * maps fields by name, and toString returns the same JSON.
 */
package com.welsavel.sdk.promos.coupon;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class Coupon implements Parcelable {

  /**
   * Equals "Coupon"; CouponResponse uses it as the JSON key when serializing.
   */
  public static final String TAG = Coupon.class.getSimpleName();

  public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
    @Override
    public Coupon createFromParcel(Parcel in) {
      return new Coupon(in);
    }

    @Override
    public Coupon[] newArray(int size) {
      return new Coupon[size];
    }
  };
  private String end_date;
  private String code;
  private String barcode_url;

  private int validity;

  /**
   * Kept through code shrinking so that Gson can instantiate the class reflectively.
   */
  @Keep
  public Coupon() {
  }

  public Coupon(int validity, String end_date, String code, String barcode_url) {
    this.validity = validity;
    this.end_date = end_date;
    this.code = code;
    this.barcode_url = barcode_url;
  }

  public Coupon(Parcel in) {
    // Reads in the exact order that writeToParcel writes: validity, end date, code, barcode URL.
    // Changing one order without the other would put values into the wrong fields.
    validity = in.readInt();
    end_date = in.readString();
    code = in.readString();
    barcode_url = in.readString();
  }

  public Coupon(Coupon other) {
    this.validity = other.getValidity();
    this.end_date = other.endDateValue();
    this.code = other.getCode();
    this.barcode_url = other.barcodeUrlValue();
  }

  public Coupon(@NonNull String jsonString) {
    // Gson first parses the JSON into a temporary Coupon, and the copy constructor then copies its
    // four fields.
    this(new Gson().fromJson(jsonString, Coupon.class));
  }

  String endDateValue() {
    return end_date;
  }

  String barcodeUrlValue() {
    return barcode_url;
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
      Coupon coupon = (Coupon) o;
      // Strings are compared null-safely, so two coupons with the same validity and all strings
      // null are equal.
      equal = validity == coupon.validity &&
          (code == null ? coupon.code == null : code.equals(coupon.code)) &&
          (end_date == null ? coupon.end_date == null : end_date.equals(coupon.end_date)) &&
          (barcode_url == null ?
              coupon.barcode_url == null : barcode_url.equals(coupon.barcode_url));
    }
    return equal;
  }

  public String getBarcodeUrl() {
    return barcodeUrlValue();
  }

  public String getCode() {
    return code;
  }

  public String getEndDate() {
    return endDateValue();
  }

  public int getValidity() {
    return validity;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields as equals. Example: validity 3 with all strings null gives 3,
    // then 93, 2883, and finally 89373.
    int result = validity;
    result = 31 * result + (code != null ? code.hashCode() : 0);
    result = 31 * result + (end_date != null ? end_date.hashCode() : 0);
    result = 31 * result + (barcode_url != null ? barcode_url.hashCode() : 0);
    return result;
  }

  public String toJson() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

  @Override
  public String toString() {
    return toJson();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // This order must match the reads in the Parcel constructor.
    out.writeInt(validity);
    out.writeString(end_date);
    out.writeString(code);
    out.writeString(barcode_url);
  }
}
