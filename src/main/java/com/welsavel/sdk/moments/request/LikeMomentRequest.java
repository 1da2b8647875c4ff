/*
 * Builds the "like_moment" request, sending the moment id under "id" and typing the reply as
 * LikeMomentResponse.
 */
package com.welsavel.sdk.moments.request;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class LikeMomentRequest extends LegacyRequestAdapter<LikeMomentResponse> {

    public static final String TYPE = "like_moment";

    public LikeMomentRequest(WelsavelSdk sdk, int momentId) {
        super(sdk, LikeMomentResponse.class);
        setMomentId(momentId);
    }

    @Override
    public String getRequestType() {
        return TYPE;
    }

    /**
     * The id is sent exactly as passed, with no range check.
     */
    public void setMomentId(int momentId) {
        addElement("id",momentId);
    }
}
