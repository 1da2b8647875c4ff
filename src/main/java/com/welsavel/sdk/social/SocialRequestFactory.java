/*
 * Creates SocialRequest objects for SocialManager, with one method for each depth of optional
 * arguments, so code in this package can substitute its own request construction.
 */
package com.welsavel.sdk.social;

import com.welsavel.sdk.WelsavelSdk;

interface SocialRequestFactory {

    SocialRequest createRequest( WelsavelSdk sdk );

    SocialRequest createRequest( WelsavelSdk sdk, Integer count );

    SocialRequest createRequest( WelsavelSdk sdk, Integer count, String feedUserName );

    SocialRequest createRequest( WelsavelSdk sdk, Integer count, String feedUserName, String providerName );
}
