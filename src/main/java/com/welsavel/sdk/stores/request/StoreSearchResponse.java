package com.welsavel.sdk.stores.request;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the response from querying the GPS Stores API.  Houses 0..N {@link Store}
 *
 */
public class StoreSearchResponse extends SdkAbsGsonResponse implements Parcelable {

	private static final String TAG = "StoreSearchResponse";

	/*
	 * TypeTokens
	 */

	// Type token for the store list, used with GsonParserUtils.
	private static final TypeToken<ArrayList<Store>> STORE_LIST_TYPE_TOKEN = new TypeToken<ArrayList<Store>>() {};

	/**
	 * Standard parcelable creator.
	 *
	 */
	public static final Creator<StoreSearchResponse> CREATOR = new Creator<StoreSearchResponse>() {
        @Override
        public StoreSearchResponse createFromParcel(Parcel in) {
            return new StoreSearchResponse(in);
        }

        @Override
        public StoreSearchResponse[] newArray(int size) {
            return new StoreSearchResponse[size];
        }
    };

    /*
     * PROPERTIES
     */
	// List of Stores that were found from the search
    private List<Store> stores = new ArrayList<Store>();

    /**
     * Create Response Instance
     */
    public StoreSearchResponse() {
        super();
    }

    /**
     * Parcel Constructor
     *
     * @param in
     */
    protected StoreSearchResponse(Parcel in) {
        super();
        // Reads the list in the same typed form that writeToParcel writes it; the parent
        // constructor is given nothing from the parcel.
        stores = in.createTypedArrayList(Store.CREATOR);
    }

    /**
     * Retrieve the Type Adapter for this class in case the caller does not use
     *	GpGsonFactory to perform the de/serialization.
     *
     * @param gpEnv the welsavel environment
     * @return the Type Adapter
     */
    public static StoreSearchResponseTypeAdapter getTypeAdapter(GpEnvironment gpEnv) {
    	return new StoreSearchResponseTypeAdapter(gpEnv);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StoreSearchResponse that = (StoreSearchResponse) o;

		// Two responses are equal when both store lists are equal or both are null.
		return !(stores != null ? !stores.equals(that.stores) : that.stores != null);

	}

	/**
	 * Retrieve the list of Store's that are contained in this response.  The list will
	 * be empty or contain elements.
	 * @return a list of stores.
	 */
	public List<Store> getStores() {
		return stores;
	}

	@Override
	public int hashCode() {
		return stores != null ? stores.hashCode() : 0;
	}

	/*
	 * Serialization Methods
	 */

	/**
	 * Callback method for when the inflation process is complete.
	 *
	 */
	@Override
	public void onInflationComplete() {
    	// Enforce the call up to the parent
		super.onInflationComplete();

    	// Sort the stores so that they are in order of distance
		Collections.sort(stores);

    }

	/**
	 * Stores retrieved by the endpoint may have distances calculated from another point-of-view.  For
	 * the souce location (incoming), calculate each store's distance based on the incoming location.
	 *
	 * @param sourceLocation the location to calculate distance by.
	 */
	public void recalculateStoreDistanceFromLocation(Location sourceLocation) {

		// Test our dataset and that the incoming location is good
		if( sourceLocation == null ) {
			// With no location or no stores nothing is recalculated or re-sorted, so existing
			// distances and order stay as they were.
			WelsavelSdk.getLogger().d(TAG, "Could not calculate distance for response's store locations due to invalid incoming location.");
		} else if( stores.isEmpty() ) {
			WelsavelSdk.getLogger().d(TAG, "Could not calculate distance for response's store locations due to lack of stores.");
		} else {
			for( Store store : stores ) {
				// Every store is recalculated before the sort below, so the order reflects only
				// the new distances.
				store.calculateDistanceFromLocation(sourceLocation);
			}

			// Now that we have all of our recalculated distances, sort again.
			Collections.sort(stores);
		}

	}

	/**
	 * Setter for the stores.
	 *
	 * @param inListOfStores the stores to set
	 */

	protected void setStores(List<Store> inListOfStores) {
		// Stores are appended to the existing list rather than replacing it; null or empty input
		// leaves the list unchanged.
		if (inListOfStores != null && inListOfStores.size() > 0) {
			this.stores.addAll(inListOfStores);
		}
	}

	/*
	 * PARCELABLE METHODS
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the store list is written, so this must stay in step with the Parcel constructor's
		// createTypedArrayList.
		dest.writeTypedList(stores);
	}

	/*
	 * STORE SEARCH RESPONSE TYPE ADAPTER
	 */

	/**
	 * The Abstract class for this response data.
	 *
	 * @param <R>
	 */
	public static abstract class AbsStoreSearchResponseTypeAdapter<R extends StoreSearchResponse> extends AbsGsonTypeAdapter<R> {

		// Expect an instance of the WelsaVel Environment
		private final GpEnvironment gpEnv;

		/**
		 * Create Instance of AbsStoreSearch Response
		 *
		 */
		public AbsStoreSearchResponseTypeAdapter(GpEnvironment gpEnv) {
			this.gpEnv = gpEnv;
		}

		/**
		 * Factory method for creating a base response instance.
		 *
		 * @return a base response instance.
		 */
		public abstract R createBaseResponse();

		@Override
		public R deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) {
			// Create a base response instance from the factory method
			R response = createBaseResponse();

			// Cast up to make for easier parsing
			JsonObject jsonObject = jsonElement.getAsJsonObject();

			// There is a products object provided by the api that we need to iterate through to discover the store-specific
			// calculated distance values.  Nothing within the stores payload actually has the data, so we are going to
			// have to pursue it within this method.
			Map<Integer, Double> distanceMap = new HashMap<Integer, Double>();

			// Start by grabbing the products array (if it exists)
			JsonArray productsJsonArray = GsonParserUtils.getAsJsonArray(jsonObject, "products");

			// A missing or empty "products" array leaves the map empty, so every store keeps the
			// distance it was deserialized with.
			if( productsJsonArray != null && productsJsonArray.size() > 0 ) {
				for( JsonElement productsArrayElement : productsJsonArray ) {
					JsonArray pisJsonArray = GsonParserUtils.getAsJsonArray(productsArrayElement.getAsJsonObject(), "pis", new JsonArray());

					// Store-specific metadata should be in the first object of the pi array
					if( pisJsonArray != null && pisJsonArray.size() > 0 ) {
						JsonObject firstPiJsonObject = pisJsonArray.get(0).getAsJsonObject();
						// Only the first pi of each product is read, so a later product naming the
						// same store_id overwrites the earlier distance in the map.
						Integer storeId = GsonParserUtils.getAsInt(firstPiJsonObject, "store_id");
						// The raw "dist" value is divided by 100 to get the stored distance, so a
						// "dist" of 1234 becomes 12.34.
						double storeDistance = GsonParserUtils.getAsInt(firstPiJsonObject, "dist") / 100.0;
						distanceMap.put(storeId, storeDistance);
					}
				}
			}

			// Let's run through the stores, examine each's ID, and see if we have a matching distance in our distanceMap
			List<Store> stores = unMarshalStoresList(deserializationContext, GsonParserUtils.getAsJsonArray(jsonObject, "stores"));
			// A null or empty list skips this loop, and setStores then adds nothing, so the
			// response keeps its empty list.
			if( stores != null && stores.size() > 0 ) {
				for( Store store : stores ) {
					// Does this store have a valid distance?
					Double distance = distanceMap.get(store.getId());
					// Distances of zero or below are ignored, so a store only takes a
					// product-derived distance that is strictly positive.
					if( distance != null && distance > 0 ) {
						store.setDistance(distance);
					}
					// Every unmarshalled store gets the adapter's environment, whether or not a
					// distance was matched for it.
					store.setEnvironment(gpEnv);
				}
			}

			// Ensure the stores are added to the response
			response.setStores(stores);

			return response;
		}

		/**
		 * Marshal the stores information.
		 *
		 * @param context the serialization context
		 * @param stores the store list.
		 * @return the json element reference to the store data.
		 */
		public abstract JsonElement marshalStoresList(JsonSerializationContext context, List<Store> stores);

		/**
		 * Unmarshal the stores information.
		 *
		 * @param context the deserialization context
		 * @param jsonArray the stores json array.
		 * @return the list of stores.
		 */
		public abstract List<Store> unMarshalStoresList(JsonDeserializationContext context, JsonArray jsonArray);

		@Override
		public JsonElement serialize(R r, Type type, JsonSerializationContext serializationContext) {
			JsonObject jsonObject = new JsonObject();

			// Use the template methods to assist with serialization.  This will allow the children to override as necessary
			jsonObject.add("stores", marshalStoresList(serializationContext, r.getStores()));

			return jsonObject;
		}
	}

	/**
	 * Default Implementation of the Type Adapter
	 */
	public static class StoreSearchResponseTypeAdapter extends AbsStoreSearchResponseTypeAdapter<StoreSearchResponse> {

		/**
		 * Default constructor.
		 */
		public StoreSearchResponseTypeAdapter(GpEnvironment gpEnv) {
			super(gpEnv);
		}

		@Override
		public StoreSearchResponse createBaseResponse() {
			return new StoreSearchResponse();
		}

		@Override
		public JsonElement marshalStoresList(JsonSerializationContext context, List<Store> stores) {
			// Both directions use the same ArrayList<Store> type token, so serialized and parsed
			// lists keep one shape.
			return GsonParserUtils.serialize(context, stores, STORE_LIST_TYPE_TOKEN);
		}

		@Override
		public List<Store> unMarshalStoresList(JsonDeserializationContext context, JsonArray jsonArray) {
			return GsonParserUtils.deserialize(context, jsonArray, STORE_LIST_TYPE_TOKEN);
		}
	}


}
