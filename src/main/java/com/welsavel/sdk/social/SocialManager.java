/*
 * Exposes social feed fetching as an SDK feature. Each fetch builds a SocialRequest through
 * requestFactory and then either runs it asynchronously with a callback, returning a Future, or
 * calls getResponse on the calling thread. onPreExecute installs DefaultSocialRequestFactory when
 * no factory was assigned, so fetch calls depend on it having run first or on a factory having
 * been set beforehand. The deprecated static getInstance looks the feature up in WelsavelSdk and
 * throws when it was never registered.
 */
package com.welsavel.sdk.social;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.network.model.SdkRequestCallback;

import java.util.concurrent.Future;

public class SocialManager extends SdkFeature<Boolean> {

    /**
     * Package-visible so code in this package can supply another factory; it stays null until
     * onPreExecute fills in the default.
     */
    SocialRequestFactory requestFactory;

    /**
     * Throws IllegalStateException when WelsavelSdk has no SocialManager registered and returns
     * normally otherwise.
     */
    protected static void ensureInstance() {

        if ( WelsavelSdk.getSdkFeature(SocialManager.class) == null ) {

            throw new IllegalStateException( "Must start SDK Promos Feature with WelsavelSdk.with() first." );
        } else {
            return;
        }
    }

    @Deprecated
    public static SocialManager getInstance() {

        SocialManager.ensureInstance();

        return WelsavelSdk.getSdkFeature(SocialManager.class);
    }

    @Override
    protected Boolean doInBackground() {
        return true;
    }

    /**
     * Each asynchronous overload hands its arguments to the factory and calls make with the
     * feature's context. An omitted count arrives as null, and SocialRequest replaces it with its
     * default of 100.
     */
    public Future<SocialResponse> fetchSocialFeeds( SdkRequestCallback<SocialResponse> callback ) {

        return requestFactory.createRequest( getSdk() ).make( getContext(), callback );
    }

    public Future<SocialResponse> fetchSocialFeeds( Integer count, SdkRequestCallback<SocialResponse> callback ) {

        return requestFactory.createRequest( getSdk(), count ).make( getContext(), callback );
    }

    public Future<SocialResponse> fetchSocialFeeds( Integer count, String feedUserName, SdkRequestCallback<SocialResponse> callback ) {

        return requestFactory.createRequest( getSdk(), count, feedUserName ).make( getContext(), callback );
    }

    public Future<SocialResponse> fetchSocialFeeds( Integer count, String feedUserName, String providerName, SdkRequestCallback<SocialResponse> callback ) {

        return requestFactory.createRequest( getSdk(), count, feedUserName, providerName ).make( getContext(), callback );
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-social";
    }

    /**
     * These blocking variants run the request on the calling thread, and any exception from
     * getResponse propagates to the caller.
     */
    public SocialResponse getSocialFeeds() throws Exception {

        return requestFactory.createRequest( getSdk() ).getResponse();
    }

    public SocialResponse getSocialFeeds( Integer count ) throws Exception {

        return requestFactory.createRequest( getSdk(), count ).getResponse();
    }

    public SocialResponse getSocialFeeds( Integer count, String feedUserName ) throws Exception {

        return requestFactory.createRequest( getSdk(), count, feedUserName ).getResponse();
    }

    public SocialResponse getSocialFeeds( Integer count, String feedUserName, String providerName ) throws Exception {

        return requestFactory.createRequest( getSdk(), count, feedUserName, providerName ).getResponse();
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    /**
     * Always returns true; the null check keeps any factory that was assigned earlier.
     */
    @Override
    protected boolean onPreExecute() {

        if ( requestFactory == null ) {
            requestFactory = new DefaultSocialRequestFactory();
        }

        return true;
    }
}
