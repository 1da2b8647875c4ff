/*
 * Response model for a shopping list, together with the Gson adapter that the add, fetch and
 * remove requests register for it and the Parcelable item type it holds. On the JSON side only the
 * "items" array is written and read: readList builds a ShoppingList from items alone, so name and
 * description stay null after parsing. Item crosses Android parcels by writing its seven string
 * fields in a fixed order and its two maps as Gson JSON strings. Its Parcel constructor reads them
 * back in that same order.
 */
package com.welsavel.sdk.list.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shopping List
 */
public class ShoppingList extends SdkAbsGsonResponse {
    public static final String TAG = ShoppingList.class.getSimpleName();
    private String description;
    /**
     * Starts as an empty list, but the List constructor stores whatever it is given, including
     * null.
     */
    private List<Item> items = new ArrayList<>();
    private String name;

    public ShoppingList() {
    }

    public ShoppingList(List<Item> items) {
        this.items = items;
    }

    public static ShoppingListTypeAdapter getTypeAdapter() {
        return new ShoppingListTypeAdapter();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this ShoppingList.
     */
    public List<Item> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    static class ShoppingListTypeAdapter extends AbsGsonTypeAdapter {

        public JsonElement writeList(ShoppingList shoppingList, Type type,
                JsonSerializationContext jsonSerializationContext) {
            JsonObject data = new JsonObject();
            // Serializes with the same type token that readList parses with, so the "items" array
            // keeps the shape readList expects.
            Type listType = new TypeToken<ArrayList<Item>>() {
            }.getType();
            data.add("items", jsonSerializationContext.serialize(shoppingList.getItems(), listType));
            return data;
        }

        public ShoppingList readList(JsonElement jsonElement, Type jsonElementType,
                JsonDeserializationContext context) {
            // getAsJsonObject throws IllegalStateException for a non-object element, and the
            // JsonParseException handler below does not catch that.
            JsonObject jo = jsonElement.getAsJsonObject();
            // Stays null if parsing fails, so the returned ShoppingList then has null items
            // instead of an empty list.
            List<Item> items = null;
            try {
                // Without the TypeToken, erasure would leave Gson no element type, and it would
                // build maps instead of Item objects.
                Type listType = new TypeToken<ArrayList<Item>>() {
                }.getType();
                items = context
                        .deserialize(GsonParserUtils.getAsJsonArray(jo, "items"), listType);
            } catch (JsonParseException e) {
                // The parse failure is logged and not rethrown, so callers still receive a
                // ShoppingList.
                WelsavelSdk.getLogger()
                        .e(ShoppingList.TAG, "Caught while trying to parse " + "\"items\": " + e
                                .getMessage(), e);
            }
            return new ShoppingList(items);
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
            return readList(jsonElement, type, context);
        }

        @Override
        public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
            // The cast limits this adapter to ShoppingList sources, which matches how the requests
            // register it for ShoppingList.class.
            return writeList((ShoppingList) src, type, context);
        }
    }

    /**
     * A product entry of a shopping list, filled either by Gson from the "items" array or from a
     * Parcel.
     */
    public static class Item implements Parcelable {
        /**
         * Android uses this CREATOR to rebuild Item objects; createFromParcel and newArray
         * delegate to fromParcel and newItemArray.
         */
        public static final Parcelable.Creator<Item> CREATOR
                = new Parcelable.Creator<Item>() {
            public Item fromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newItemArray(int size) {
                return new Item[size];
            }

            @Override
            public Item createFromParcel(Parcel parcel) {
                return fromParcel(parcel);
            }


            @Override
            public Item[] newArray(int size) {
                return newItemArray(size);
            }
        };
        /**
         * One shared Gson instance turns the two maps to and from JSON strings for parceling.
         */
        private static final Gson gson = new Gson();
        private String brand;
        private String imageUrl;
        private String name;
        private String id;
        private String productId;
        private String retailerProductId;
        private String sku;
        private Map<String, Object> supplementalData;
        private Map<String, Object> parent;

        /**
         * Reads in the exact order writeToParcel writes: seven strings, then the supplementalData
         * JSON, then the parent JSON. Any change to one side must be mirrored in the other, or the
         * fields shift.
         */
        public Item(Parcel in) {
            name = in.readString();
            brand = in.readString();
            id = in.readString();
            productId = in.readString();
            retailerProductId = in.readString();
            sku = in.readString();
            imageUrl = in.readString();

            // The maps come back through Gson as Map<String, Object>, so numeric values return as
            // Double: an entry 3 written as "3" is read back as 3.0.
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            String json = in.readString();
            // A null map is written as the JSON text null, which Gson reads back as null, so a
            // missing map survives the round trip.
            supplementalData = gson.<Map<String, Object>>fromJson(json, type);

            json = in.readString();
            parent = gson.<Map<String, Object>>fromJson(json, type);
        }

        public Item(
                String name,
                String brand,
                String trackId,
                String productId,
                String rpi,
                String sku,
                String imageUrl,
                Map<String, Object> supData) {
            // Leaves parent null; setParent can fill it in later.
            this(name, brand, trackId, productId, rpi, sku, imageUrl, supData, null);
        }

        public Item(
                String name,
                String brand,
                String trackId,
                String productId,
                String rpi,
                String sku,
                String imageUrl,
                Map<String, Object> supData,
                Map<String, Object> parent) {
            this.name = name;
            this.brand = brand;
            // The trackId argument is stored as id.
            this.id = trackId;
            this.productId = productId;
            this.retailerProductId = rpi;
            this.sku = sku;
            this.imageUrl = imageUrl;
            this.supplementalData = supData;
            this.parent = parent;
        }

        @Override
        public int describeContents() {
            // Zero declares that the parceled content holds no special objects such as file
            // descriptors.
            return 0;
        }

        public String getBrand() {
            return brand;
        }

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getParent() {
            return parent;
        }

        public String getProductId() {
            return productId;
        }

        public String getRetailerProductId() {
            return retailerProductId;
        }

        public String getSku() {
            return sku;
        }

        public Map<String, Object> getSupplementalData() {
            return supplementalData;
        }

        public void setParent(Map<String, Object> parent) {
            this.parent = parent;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The order here defines the parcel layout that Item(Parcel) reads.
            parcel.writeString(name);
            parcel.writeString(brand);
            parcel.writeString(id);
            parcel.writeString(productId);
            parcel.writeString(retailerProductId);
            parcel.writeString(sku);
            parcel.writeString(imageUrl);
            parcel.writeString(gson.toJson(supplementalData));
            parcel.writeString(gson.toJson(parent));
        }
    }

}
