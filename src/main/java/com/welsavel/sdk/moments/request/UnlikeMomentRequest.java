/*
 * Builds the "unlike_moment" request, sending the moment id under "id" and typing the reply as
 * UnlikeMomentResponse.
 */
package com.welsavel.sdk.moments.request;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class UnlikeMomentRequest extends LegacyRequestAdapter<UnlikeMomentResponse> {

    public static final String TYPE = "unlike_moment";

    public UnlikeMomentRequest(WelsavelSdk sdk, int momentId) {
        super(sdk, UnlikeMomentResponse.class);
        setMomentId(momentId);
    }

    @Override
    public String getRequestType() {
        return TYPE;
    }

    /**
     * Passes the id through unchanged; no check is made on its value.
     */
    public void setMomentId(int momentId) {
        addElement("id",momentId);
    }
}
