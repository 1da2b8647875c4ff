package com.welsavel.sdk.network.request;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;

/**
 * A request whose response type is {@link SdkGsonDefaultResponse}.
 */
@Deprecated
public abstract class SdkIonRequest extends SdkAbsIonRequest<SdkGsonDefaultResponse> {

	/**
	 * Helper Constructor which provides a default {@link SdkGsonDefaultResponse} response type.
	 *
	 * @param context Activity Context as a base for the Context of this request.
	 */
	public SdkIonRequest(final Context context) {
		// Uses the shared ConfigManager instance and the default response class.
		this(context, ConfigManager.getInstance(), SdkGsonDefaultResponse.class);
	}

	/**
	 * Helper Constructor which provides a default {@link SdkGsonDefaultResponse} response type.
	 *
	 * @param context Activity Context as a base for the Context of this request.
	 * @param configMan SDK initialized configuration model.
	 */
	protected SdkIonRequest(final Context context, final ConfigManager configMan) {
		this(context, configMan, SdkGsonDefaultResponse.class);
	}

	/**
	 *
	 * @param context Activity Context as a base for the Context of this request.
	 * @param configMan SDK initialized configuration model.
	 * @param restResponseClass The response class.
	 */
	protected SdkIonRequest(final Context context, final ConfigManager configMan, Class<SdkGsonDefaultResponse> restResponseClass) {
		super(context, configMan, restResponseClass);
	}

	@Override
	protected void onConfigureGson(final GsonBuilder sdkGsonBuilder) {
		super.onConfigureGson(sdkGsonBuilder);
		// Registered after the parent configuration so this adapter replaces any earlier one for
		// SdkGsonDefaultResponse.
		sdkGsonBuilder.registerTypeAdapter(SdkGsonDefaultResponse.class, new SdkGsonDefaultResponse.SdkGsonTypeAdapter());
	}

}
