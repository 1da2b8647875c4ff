/*
 * Concrete base activity supplying SdkBaseActivity a delegate built with itself as both
 * constructor arguments.
 */
package com.welsavel.sdk.ui;

public abstract class SdkActivity extends SdkBaseActivity<SdkActivityDelegateBase<SdkActivity, SdkActivityCallback>> {
	@Override
	protected SdkActivityDelegateBase<SdkActivity, SdkActivityCallback> getSdkActivityDelegate() {
		return new SdkActivityDelegateBase<SdkActivity, SdkActivityCallback>(this, this);
	}
}
