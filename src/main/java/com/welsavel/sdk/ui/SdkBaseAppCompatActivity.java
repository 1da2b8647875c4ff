package com.welsavel.sdk.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class SdkBaseAppCompatActivity<A extends ActivityDelegate<? extends AppCompatActivity, ? extends SdkActivityCallback>>
		extends SdkBaseAppCompatActivity2<A> {
	/**
	 * Returning null means this activity keeps no retain fragment.
	 */
	@Override
	protected ActivityCacheFragment createRetainFragment() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


    @Override
	public void onUpdateWishlistState(int wishlistState) {
	}

	/**
	 * Intentionally empty; subclasses override to save non-config data.
	 */
	@Override
	public void onSaveNonConfigData() {
		// Does nothing
	}
}
