package com.welsavel.sdk.network.locationutils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the Google Geocoding response read by {@link LocationRequest}. Gson fills it by
 * reflection from JSON such as:
 * <pre>
 * {"status": "OK",
 *  "results": [{"formatted_address": "Sampletown, CA 90001, USA",
 *               "address_components": [{"long_name": "Sampletown", "short_name": "Sampletown", "types": ["locality", "political"]}],
 *               "geometry": {"location": {"lat": 34.0, "lng": -118.2}}}]}
 * </pre>
 * City and state are the address components typed "locality" and "administrative_area_level_1".
 */
public class LocationResult {
	/**
	 * "OK" when at least one result was found; otherwise a code such as "ZERO_RESULTS" or
	 * "REQUEST_DENIED".
	 */
	private String status;

	private List<Result> results = new ArrayList<Result>();

	public String getStatus() {
		return this.status;
	}

	/**
	 * Best match first; empty when nothing was found.
	 */
	public List<Result> getResults() {
		return this.results;
	}

	/**
	 * One place matching the queried postal code or address.
	 */
	public static class Result {
		@SerializedName("formatted_address")
		private String formattedAddress;

		@SerializedName("address_components")
		private List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();

		private Geometry geometry;

		public String getFormattedAddress() {
			return this.formattedAddress;
		}

		public List<AddressComponent> getAddressComponents() {
			return this.addressComponents;
		}

		public Geometry getGeometry() {
			return this.geometry;
		}
	}

	/**
	 * One part of an address, such as the city or the state, named by its types.
	 */
	public static class AddressComponent {
		@SerializedName("long_name")
		private String longName;

		@SerializedName("short_name")
		private String shortName;

		private List<String> types = new ArrayList<String>();

		public String getLongName() {
			return this.longName;
		}

		public String getShortName() {
			return this.shortName;
		}

		public List<String> getTypes() {
			return this.types;
		}
	}

	public static class Geometry {
		private Location location;

		public Location getLocation() {
			return this.location;
		}
	}

	/**
	 * Latitude and longitude in degrees.
	 */
	public static class Location {
		private double lat;

		private double lng;

		public double getLat() {
			return this.lat;
		}

		public double getLng() {
			return this.lng;
		}
	}
}
