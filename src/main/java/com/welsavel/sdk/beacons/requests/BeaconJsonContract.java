/*
 * Groups the JSON key strings for beacon data by the object they appear in: campaign, device, and
 * the fetched-beacons response with its opt-in block. BeaconDevice's adapter imports the Device
 * keys statically. Keys are matched case-sensitively and their casing is mixed: most are
 * PascalCase, while timeInterval and the top-level response keys start lowercase.
 */
package com.welsavel.sdk.beacons.requests;

public class BeaconJsonContract {

	/**
	 * Campaign and Device share several strings, such as CampaignID, StartTime, EndTime, Proximity
	 * and EnableBackground.
	 */
	public static class Campaign {
		public static final String END_TIME = "EndTime";
		public static final String CAMPAIGN_ID = "CampaignID";
		public static final String MESSAGE = "Message";
		public static final String PROXIMITY = "Proximity";
		public static final String SCRIPT_TYPE = "ScriptType";
		public static final String SCRIPT_VALUE = "ScriptValue";
		public static final String START_TIME = "StartTime";
		public static final String TITLE = "Title";
		public static final String CLIENT_BEACON_ID = "ClientBeaconID";
		public static final String ENABLE_BACKGROUND = "EnableBackground";
		/**
		 * Starts with a lowercase t, unlike its neighbours; it must match the key in the JSON
		 * exactly.
		 */
		public static final String TIME_INTERVAL = "timeInterval";
	}

	/**
	 * Changing a value here changes the key that BeaconDevice reads and writes.
	 */
	public static class Device {
		public static final String CAMPAIGN_ID = "CampaignID";
		public static final String CLIENT_BEACON_ID = "ClientBeaconID";
		public static final String STORE_NAME = "StoreName";
		public static final String STORE_SUBNAME = "StoreSubName";
		public static final String DEVICE_ID = "DeviceID";
		public static final String MAJOR_ID = "MajorID"; //tied to healthstatus. check usages for code to pack&unpack the values
		public static final String MINOR_ID = "MinorID";
		public static final String POSITION = "Position";
		public static final String POSITION_ID = "PositionID";
		public static final String PROXIMITY = "Proximity";
		public static final String START_TIME = "StartTime";
		public static final String END_TIME = "EndTime";
		public static final String STORE_ID = "StoreID";
		public static final String TIME_INTERVAL = "timeInterval";
		public static final String ENABLE_BACKGROUND = "EnableBackground";
	}

	/**
	 * Nested in BeaconJsonContract, so it does not clash with the FetchedBeacons class in this
	 * package; refer to it by the qualified name.
	 */
	public static class FetchedBeacons {
		public static final String UUID = "uuid";
		public static final String UUID2 = "uuid2";
		public static final String LAST_UPDATED = "lastUpdated";
		public static final String REFRESH_INTERVAL = "refreshInterval";
		public static final String CAMPAIGNS = "campaigns";
		public static final String DEVICES = "devices";
		public static final String DATA = "data";
		public static final String UPDATE = "update";

		//opt-in stuff
		public static final String OPT_IN_DATA = "optInData";
		public static final String ENABLED = "Enabled";
		public static final String OPT_IN_MESSAGE = "OptInMessage";
		public static final String OPT_IN_URL = "OptInURL";
		/**
		 * Same string as Campaign.TITLE, but read from the opt-in object.
		 */
		public static final String OPT_IN_TITLE = "Title";
	}

}
