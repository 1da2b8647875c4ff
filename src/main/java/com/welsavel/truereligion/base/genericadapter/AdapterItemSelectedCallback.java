/*
 * Callback that receives a selected item as a raw Map, which may be null.
 */
package com.welsavel.truereligion.base.genericadapter;

import android.support.annotation.Nullable;

import java.util.Map;

public interface AdapterItemSelectedCallback {

	void onItemSelected(@Nullable Map item);

}
