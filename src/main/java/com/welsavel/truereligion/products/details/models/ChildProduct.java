/*
 * Models one variant of a parent product, adding a stock flag, group id, retailer id and a
 * supplemental-data map to the base Product. Color, size and the image list are read from the
 * supplemental data by key, so they depend on that map being present. Parceling writes these
 * fields after the superclass's in a fixed order (group id, stock flag, supplemental data as JSON
 * text, retailer id), and the Parcel constructor reads them back in that same order. The dollar
 * formatter is recreated on demand when it is null.
 */
package com.welsavel.truereligion.products.details.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.products.search.filter.ProductColor;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable model of a single variant of a parent product.
 */
public class ChildProduct extends Product implements Parcelable, Serializable {

    @SerializedName("in_stock")
    private Integer inStock;

    @SerializedName("grpid")
    private String grpid;

    @SerializedName("supplemental_data")
    private LinkedTreeMap supplementalData;

    private List<ProductColor> colors;

    /**
     * Marked transient, so Java serialization and Gson skip it; after Java deserialization it is
     * null, which getRegularPrice handles by building a new one.
     */
    transient DecimalFormat FORMAT_DOLLAR = new DecimalFormat("$0.00");

    /**
     * The retailer provided server id for the product
     */
    @SerializedName("retailerproductid")
    private String retailerproductid;

    protected ChildProduct(Parcel in) {
        super(in);
        grpid = in.readString();
        // Read order must match writeToParcel exactly: superclass fields, grpid, inStock, the JSON
        // string, then retailerproductid.
        inStock = in.readInt();

        String supplementalDataJSON = in.readString();
        // The TypeToken keeps the generic map type, so Gson builds a LinkedTreeMap of string keys
        // rather than an untyped object.
        Type type = new TypeToken<LinkedTreeMap<String, Object>>(){}.getType();
        supplementalData = LOCAL_GSON.fromJson(supplementalDataJSON, type);

        retailerproductid = in.readString();
    }

    public static final Creator<ChildProduct> CREATOR = new Creator<ChildProduct>() {
        @Override
        public ChildProduct createFromParcel(Parcel in) {
            return new ChildProduct(in);
        }

        @Override
        public ChildProduct[] newArray(int size) {
            return new ChildProduct[size];
        }
    };

    public ChildProduct(Product product) {
        super(product);
    }

    public String getGrpid() {
        return grpid;
    }

    public ArrayList getImages() {
        // The "images" list is copied into a new ArrayList, so callers can change the result
        // without altering the supplemental data.
        ArrayList list = new ArrayList((ArrayList)this.getSupplementalData().get("images"));
        return list;
    }

    public String getColor() {
        return (String)this.getSupplementalData().get("color");
    }

    public String getSize() {
        String size = (String)this.getSupplementalData().get("size");
        return size;
    }


    @Override
    public LinkedTreeMap getSupplementalData() {
        return supplementalData;
    }

    public String getRegularPrice() {
        if (FORMAT_DOLLAR == null) {
            FORMAT_DOLLAR = new DecimalFormat("$0.00");
        }
        // The pattern gives two decimal places and at least one integer digit; for example, a
        // price of 5.5 formats as "$5.50" and 0 as "$0.00".
        String dollarPrice = FORMAT_DOLLAR.format(price);
        return dollarPrice;
    }

    public boolean isInStock() {
        // Only a stored value of exactly 1 counts as in stock; 0 or any other number returns
        // false.
        return inStock == 1 ? true : false;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(grpid);
        dest.writeInt(inStock);

        // Supplemental data is written as JSON
        String supplementalDataJSON = LOCAL_GSON.toJson(this.getSupplementalData());
        dest.writeString(supplementalDataJSON);
        dest.writeString(retailerproductid);
    }

    public String getRetailerproductid() {
        return retailerproductid;
    }
}
