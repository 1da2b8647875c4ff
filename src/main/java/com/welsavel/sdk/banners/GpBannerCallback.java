package com.welsavel.sdk.banners;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.request.BannerImage;
import com.welsavel.sdk.banners.request.BannersResponse;
import com.welsavel.sdk.banners.request.ChildBanner;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;

/**
 * Base class for implementing a banners callback.
 * <p>
 * To retrieve a valid {@link GpEnvironment} instance:
 * <br>
 * {@code WelsavelSdk.getDefaultInstance().getEnvironment();}
 */
public abstract class GpBannerCallback extends BaseCallback<BannersResponse> {

    /**
     * Replaced by the configured instance in the env constructor; only used plain if a subclass
     * bypasses it.
     */
    protected Gson gson = new Gson();

    /**
     * @deprecated Replaced by {@link #GpBannerCallback(GpEnvironment)}
     */
    @Deprecated
    public GpBannerCallback() {
        // Requires WelsavelSdk to be initialised already, or the default instance lookup fails.
        this(WelsavelSdk.getDefaultInstance().getEnvironment());
    }

    /**
     * @param env An initialized {@link GpEnvironment}
     */
    public GpBannerCallback(GpEnvironment env) {
        GsonBuilder b = new GsonBuilder();
        b.registerTypeAdapter(BannersResponse.class, BannersResponse.getTypeAdapter());
        // Banner and ChildBanner adapters receive the environment, so this callback is bound to
        // one environment for its lifetime.
        b.registerTypeAdapter(Banner.class, new Banner.BannerTypeAdapter(env));
        b.registerTypeAdapter(BannerImage.class, new BannerImage.TypeAdapter());
        b.registerTypeAdapter(ChildBanner.class, new ChildBanner.ChildBannerTypeAdapter(env));

        gson = b.create();
    }

    @Override
    public BannersResponse processAndSerializeResponse(GpNetworkResponse response) {
        // Base processing runs first; the parse below still uses the raw response object
        // regardless.
        super.processAndSerializeResponse(response);

        return gson.fromJson(response.getResponseObject(), BannersResponse.class); 
    }

}
