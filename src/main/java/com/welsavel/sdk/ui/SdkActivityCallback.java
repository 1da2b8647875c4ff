package com.welsavel.sdk.ui;

import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * Base interface by SDK activity clients. This interface is required for receiving events
 * from both the interior classes (ViewClickDelegates and DialogFragments, for example)
 * and from the Android framework Activity class implementing this interface.
 */
public interface SdkActivityCallback {

	/**
	 * Implemented by SDK activities; fragments and dialogs call back into the hosting activity
	 * through it.
	 */
	void onUpdateWishlistState(int wishlistState);

	void onFragmentViewClick(SdkUiEvents.ViewClickEvent clickEvent);

	SdkFragmentCallback findFragmentWrapperByTag(String tag);

	SdkFragmentCallback findFragmentWrapperById(int id);

	/**
	 * Dialog fragments without a direct listener deliver clicks and shows here.
	 */
	void onDialogUiClick(SdkUiEvents.BaseDialogUiEvent event);

	boolean isInForeground();

	boolean configurationChanging();

	ActivityCacheFragment getRetainFragment();

	Object getRetainedData(String key);

	Object getRetainedData(String key, Object defaultValue);

	void saveRetainedData(String key, Object object);

	/**
	 * Non-config data survives configuration changes only, unlike retained data backed by the
	 * retain fragment.
	 */
	void saveNonConfigData(String tag, Object object);

	Object getNonConfigData(String key);

	Object getNonConfigData(String key, Object defaultValue);

	void onSaveNonConfigData();

	void onNetworkStatusUpdate(NetworkStatusFragment.NetworkStatusEvent statusEvent);

	void onLocalActivityEventReceive(SdkUiEvents.LocalActivityEvent event);
}
