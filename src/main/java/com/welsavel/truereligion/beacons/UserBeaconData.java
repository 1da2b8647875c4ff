/*
 * Holds a user's email and a store id, with the time the user entered that store in Unix seconds,
 * to tell whether 12 hours have passed since then.
 */
package com.welsavel.truereligion.beacons;

import com.welsavel.truereligion.utils.Utility;

public class UserBeaconData {
	final long MAX_WAIT_TIME = 60 * 60 * 12; // 12 hours, in seconds
	String email;
	long storeId;
	long timeEnteredStore; // store in unix seconds

	public UserBeaconData(String email, long storeId) {
		this.email = email;
		this.storeId = storeId;
		this.timeEnteredStore = Utility.getCurrentTimeInSeconds(); // store in unix seconds
	}

	public String getEmail() {
		return email;
	}

	public long getStoreId() {
		return storeId;
	}

	/**
	 * Changing the store restarts the clock, so the wait is always measured from the latest store.
	 */
	public void setStoreId(long storeId) {
		this.storeId = storeId;
		updateTimeEnteredStoreToNow();
	}

	public long getTimeEnteredStore() {
		return timeEnteredStore;
	}

	private void updateTimeEnteredStoreToNow() {
		this.timeEnteredStore = Utility.getCurrentTimeInSeconds();
	}

	public boolean hasWaitTimePassed() {
		long currentTime = Utility.getCurrentTimeInSeconds();
		long differenceTime = currentTime - this.timeEnteredStore;

		// The test is strictly greater: entered at 1000 and now 44200 gives 43200 and false, while
		// one second later gives true.
		return differenceTime > MAX_WAIT_TIME;
	}
}
