/*
 * Declares the factory that turns moment operations into request objects: a page fetch, adding a
 * moment with its image, products and extra fields, and liking or unliking by moment id. Each
 * method receives the SDK handle to build on.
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

public interface SdkMomentsController {

    MomentsRequest getFetchMomentsRequest(WelsavelSdk sdk, int page, int pageSize);

    AddMomentRequest getAddMomentRequest(WelsavelSdk sdk, String title, long userId, String description, String location, Set<Long> productIds, Bitmap image, Map<String, Object> supplementalFields);

    LikeMomentRequest getLikeMomentRequest(WelsavelSdk sdk, int momentId);

    UnlikeMomentRequest getUnlikeMomentRequest(WelsavelSdk sdk, int momentId);
}
