/*
 * Default factory that builds a register request from the SDK, zip code, email and phone number,
 * passing them on unchanged.
 */
package com.welsavel.sdk.account;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.account.request.WelsavelAccountRegisterRequest;

public class DefaultAccountRequestController implements SdkAccountRequestController {
    @Override
    public WelsavelAccountRegisterRequest createAccountRegisterRequest(WelsavelSdk welsavelSdk, String zipCode, String email, String phoneNumber) {
        return new WelsavelAccountRegisterRequest(welsavelSdk, zipCode, email, phoneNumber);
    }
}
