/*
 * Holds one product instance record as eight nullable Integer fields and moves it between two
 * forms: Gson JSON through toJson and toString, and an Android Parcel through writeToParcel, the
 * protected Parcel constructor and CREATOR. Equality and hashing cover all eight fields with
 * null-safe comparisons, so two instances are equal exactly when each field pair is either both
 * null or equal.
 */
package com.welsavel.sdk.promos.promo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ProductInstance implements Parcelable {

    private Integer dist;
    private Integer piid;
    private Integer price;
    private Integer stop;
    private Integer start;
    private Integer bidboost;
    private Integer score;
    private Integer store_id;

    /**
     * Leaves every field null; such an instance equals any other all-null instance and hashes to
     * 0.
     */
    public ProductInstance() {
    }

    public ProductInstance(Integer dist, Integer piid, Integer price, Integer stop, Integer start, Integer bidboost, Integer score, Integer store_id) {
        this.dist = dist;
        this.piid = piid;
        this.price = price;
        this.stop = stop;
        this.start = start;
        this.bidboost = bidboost;
        this.score = score;
        this.store_id = store_id;
    }

    Integer storeId() {
        return store_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductInstance that = (ProductInstance) o;

        // Each clause holds when both fields are null or both are non-null and equal; all eight
        // clauses must hold.
        return !(dist != null ? !dist.equals(that.dist) : that.dist != null) &&
                !(piid != null ? !piid.equals(that.piid) : that.piid != null) &&
                !(price != null ? !price.equals(that.price) : that.price != null) &&
                !(stop != null ? !stop.equals(that.stop) : that.stop != null) &&
                !(start != null ? !start.equals(that.start) : that.start != null) &&
                !(bidboost != null ? !bidboost.equals(that.bidboost) : that.bidboost != null) &&
                !(score != null ? !score.equals(that.score) : that.score != null) &&
                !(store_id != null ? !store_id.equals(that.store_id) : that.store_id != null);

    }

    public Integer getBidboost() {
        return bidboost;
    }

    public Integer getDist() {
        return dist;
    }

    public Integer getPiid() {
        return piid;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getStart() {
        return start;
    }

    public Integer getStop() {
        return stop;
    }

    public Integer getStoreId() {
        return storeId();
    }

    @Override
    public int hashCode() {
        // Accumulates field hashes in declaration order with multiplier 31, a null counting as 0;
        // an Integer hashes to its value, so with only piid=2 and store_id=3 set the result is
        // 2*31^6+3 = 1775007365.
        int result = (dist != null ? dist.hashCode() : 0);
        result = 31 * result + (piid != null ? piid.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (stop != null ? stop.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (bidboost != null ? bidboost.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (store_id != null ? store_id.hashCode() : 0);
        return result;
    }

    public String toJson() {
        // Gson skips null fields by default, so an instance with only piid=2 set yields
        // {"piid":2}.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Printing or logging an instance therefore gives its JSON form, not an identity string.
        return this.toJson();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields survive the round trip; the
        // protected Parcel constructor must read the same eight fields in this exact order.
        dest.writeValue(dist);
        dest.writeValue(piid);
        dest.writeValue(price);
        dest.writeValue(stop);
        dest.writeValue(start);
        dest.writeValue(bidboost);
        dest.writeValue(score);
        dest.writeValue(store_id);
    }

    protected ProductInstance(Parcel in) {
        // Reads in write order; reordering either side would put values into the wrong fields.
        dist = (Integer) in.readValue(Integer.class.getClassLoader());
        piid = (Integer) in.readValue(Integer.class.getClassLoader());
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        stop = (Integer) in.readValue(Integer.class.getClassLoader());
        start = (Integer) in.readValue(Integer.class.getClassLoader());
        bidboost = (Integer) in.readValue(Integer.class.getClassLoader());
        score = (Integer) in.readValue(Integer.class.getClassLoader());
        store_id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances, including the typed list that Promo reads into its
     * pis field.
     */
    public static final Parcelable.Creator<ProductInstance> CREATOR = new Parcelable.Creator<ProductInstance>() {
        @Override
        public ProductInstance createFromParcel(Parcel source) {
            return readInstance(source);
        }

        @Override
        public ProductInstance[] newArray(int size) {
            return newInstanceArray(size);
        }

        // Named helpers the two overrides delegate to; they add nothing beyond the constructor
        // call and the array allocation.
        public ProductInstance readInstance(Parcel source) {
            return new ProductInstance(source);
        }

        public ProductInstance[] newInstanceArray(int size) {
            return new ProductInstance[size];
        }
    };
}
