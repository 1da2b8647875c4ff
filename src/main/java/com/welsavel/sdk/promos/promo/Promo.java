/*
 * Describes one promo item: product identity and text fields, ranking integers, a free-form
 * supplemental_data map, and lists of ProductInstance and RetailerInventoryImage entries. Objects
 * are built from a Parcel, from another Promo, from explicit values, or from a JSON string that
 * Gson parses and that is then copied field by field. The supplemental map drives classification:
 * isOffer, isStandardCoupon and isUniqueCoupon each test one flag key through
 * isSupplementalFlagSet, isProduct is true when none is set, and isCouponOrOffer is its opposite.
 * Parceling writes and reads the fields in one fixed order and sends the map as a JSON string.
 */
package com.welsavel.sdk.promos.promo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Promo product information.<br>
 * <br>
 * Test if this promo is an offer, coupon, unique coupon, or regular product.
 */
public class Promo implements Parcelable {

    public static final String TAG = "Promo";
    private Long grpid;
    private String sku;
    private String name;
    private String mpn;
    private String brand;
    private String retailerproductid;
    private String upc;
    private Integer bidboost;
    private Integer score;
    private Integer flags;
    private String manufacturer;
    private String store_zipcode;
    private String short_desc;
    private String image_url;
    private String prod_name;
    private String long_descr;
    private String short_descr;
    /**
     * Holds extra values keyed by name; after Gson parsing, the values are Booleans, Strings,
     * Doubles, lists or nested maps.
     */
    private Map<String, Object> supplemental_data;
    /**
     * Every constructor shown reassigns this, so the empty-list initializer does not guarantee a
     * non-null value.
     */
    private List<ProductInstance> pis = new ArrayList<ProductInstance>();
    private List<RetailerInventoryImage> ri_images;

    /**
     * Must read fields in the same order that writeToParcel writes them.
     */
    public Promo(Parcel in) {
        this.grpid = in.readLong();
        this.sku = in.readString();
        this.name = in.readString();
        this.mpn = in.readString();
        this.brand = in.readString();
        this.retailerproductid = in.readString();
        this.upc = in.readString();
        // bidboost, score and flags are autoboxed from ints, so after a Parcel round trip they are
        // never null, and a null written out returns as 0.
        this.bidboost = in.readInt();
        this.score = in.readInt();
        this.flags = in.readInt();
        this.manufacturer = in.readString();
        this.store_zipcode = in.readString();
        this.short_desc = in.readString();
        this.image_url = in.readString();
        this.prod_name = in.readString();
        this.long_descr = in.readString();
        this.short_descr = in.readString();

        // The map travels as a JSON string; TypeToken supplies the generic Map type Gson needs,
        // which Map.class alone would not carry.
        String supp_data = in.readString();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        this.supplemental_data = new Gson().fromJson(supp_data, type);
        // Each typed list relies on its element class's CREATOR to rebuild the entries.
        this.pis = in.createTypedArrayList(ProductInstance.CREATOR);
        this.ri_images = in.createTypedArrayList(RetailerInventoryImage.CREATOR);
    }

    /**
     * Copies field references, not contents, so the new Promo shares the same supplemental map and
     * both lists with the source; a change to one list shows in both.
     */
    public Promo(Promo promo) {
        this.grpid = promo.getGrpid();
        this.sku = promo.getSku();
        this.name = promo.getName();
        this.mpn = promo.getMpn();
        this.brand = promo.getBrand();
        this.retailerproductid = promo.getRetailerproductid();
        this.upc = promo.getUpc();
        this.bidboost = promo.getBidboost();
        this.score = promo.getScore();
        this.flags = promo.getFlags();
        this.manufacturer = promo.getManufacturer();
        // store_zipcode and short_desc are read directly from the other instance's fields, which
        // Java allows within the same class.
        this.store_zipcode = promo.store_zipcode;
        this.short_desc = promo.short_desc;
        this.image_url = promo.imageUrl();
        this.prod_name = promo.prodName();
        this.long_descr = promo.longDescr();
        this.short_descr = promo.getShort_descr();
        this.supplemental_data = promo.supplementalData();
        this.pis = promo.getPis();
        this.ri_images = promo.riImages();
    }

    public Promo(Long grpid, String sku, String name, String mpn, String brand, String retailerproductid, String upc, Integer bidboost, Integer score, Integer flags, String manufacturer, String store_zipcode, String short_desc, String image_url, String prod_name, String long_descr, String short_descr, Map<String, Object> supplemental_data, List<ProductInstance> pis, List<RetailerInventoryImage> ri_images) {
        this.grpid = grpid;
        this.sku = sku;
        this.name = name;
        this.mpn = mpn;
        this.brand = brand;
        this.retailerproductid = retailerproductid;
        this.upc = upc;
        this.bidboost = bidboost;
        this.score = score;
        this.flags = flags;
        this.manufacturer = manufacturer;
        this.store_zipcode = store_zipcode;
        this.short_desc = short_desc;
        this.image_url = image_url;
        this.prod_name = prod_name;
        this.long_descr = long_descr;
        this.short_descr = short_descr;
        this.supplemental_data = supplemental_data;
        this.pis = pis;
        this.ri_images = ri_images;
    }

    /**
     * Gson fills a temporary Promo from the JSON, and the copy constructor then takes over its
     * fields; JSON keys must match the field names, such as store_zipcode or ri_images.
     */
    public Promo(String promo) {
        this(new Gson().fromJson(promo, Promo.class));
    }

    /**
     * Treats a key as set when its value is Boolean true, the strings "true", "1", "t" or "yes"
     * (case-sensitive), or numeric 1; any other type, a missing key, or an empty or null map gives
     * false.
     */
    private boolean isSupplementalFlagSet(String enableFlag) {
        Map<String, Object> data = supplementalData();
        // A null or empty map short-circuits to false before any lookup.
        if (data != null && data.size() > 0) {
            Object flag = data.get(enableFlag);
            if (flag != null) {
                if (flag instanceof Boolean) {
                    return (Boolean) flag;
                } else if (flag instanceof String) {
                    String flagString = (String) flag;
                    // For example, "yes" and "1" pass, while "TRUE" and "no" do not.
                    return "true".equals(flagString) || "1".equals(flagString) || "t".equals(flagString) || "yes".equals(flagString);
                } else if (flag instanceof Number) {
                    // Gson parses JSON numbers into a map of Object as Double, so any numeric type
                    // is compared by value.
                    return ((Number) flag).doubleValue() == 1;
                }
            }
        }
        return false;
    }

    /**
     * Package-private accessors such as this back the public getters below, which delegate to
     * them.
     */
    String storeZipcode() {
        return store_zipcode;
    }

    String shortDesc() {
        return short_desc;
    }

    String imageUrl() {
        return image_url;
    }

    String prodName() {
        return prod_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    String longDescr() {
        return long_descr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Promo promo = (Promo) o;

        // Compares all twenty instance fields null-safely; the lists and the map use their own
        // equals, so element order in pis and ri_images matters.
        return !(grpid != null ? !grpid.equals(promo.grpid) : promo.grpid != null) &&
                !(sku != null ? !sku.equals(promo.sku) : promo.sku != null) &&
                !(name != null ? !name.equals(promo.name) : promo.name != null) &&
                !(mpn != null ? !mpn.equals(promo.mpn) : promo.mpn != null) &&
                !(brand != null ? !brand.equals(promo.brand) : promo.brand != null) && !(retailerproductid != null ? !retailerproductid.equals(promo.retailerproductid) : promo.retailerproductid != null) && !(upc != null ? !upc.equals(promo.upc) : promo.upc != null) && !(bidboost != null ? !bidboost.equals(promo.bidboost) : promo.bidboost != null) && !(score != null ? !score.equals(promo.score) : promo.score != null) && !(flags != null ? !flags.equals(promo.flags) : promo.flags != null) && !(manufacturer != null ? !manufacturer.equals(promo.manufacturer) : promo.manufacturer != null) &
                !(store_zipcode != null ? !store_zipcode.equals(promo.store_zipcode) : promo.store_zipcode != null) &&
                !(short_desc != null ? !short_desc.equals(promo.short_desc) : promo.short_desc != null) &&
                !(image_url != null ? !image_url.equals(promo.image_url) : promo.image_url != null) &&
                !(prod_name != null ? !prod_name.equals(promo.prod_name) : promo.prod_name != null) &&
                !(long_descr != null ? !long_descr.equals(promo.long_descr) : promo.long_descr != null) &&
                !(short_descr != null ? !short_descr.equals(promo.short_descr) : promo.short_descr != null) &&
                !(supplemental_data != null ? !supplemental_data.equals(promo.supplemental_data) : promo.supplemental_data != null) &&
                !(pis != null ? !pis.equals(promo.pis) : promo.pis != null) &&
                !(ri_images != null ? !ri_images.equals(promo.ri_images) : promo.ri_images != null);

    }

    Map<String, Object> supplementalData() {
        return supplemental_data;
    }

    List<RetailerInventoryImage> riImages() {
        return ri_images;
    }

    /**
     * <b>SDK Merchants – do not use!</b>
     */
    public Integer getBidboost() {
        return bidboost;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * <b>SDK Merchants – do not use!</b>
     */
    public Integer getFlags() {
        return flags;
    }

    public Long getGrpid() {
        return grpid;
    }

    public String getImageUrl() {
        return imageUrl();
    }

    public String getLongDescr() {
        return longDescr();
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMpn() {
        return mpn;
    }

    public String getName() {
        return name;
    }

    /**
     * <b>SDK Merchants – do not use!</b>
     */
    public List<ProductInstance> getPis() {
        return pis;
    }

    public String getProdName() {
        return prodName();
    }

    public String getRetailerproductid() {
        return retailerproductid;
    }

    public List<RetailerInventoryImage> getRiImages() {
        return riImages();
    }

    /**
     * <b>SDK Merchants – do not use!</b>
     */
    public Integer getScore() {
        return score;
    }

    public String getShortDesc() {
        return shortDesc();
    }

    public String getShort_descr() {
        return short_descr;
    }

    public String getSku() {
        return sku;
    }

    public String getStoreZipcode() {
        return storeZipcode();
    }

    public Map<String, Object> getSupplementalData() {
        return supplementalData();
    }

    /**
     * Looks up a value in the supplemental data.<br>
     * <br>
     * This method returns null if the key is null or empty, or if it can't find the key.
     *
     * @param key The name of the key to retrieve data from.
     * @return The value of the data with the given key name.
     */
    public String getSupplementalDataValue(String key) {
        // Converts whatever is stored with toString; a JSON number 5 parsed by Gson is a Double
        // and comes back as "5.0", and a Boolean true comes back as "true".
        String value = null;
        if (key != null && key.length() != 0) {
            Map<String, Object> data = supplementalData();
            if (data != null) {
                Object raw = data.get(key);
                value = raw != null ? raw.toString() : null;
            }
        }
        return value;
    }

    /**
     * <b>SDK Merchants – do not use!</b>
     */
    public String getUpc() {
        return upc;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme over the same fields that equals compares, so equal
        // promos hash alike; int overflow simply wraps.
        int result = (grpid != null ? grpid.hashCode() : 0);
        result = 31 * result + (sku != null ? sku.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (mpn != null ? mpn.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (retailerproductid != null ? retailerproductid.hashCode() : 0);
        result = 31 * result + (upc != null ? upc.hashCode() : 0);
        result = 31 * result + (bidboost != null ? bidboost.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (store_zipcode != null ? store_zipcode.hashCode() : 0);
        result = 31 * result + (short_desc != null ? short_desc.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (prod_name != null ? prod_name.hashCode() : 0);
        result = 31 * result + (long_descr != null ? long_descr.hashCode() : 0);
        result = 31 * result + (short_descr != null ? short_descr.hashCode() : 0);
        result = 31 * result + (supplemental_data != null ? supplemental_data.hashCode() : 0);
        result = 31 * result + (pis != null ? pis.hashCode() : 0);
        result = 31 * result + (ri_images != null ? ri_images.hashCode() : 0);
        return result;
    }

    /**
     * Tests whether this promo is an offer, coupon, or unique coupon.
     *
     * @return True if this promo is an offer, coupon, or unique coupon.<br>
     * False if this promo is a regular product.
     */
    public boolean isCouponOrOffer() {
        // Always the negation of isProduct, since both combine the same three flag checks.
        return isOffer() || isStandardCoupon() || isUniqueCoupon();
    }

    /**
     * @return <code>true</code> if the guid representing this product is for an offer. <code>false</code> otherwise
     */
    public boolean isOffer() {
        // The flags are independent, so a promo can report as an offer and as a coupon at the same
        // time.
        return isSupplementalFlagSet("enableOffer");
    }

    /**
     * @return <code>true</code> if the guid representing this product is for a product sold online by a virtual store.
     * <code>false</code> otherwise
     */
    public boolean isOnlineProduct() {
        // Needs both conditions, so a coupon or offer from an online store returns false here.
        return isProduct() && isOnlineStore();
    }

    /**
     * @return <code>true</code> if the store this promo represents is a virtual store, <code>false</code> otherwise
     */
    public boolean isOnlineStore() {
        // Trims before comparing, so " online " matches; the comparison is case-sensitive, so
        // "Online" does not, and a null zipcode gives false.
        return (storeZipcode() != null && storeZipcode().trim().equals("online"));
    }

    /**
     * @return <code>true</code> if the guid representing this product is for a product technically. <code>false</code>
     * otherwise
     */
    public boolean isProduct() {
        // A promo with no supplemental data, or with all three flags unset, counts as a product.
        return !isOffer() && !isStandardCoupon() && !isUniqueCoupon();
    }

    /**
     * @return <code>true</code> if the guid is a standard coupon, <code>false</code> otherwise
     */
    public boolean isStandardCoupon() {
        return isSupplementalFlagSet("enableCoupon");
    }

    /**
     * @return <code>true</code> if the guid is a unique coupon, <code>false</code> otherwise
     */
    public boolean isUniqueCoupon() {
        return isSupplementalFlagSet("enableUniqueCoupon");
    }

    public String toJson() {
        // Serialises the fields by reflection, omitting nulls by default; the Promo(String)
        // constructor can parse the output back.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Printing or logging a Promo therefore yields its JSON, including all supplemental data.
        return this.toJson();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong and writeInt need unboxed values, so grpid, bidboost, score and flags are
        // replaced with 0 when null.
        dest.writeLong(this.grpid != null ? this.grpid : 0L);
        dest.writeString(this.sku);
        dest.writeString(this.name);
        dest.writeString(this.mpn);
        dest.writeString(this.brand);
        dest.writeString(this.retailerproductid);
        dest.writeString(this.upc);
        dest.writeInt(this.bidboost != null ? this.bidboost : 0);
        dest.writeInt(this.score != null ? this.score : 0);
        dest.writeInt(this.flags != null ? this.flags : 0);
        dest.writeString(this.manufacturer);
        dest.writeString(this.store_zipcode);
        dest.writeString(this.short_desc);
        dest.writeString(this.image_url);
        dest.writeString(this.prod_name);
        dest.writeString(this.long_descr);
        dest.writeString(this.short_descr);
        // Numbers in the map return from this round trip as Doubles, so an Integer 1 written here
        // is read back as 1.0.
        dest.writeString(new Gson().toJson(this.supplemental_data));
        // Written after the map so that the Parcel constructor, which reads the lists last, stays
        // in step.
        dest.writeTypedList(pis);
        dest.writeTypedList(ri_images);
    }

    /**
     * Found through readParcelable in PromoResponse and through any Parcel holding a Promo; its
     * helper methods only wrap the constructor and the array allocation.
     */
    public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator<Promo>() {
        @Override
        public Promo createFromParcel(Parcel source) {
            return readPromo(source);
        }

        @Override
        public Promo[] newArray(int size) {
            return newPromoArray(size);
        }

        public Promo readPromo(Parcel source) {
            return new Promo(source);
        }

        public Promo[] newPromoArray(int size) {
            return new Promo[size];
        }
    };
}
