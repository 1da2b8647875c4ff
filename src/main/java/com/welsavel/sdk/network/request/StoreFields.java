/*
 * Maps each store attribute to a lowercase key. toString returns that key, and equalsName compares
 * against it, rather than the constant's own name.
 */
package com.welsavel.sdk.network.request;

public enum StoreFields {
	STORE_PHONE("store_phone"),
	STORE_HOURS("store_hours"),
	STORE_MAP("store_map"),
	STORE_CITY("store_city"),
	STORE_STATE("store_state"),
	STORE_STREET_ADDR("store_street_addr"),
	STORE_LATITUDE("store_latitude"),
	STORE_LONGITUDE("store_longitude"),
	STORE_ZIPCODE("store_zipcode"),
	STORE_MESSAGE("store_message"),
	STORE_NAME("store_name"),
	STORE_SUBNAME("store_subname"),
	STORE_RETAILER_ID("store_retailerid"),
	STORE_URL("store_url"),
	STORE_SUPPLEMENTAL("store_supplemental");

	/**
	 * Holds all fifteen constants in declaration order, the same set and order as values().
	 */
	public static final StoreFields[] SUPPORTED_FIELDS = { StoreFields.STORE_PHONE, STORE_HOURS,
			STORE_MAP, STORE_CITY, STORE_STATE, STORE_STREET_ADDR, STORE_LATITUDE, STORE_LONGITUDE,
			STORE_ZIPCODE, STORE_MESSAGE, STORE_NAME, STORE_SUBNAME, STORE_RETAILER_ID, STORE_URL,
			STORE_SUPPLEMENTAL };

	private final String name;

	StoreFields(String name) {
		this.name = name;
	}

	/**
	 * The comparison is exact and case-sensitive. For example, STORE_RETAILER_ID matches only
	 * "store_retailerid", and null gives false.
	 */
	public boolean equalsName(String otherName) {
		return otherName != null && name.equals(otherName);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
