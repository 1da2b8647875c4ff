/*
 * Supplies defaults over SdkBaseFragmentActivity: createRetainFragment returns null so no retain
 * fragment is kept, and the wishlist-state and non-config-save callbacks do nothing.
 */
package com.welsavel.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class SdkBaseActivity<A extends ActivityDelegate<? extends FragmentActivity, ? extends SdkActivityCallback>> extends SdkBaseFragmentActivity<A> {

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

	@Override
	public void onSaveNonConfigData() {
		// No impl!
	}
}
