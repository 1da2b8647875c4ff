/*
 * Wraps a caller's store search callback. When both coordinates are given it builds a Location
 * and, before passing a successful response on, recalculates the store distances from that point.
 * Error and fatal-error calls are forwarded unchanged, and every forward is skipped when the
 * wrapped callback is null.
 */
package com.welsavel.sdk.stores;

import android.location.Location;

import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.stores.request.StoreSearchResponse;

class StoreSearchCallback implements SdkRequestCallback {

    private Location location;

    private SdkRequestCallback<StoreSearchResponse> callback;

    public StoreSearchCallback( Double lat, Double lng, SdkRequestCallback<StoreSearchResponse> callback ) {

        // If either coordinate is null, no location is kept, so distances stay as the response
        // gave them.
        if ( lat != null && lng != null ) {

            location = new Location( "StoreSearchLocation" );
            location.setLatitude( lat );
            location.setLongitude( lng );
        }

        this.callback = callback;
    }

    /**
     * Recalculates distances only when a callback will receive the response; with a null callback
     * this method does nothing.
     */
    public void deliverResponse( StoreSearchResponse storeSearchResponse ) {

        if ( callback != null ) {

            if ( location != null ) {
                storeSearchResponse.recalculateStoreDistanceFromLocation( location );
            }

            callback.onComplete( storeSearchResponse );
        }
    }

    /**
     * Casts the raw SdkResponse to StoreSearchResponse, so any other response type throws
     * ClassCastException here.
     */
    @Override
    public void onComplete( SdkResponse response ) {

        deliverResponse( (StoreSearchResponse) response );
    }

    @Override
    public void onError( int errorCode, String errorReason ) {

        if ( callback != null ) {
            callback.onError( errorCode, errorReason );
        }
    }

    @Override
    public void onError( int errorCode, String errorReason, Exception e ) {

        if ( callback != null ) {
            callback.onError( errorCode, errorReason, e );
        }
    }

    @Override
    public void onFatalError( Exception e ) {

        if ( callback != null ) {
            callback.onFatalError( e );
        }
    }
}
