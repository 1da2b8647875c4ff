/*
 * AppCompat counterpart: each getSdkActivityDelegate call creates an SdkActivityDelegateBase
 * passing this activity as both arguments.
 */
package com.welsavel.sdk.ui;

public abstract class SdkAppCompatActivity
		extends SdkBaseAppCompatActivity<SdkActivityDelegateBase<SdkAppCompatActivity, SdkActivityCallback>> {

	@Override
	protected SdkActivityDelegateBase<SdkAppCompatActivity, SdkActivityCallback> getSdkActivityDelegate() {
		return new SdkActivityDelegateBase<SdkAppCompatActivity, SdkActivityCallback>(this, this);
	}
}
