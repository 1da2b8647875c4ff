/*
 * Wraps the promo list returned by a promo search, read from and written to JSON under the
 * "products" key. A custom Gson adapter handles both directions. On a parse failure it logs the
 * error and yields a response with an empty list instead of throwing. Only the promo list takes
 * part in equality, hashing and parcelling. The nested StoreInfo type describes one store. It
 * parcels a fixed subset of its fields, carries its supplemental map as a JSON string, and sorts
 * by distance.
 */
package com.welsavel.sdk.promos.promo.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.promos.promo.Promo;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The response from searching for promos.
 */
public class PromoSearchResponse implements Parcelable
{
   /**
    * This one key names the promo array for the field annotation, the adapter's deserialize and
    * its serialize, so JSON reads and writes stay symmetric.
    */
   public static final      String                              PROMOS_KEY = "products";
   public static final Parcelable.Creator<PromoSearchResponse> CREATOR = new Parcelable.Creator<PromoSearchResponse>() {
      @Override
      public PromoSearchResponse createFromParcel(Parcel in) {
         return new PromoSearchResponse(in);
      }

      @Override
      public PromoSearchResponse[] newArray(int size) {
         return new PromoSearchResponse[size];
      }
   };
   private static final     String                              logTag     = PromoSearchResponse.class.getSimpleName();
   private              List<StoreInfo> stores     = new ArrayList<StoreInfo>();
   @SerializedName(PROMOS_KEY)
   private              List<Promo>                      promos     = new ArrayList<Promo>();
   /**
    * Restores only the promo list, mirroring writeToParcel; the parcel must have been written by
    * this class's writeToParcel.
    */
   protected PromoSearchResponse(Parcel in) {
      promos = in.createTypedArrayList(Promo.CREATOR);
   }
   public PromoSearchResponse()
   {
   }

   /**
    * Each call returns a new adapter instance; the adapter holds no state, so instances are
    * interchangeable.
    */
   public static PromoSearchResponse.PromoSearchResponseTypeAdapter getTypeAdapter()
   {
      return new PromoSearchResponse.PromoSearchResponseTypeAdapter();
   }

   /**
    * Null or empty input leaves the existing list untouched. For example, when deserialization
    * fails and passes null, the response keeps its initial empty list rather than holding null.
    */
   void addPromos(List<Promo> promos)
   {
      if(promos != null && promos.size() > 0)
      {
         this.promos.addAll(promos);
      }
   }

   @Override
   public boolean equals(Object o)
   {
      if(this == o)
      {
         return true;
      }
      if(o == null || getClass() != o.getClass())
      {
         return false;
      }

      PromoSearchResponse that = (PromoSearchResponse) o;

      // Equality rests on the promo list alone, so two responses with the same promos are equal
      // whatever their stores hold.
      if(promos != null ? !promos.equals(that.promos) : that.promos != null)
      {
         return false;
      }

      return true;
   }

   public List<Promo> getPromos()
   {
      return promos;
   }

   @Override
   public int hashCode()
   {
      // Hashes the promo list only, consistent with equals.
      return promos != null ? promos.hashCode() : 0;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // Writes the promos as a typed list, which the parcel constructor reads back with
      // Promo.CREATOR.
      dest.writeTypedList(this.promos);
   }

   /**
    * Describes one store: identity, address, contact details, coordinates, distance and a
    * free-form supplemental map. It can be built from JSON, copied, parcelled and ordered by
    * distance.
    */
   @SuppressWarnings("UnusedDeclaration")
   public static class StoreInfo implements Parcelable, Serializable, Comparable<StoreInfo>
   {

      public static final  Parcelable.Creator<StoreInfo> CREATOR = new Parcelable.Creator<StoreInfo>() {
         @Override
         public StoreInfo createFromParcel(Parcel in) {
            return new StoreInfo(in);
         }

         @Override
         public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
         }
      };
      /**
       * One Gson instance, shared by every StoreInfo, handles the JSON constructor and the
       * supplemental map's parcel round trip.
       */
      private static final Gson                          gson       = new GsonBuilder().create();
      private int      storeId;
      private int      storeRetailerid;
      private String   storeName;
      private String   storeSubname;
      private String   storeStreetAddr;
      private String   storeStreetAddr2;
      private String   storeCity;
      private String   storeState;
      private String   storeZipcode;
      private String   storeCountry;
      private String   storeUrl;
      private Double   storeLatitude;
      private Double   storeLongitude;
      private String   storePhone;
      private String   storeFax;
      private String   storeHours;
      private String   storeMessage;
      private String   storeMap;
      private String   storeExtid;
      private Object   storeExtType;
      /**
       * Primitive distance used by compareTo for ordering; it reads as 0.0 when unset.
       */
      private double   dist;
      private Map<String, Object> storeSupplemental;
      private String returnPolicy;

      public StoreInfo()
      {
      }
      /**
       * Reads fields in exactly the order writeToParcel writes them. Fields outside that sequence
       * keep their defaults after unparcelling: retailer id, second street line, country, fax,
       * external id and type, and return policy.
       */
      protected StoreInfo(Parcel in) {
         storeId = in.readInt();
         storeName = in.readString();
         storeSubname = in.readString();
         storeStreetAddr = in.readString();
         storeCity = in.readString();
         storeState = in.readString();
         storeZipcode = in.readString();
         storeUrl = in.readString();
         // readValue pairs with writeValue so the boxed coordinates survive as null when they were
         // null.
         storeLatitude = (Double) in.readValue(Double.class.getClassLoader());
         storeLongitude = (Double) in.readValue(Double.class.getClassLoader());
         storePhone = in.readString();
         storeHours = in.readString();
         storeMessage = in.readString();
         storeMap = in.readString();
         dist = in.readDouble();
         // The supplemental map arrives as a JSON string. The TypeToken supplies the generic
         // Map<String,Object> type. Gson parses JSON numbers in such a map as Double, so an
         // integer 5 comes back as 5.0.
         String json = in.readString();
         Type type =new TypeToken<Map<String,Object>>(){}.getType();
         storeSupplemental = gson.fromJson(json,type);
      }


      /**
       * Field-by-field copy of every field. The supplemental map and storeExtType are shared with
       * the source, not duplicated.
       */
      public StoreInfo(StoreInfo copy)
      {
         storeId = copy.storeId;
         storeRetailerid = copy.storeRetailerid;
         storeName = copy.storeName;
         storeSubname = copy.storeSubname;
         storeStreetAddr = copy.storeStreetAddr;
         storeStreetAddr2 = copy.storeStreetAddr2;
         storeCity = copy.storeCity;
         storeState = copy.storeState;
         storeZipcode = copy.storeZipcode;
         storeCountry = copy.storeCountry;
         storeUrl = copy.storeUrl;
         storeLatitude = copy.storeLatitude;
         storeLongitude = copy.storeLongitude;
         storePhone = copy.storePhone;
         storeFax = copy.storeFax;
         storeHours = copy.storeHours;
         storeMessage = copy.storeMessage;
         storeMap = copy.storeMap;
         storeExtType = copy.storeExtType;
         storeExtid = copy.storeExtid;
         dist = copy.dist;
         storeSupplemental = copy.storeSupplemental;
         returnPolicy = copy.returnPolicy;
      }

      public StoreInfo(String json)
      {
         this(gson.fromJson(json, StoreInfo.class));
      }

      @Override
      public int compareTo(@NonNull StoreInfo that)
      {
         // Orders stores by ascending distance from the sign of the difference. For example, 1.5
         // versus 3.0 gives -1.5 and returns -1. If either distance is NaN, both tests fail and
         // the result is 0.
         double diff = this.getDist() - that.getDist();
         if(diff < 0)
         {
            return -1;
         }
         else if(diff > 0)
         {
            return 1;
         }
         else
         {
            return 0;
         }
      }

      @Override
      public int describeContents()
      {
         return 0;
      }

      public double getDist()
      {
         return dist;
      }

      public String getReturnPolicy()
      {
         return returnPolicy;
      }

      public String getStoreCity()
      {
         return storeCity;
      }

      public String getStoreCountry()
      {
         return storeCountry;
      }

      public Object getStoreExtType()
      {
         return storeExtType;
      }

      public String getStoreExtid()
      {
         return storeExtid;
      }

      public String getStoreFax()
      {
         return storeFax;
      }

      public String getStoreHours()
      {
         return storeHours;
      }

      public int getStoreId()
      {
         return storeId;
      }

      public Double getStoreLatitude()
      {
         return storeLatitude;
      }

      public Double getStoreLongitude()
      {
         return storeLongitude;
      }

      public String getStoreMap()
      {
         return storeMap;
      }

      @SuppressWarnings("unused")
      public String getStoreMapImageUrl()
      {
         // Delegates with the SDK's default instance; the overload below needs a non-null sdk.
         return getStoreMapImageUrl(WelsavelSdk.getDefaultInstance());
      }

      @SuppressWarnings("unused")
      public String getStoreMapImageUrl(WelsavelSdk sdk)
      {
         // Prefixes the configured image URL base to the stored map path. Java string
         // concatenation appends the text null when storeMap is null.
         return sdk.getConfigManager().getImageUrlPrefix() + storeMap;
      }

      public String getStoreMessage()
      {
         return storeMessage;
      }

      public String getStoreName()
      {
         return storeName;
      }

      public String getStorePhone()
      {
         return storePhone;
      }

      public int getStoreRetailerid()
      {
         return storeRetailerid;
      }

      public String getStoreState()
      {
         return storeState;
      }

      public String getStoreStreetAddr()
      {
         return storeStreetAddr;
      }

      public String getStoreStreetAddr2()
      {
         return storeStreetAddr2;
      }

      public String getStoreSubname()
      {
         return storeSubname;
      }

      public Map<String, Object> getStoreSupplemental()
      {
         return storeSupplemental;
      }

      public String getStoreUrl()
      {
         return storeUrl;
      }

      public String getStoreZipcode()
      {
         return storeZipcode;
      }

      public void setReturnPolicy(String returnPolicy)
      {
         this.returnPolicy = returnPolicy;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreCountry(String storeCountry)
      {
         this.storeCountry = storeCountry;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreExtType(Object storeExtType)
      {
         this.storeExtType = storeExtType;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreExtid(String storeExtid)
      {
         this.storeExtid = storeExtid;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreFax(String storeFax)
      {
         this.storeFax = storeFax;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreRetailerid(int storeRetailerid)
      {
         this.storeRetailerid = storeRetailerid;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreStreetAddr2(String storeStreetAddr2)
      {
         this.storeStreetAddr2 = storeStreetAddr2;
      }

      @SuppressWarnings("UnusedDeclaration")
      public void setStoreUrl(String storeUrl)
      {
         this.storeUrl = storeUrl;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags)
      {
         // This write order is the contract read by the parcel constructor; any added or reordered
         // field must change both methods together.
         dest.writeInt(this.storeId);
         dest.writeString(this.storeName);
         dest.writeString(this.storeSubname);
         dest.writeString(this.storeStreetAddr);
         dest.writeString(this.storeCity);
         dest.writeString(this.storeState);
         dest.writeString(this.storeZipcode);
         dest.writeString(this.storeUrl);
         dest.writeValue(this.storeLatitude);
         dest.writeValue(this.storeLongitude);
         dest.writeString(this.storePhone);
         dest.writeString(this.storeHours);
         dest.writeString(this.storeMessage);
         dest.writeString(this.storeMap);
         dest.writeDouble(this.dist);
         // Gson turns a null map into the text null, which fromJson reads back as a null map on
         // the other side.
         String map = gson.toJson(this.storeSupplemental);
         dest.writeString(map);
      }
   }

   /**
    * Deserializes only the products array into a Promo list. Any exception from the lookup or
    * conversion is caught and logged, and an empty response is returned. Serialization writes the
    * same list back under the same key.
    */
   static class PromoSearchResponseTypeAdapter extends AbsGsonTypeAdapter<PromoSearchResponse>
   {
      @SuppressWarnings("unchecked")
      @Override
      public PromoSearchResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      {
         // getAsJsonObject throws if the element is not a JSON object; this call sits outside the
         // try block.
         JsonObject JObj = json.getAsJsonObject();
         List<Promo> promos;
         try
         {
            JsonArray promoArray = GsonParserUtils.getAsJsonArray(JObj, PROMOS_KEY);
            promos = context.deserialize(promoArray, new TypeToken<List<Promo>>(){}.getType());
         } catch (Exception ex) {
            promos = null;
            WelsavelSdk.getLogger().e(logTag, "Caught while trying to un-marshal Promos: " + ex.getMessage(), ex);
         }
         PromoSearchResponse data = new PromoSearchResponse();
         // A null list from the catch branch is ignored by addPromos, so the result always holds a
         // non-null, possibly empty, list.
         data.addPromos(promos);
         return data;
      }

      @Override
      public JsonElement serialize(PromoSearchResponse src, Type typeOfSrc, JsonSerializationContext context)
      {
         JsonObject data = new JsonObject();

         // The TypeToken gives the full List<Promo> type, so the context serializes each element
         // as a Promo.
         data.add(PROMOS_KEY, GsonParserUtils.serialize(context, src.getPromos(), new TypeToken<List<Promo>>(){}.getType()) );

         return data;
      }
   }

}
