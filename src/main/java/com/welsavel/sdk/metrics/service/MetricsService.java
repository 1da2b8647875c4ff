package com.welsavel.sdk.metrics.service;

import android.content.Intent;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.service.SdkNetworkIntentService;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * An SdkNetworkIntentService subclass that provides a foundation for handling asynchronous 
 * Metrics REST API calls.
 *
 */
public abstract class MetricsService extends SdkNetworkIntentService<SdkGsonDefaultResponse, LegacyRequestAdapter<SdkGsonDefaultResponse>> {
	
	private static final String metricsServiceLogTag = MetricsService.class.getSimpleName();
	
	/**
	 * Creates an MetricsService
	 * 
	 */
	public MetricsService() {
		super(metricsServiceLogTag);
	}
	
	/**
	 * Creates an MetricsService with the specified tag. Invoked by the Classes that extend this one.
	 */
	public MetricsService(String tag) {
		super(tag);
	}
	
	/**
	 * Runs before each send. When the device is offline, the request is dropped after a debug log
	 * and is not queued for later here.
	 */
	@Override
	protected boolean readyToSend(Intent intent) {
		if (!SdkUtils.isOnline(this)) {
			WelsavelSdk.getLogger().d(metricsServiceLogTag, "No network connection available, giving up.");
			return false;
		} else {
			return true;
		}			
	}
}
