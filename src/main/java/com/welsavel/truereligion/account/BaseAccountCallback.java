/*
 * Turns an SDK JSON response into one of three outcomes for account requests: onSuccess, onFailure
 * with an ApiError, or onError. onComplete checks in order for an empty response, an SDK-level
 * ApiError, an "apierror" field in the body, and finally the success and user_id fields. A
 * successful response with a nonzero user_id is first written into the saved account through
 * AccountService, so subclasses find the stored account already updated when onSuccess runs.
 * Transport errors become onFailure, while fatal errors are only logged and reach none of the
 * three callbacks.
 */
package com.welsavel.truereligion.account;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.truereligion.utils.ApiError;

public abstract class BaseAccountCallback implements SdkRequestCallback<SdkJsonObjectResponse> {
    static final String TAG = BaseAccountCallback.class.getSimpleName();

    // Account JSON fields
    static final String USER_ID_KEY = "user_id";
    static final String FIRST_NAME_KEY = "first_name";
    static final String LAST_NAME_KEY = "last_name";
    static final String EMAIL_NAME_KEY = "email";
    static final String SUCCESS_KEY = "success";
    /**
     * The mere presence of this key in a body, whatever its value, marks the body as an API error,
     * which is then parsed with Gson into ApiError.
     */
    static final String API_ERROR = "apierror";

    public abstract void onSuccess(JsonObject response);

    public abstract void onFailure(ApiError apiError);

    public abstract void onError();

    @Override
    public void onComplete(SdkJsonObjectResponse response) {
        // Both values must be null to count as empty. An ApiError comes without a body and is
        // reported with its detail as the message.
        if (response.getApiError() == null && response.getResponseBody() == null) {
            Log.e(TAG, "Response was null.");
            onError();
        } else if (response.getApiError() != null) {
            // Only the detail text is carried into the new ApiError.
            onFailure(new ApiError(response.getApiError().getDetail()));
        } else {
            JsonObject resp = response.getResponseBody();
            if (resp.has(API_ERROR)) {
                ApiError error = new Gson().fromJson(resp, ApiError.class);
                onFailure(error);
            } else {
                boolean isSuccessful;
                long userID;

                // A missing success or user_id field makes get return null, so the following getAs
                // call throws; the catch turns that, or a value of the wrong type, into onError
                // instead of a crash.
                try {
                    isSuccessful = resp.get(SUCCESS_KEY).getAsBoolean();
                    userID = resp.get(USER_ID_KEY).getAsLong();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    onError();
                    return;
                }

                // Both conditions are needed: for example {"success":true,"user_id":0} still ends
                // in onError, as does a failed response that carries a real id.
                if (isSuccessful && userID != 0) {

                    parseAccountInformation(resp);

                    onSuccess(resp);
                } else {
                    // With null, parseAccountInformation does nothing, so a rejected response
                    // leaves the stored account untouched.
                    parseAccountInformation(null);

                    Log.e(TAG, resp.toString());
                    onError();
                }
            }
        }
    }

    @Override
    public void onError(int responseCode, String responseMessage) {
        // The response code appears only in the log; the ApiError carries just the message.
        Log.e(TAG, String.format("%s: %s", String.valueOf(responseCode), responseMessage));
        onFailure(new ApiError(responseMessage));
    }

    @Override
    public void onError(int responseCode, String responseMessage, Exception e) {
        Log.e(TAG, String.format("%s: %s", String.valueOf(responseCode), responseMessage), e);
        onFailure(new ApiError(responseMessage));
    }

    @Override
    public void onFatalError(Exception ex) {
        Log.e(TAG, ex.getMessage(), ex);
    }

    /**
     * Loads the saved account for the response's email, which also makes it AccountService's
     * current account, then overwrites the email, names and user_id and saves it under that email,
     * recording it as the last user unless the email is DEVICE. A missing field stops the update
     * partway with a debug log, and onSuccess is still called afterwards.
     */
    private void parseAccountInformation(JsonObject resp) {
        try {
            String email, lastName, firstName;
            long userID;

            if (resp != null) {
                //possibly update values based on email.
                email = resp.get(EMAIL_NAME_KEY).getAsString();

                //now get account data for that...
                Account account = AccountService.getInstance().getSavedAccountData(email);

                // Set explicitly because the account loaded for this email is a fresh default one
                // when nothing was saved under it yet.
                account.setEmail(email);

                lastName = resp.get(LAST_NAME_KEY).getAsString();
                account.setLastName(lastName);
                firstName = resp.get(FIRST_NAME_KEY).getAsString();
                account.setFirstName(firstName);

                userID = resp.get(USER_ID_KEY).getAsLong();
                account.setUserID(userID);

                AccountService.getInstance().saveCurrentAccountData();

            }
        } catch(Exception ex) {
            Log.d(TAG, "Error: ", ex);
        }
    }
}
