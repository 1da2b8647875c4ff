/*
 * Factory contract the account manager calls to build register requests, letting another
 * implementation replace the default.
 */
package com.welsavel.sdk.account;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.account.request.WelsavelAccountRegisterRequest;

public interface SdkAccountRequestController {
    WelsavelAccountRegisterRequest createAccountRegisterRequest(WelsavelSdk welsavelSdk, String zipCode, String email, String phoneNumber);
}
