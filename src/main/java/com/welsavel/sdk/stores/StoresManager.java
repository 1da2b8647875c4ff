/*
 * Exposes store search as an SDK feature. Each search gets a StoreSearchRequest from
 * requestController and then either runs it asynchronously through a StoreSearchCallback or calls
 * getResponse on the calling thread. On both paths, when the request carries both a latitude and a
 * longitude, store distances in the response are recalculated from that point before the caller
 * sees them. onPreExecute installs DefaultStoresRequestController when none was assigned, so
 * searches rely on it having run or on a controller set beforehand.
 */
package com.welsavel.sdk.stores;

import android.location.Location;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.stores.request.StoreSearchRequest;
import com.welsavel.sdk.stores.request.StoreSearchResponse;

import java.util.concurrent.Future;

public class StoresManager extends SdkFeature<Boolean> {

    /**
     * Package-visible so code in this package can substitute a controller; it stays null until
     * onPreExecute or such code sets it.
     */
    StoresRequestController requestController;

    /**
     * Returns null unless the request has both coordinates. For example, latitude 51.5 with a null
     * longitude gives null, so no distance recalculation happens.
     */
    private Location toLocation( StoreSearchRequest request ) {

        Location result = null;

        final Double lat = request.getLatitude();
        final Double lng = request.getLongitude();

        if ( lat != null && lng != null ) {

            result = new Location( "StoreSearchLocation" );
            result.setLatitude( lat );
            result.setLongitude( lng );
        }

        return result;
    }

    /**
     * Throws IllegalStateException when WelsavelSdk has no StoresManager registered.
     */
    protected static void ensureInstance() {

        if ( WelsavelSdk.getSdkFeature(StoresManager.class) == null ) {

            throw new IllegalStateException( "Must start SDK Stores Feature with WelsavelSdk.with() first." );
        } else {
            return;
        }
    }

    @Deprecated
    public static StoresManager getInstance() {

        StoresManager.ensureInstance();

        return WelsavelSdk.getSdkFeature(StoresManager.class);
    }

    @Override
    protected Boolean doInBackground() {
        return true;
    }

    /**
     * Reads the coordinates back from the built request rather than from the arguments, so the
     * request's own latitude and longitude decide the distance origin, even in this overload
     * without explicit coordinates.
     */
    public Future<StoreSearchResponse> findStores( double radius, int limit, SdkRequestCallback<StoreSearchResponse> callback ) {

        StoreSearchRequest request = requestController.createBaseStoreSearchRequest( getSdk(), radius, limit );

        StoreSearchCallback searchCallback = new StoreSearchCallback( request.getLatitude(), request.getLongitude(), callback );

        return request.make( searchCallback );
    }

    public Future<StoreSearchResponse> findStores( double radius, int limit, Double lat, Double lng, SdkRequestCallback<StoreSearchResponse> callback ) {

        StoreSearchRequest request = requestController.createBaseStoreSearchRequest( getSdk(), radius, limit, lat, lng );

        StoreSearchCallback searchCallback = new StoreSearchCallback( request.getLatitude(), request.getLongitude(), callback );

        return request.make( searchCallback );
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-stores";
    }

    /**
     * Builds the location before getResponse runs; a null response or missing coordinates simply
     * skip the recalculation, and exceptions from getResponse reach the caller.
     */
    public StoreSearchResponse getStoresOnCurrentThread( double radius, int limit ) throws Exception {

        StoreSearchRequest request = requestController.createBaseStoreSearchRequest( getSdk(), radius, limit );

        Location location = toLocation( request );

        StoreSearchResponse searchResponse = request.getResponse();

        if ( searchResponse != null && location != null ) {
            searchResponse.recalculateStoreDistanceFromLocation( location );
        }

        return searchResponse;
    }

    public StoreSearchResponse getStoresOnCurrentThread( double radius, int limit, Double lat, Double lng ) throws Exception {

        StoreSearchRequest request = requestController.createBaseStoreSearchRequest( getSdk(), radius, limit, lat, lng );

        Location location = toLocation( request );

        StoreSearchResponse searchResponse = request.getResponse();

        if ( searchResponse != null && location != null ) {
            searchResponse.recalculateStoreDistanceFromLocation( location );
        }

        return searchResponse;
    }

    /**
     * Always returns true; the null check keeps any controller that was assigned earlier.
     */
    @Override
    protected boolean onPreExecute() {

        if ( requestController == null ) {
            requestController = new DefaultStoresRequestController();
        }

        return true;
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }
}
