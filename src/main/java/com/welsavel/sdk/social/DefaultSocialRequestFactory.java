/*
 * Builds SocialRequest objects by passing each argument straight to the matching SocialRequest
 * constructor, so a null count, user name or provider reaches that constructor unchanged and is
 * handled there.
 */
package com.welsavel.sdk.social;

import com.welsavel.sdk.WelsavelSdk;

/**
 * SocialManager installs this factory when no other factory was set.
 */
class DefaultSocialRequestFactory implements SocialRequestFactory {

    @Override
    public SocialRequest createRequest( WelsavelSdk sdk ) {

        return new SocialRequest( sdk );
    }

    @Override
    public SocialRequest createRequest( WelsavelSdk sdk, Integer count ) {

        return new SocialRequest( sdk, count );
    }

    @Override
    public SocialRequest createRequest( WelsavelSdk sdk, Integer count, String feedUserName ) {

        return new SocialRequest( sdk, count, feedUserName );
    }

    @Override
    public SocialRequest createRequest( WelsavelSdk sdk, Integer count, String feedUserName, String providerName ) {

        return new SocialRequest( sdk, count, feedUserName, providerName );
    }
}
