/*
 * Implements SdkMomentsController by building a new request object on each call and returning it
 * without sending it. It holds no state, so every method just passes its arguments, including the
 * SDK handle, to the matching request constructor.
 */
package com.welsavel.sdk.moments;

import android.graphics.Bitmap;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.moments.request.AddMomentRequest;
import com.welsavel.sdk.moments.request.LikeMomentRequest;
import com.welsavel.sdk.moments.request.MomentsRequest;
import com.welsavel.sdk.moments.request.UnlikeMomentRequest;

import java.util.Map;
import java.util.Set;

class DefaultMomentsController implements SdkMomentsController {

    public DefaultMomentsController() {}

    @Override
    public MomentsRequest getFetchMomentsRequest(WelsavelSdk sdk, int page, int pageSize) {
        return new MomentsRequest(sdk, page, pageSize);
    }

    @Override
    public AddMomentRequest getAddMomentRequest(WelsavelSdk sdk, String title, long userId, String description, String location, Set<Long> productIds, Bitmap image, Map<String, Object> supplementalFields) {
        // The product id set, bitmap and supplemental map are handed over as given, with no null
        // checks here.
        return new AddMomentRequest(sdk, title, userId, description, location, productIds, image, supplementalFields);
    }

    @Override
    public LikeMomentRequest getLikeMomentRequest(WelsavelSdk sdk, int momentId) {
        return new LikeMomentRequest(sdk, momentId);
    }

    @Override
    public UnlikeMomentRequest getUnlikeMomentRequest(WelsavelSdk sdk, int momentId) {
        return new UnlikeMomentRequest(sdk, momentId);
    }
}
