/*
 * Builds the request that attaches a payment card to the basket. The card is serialized through
 * Gson into a JsonObject under "payment_card", and the instrument id, method id and masked digits
 * go in as flat elements. Logged-in accounts add encrypted credentials to the info packet, as the
 * billing request does. The nested callback turns the raw response into an AdjustedCartResponse.
 */
package com.welsavel.truereligion.checkout.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.checkout.cart.AdjustedCartResponse;
import com.welsavel.truereligion.utils.Utility;

import java.lang.reflect.Type;

/**
 * Submits a payment card as a payment instrument of the basket.
 */
public class SubmitPaymentRequest extends GpRequest {

    private static final String TYPE = "basket_payment_instruments";

    protected AccountService accountService = AccountService.getInstance();

    public SubmitPaymentRequest(Context c, PaymentCard paymentCard, String paymentMethodIdd, String paymentInstrumentId, String maskedFourDigit, SubmitPaymentCallback callback){
        super(c);

        setRequestType(TYPE);

        Gson gson = new Gson();

        String jsonData = gson.toJson(paymentCard);

        JsonObject jsonObject = gson.fromJson(jsonData, JsonObject.class);

        addElement("payment_card", jsonObject);

        addElement("payment_instrument_id", paymentInstrumentId);
        addElement("payment_method_id", paymentMethodIdd);
        addElement("c_maskedFourDigit", maskedFourDigit);

        // Read before the login check, so getCurrentAccount must return an account even for
        // guests.
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();

        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }

        setGpCallback(callback);
    }


    /**
     * Subclasses supply the result handling; this base only parses. A null response yields null;
     * otherwise the response object is stored in jsonResp and parsed into an AdjustedCartResponse.
     */
    public static abstract class SubmitPaymentCallback extends BaseCallback<AdjustedCartResponse> {
        @Override
        public AdjustedCartResponse processAndSerializeResponse(GpNetworkResponse response) {

            if (response == null) {
                return null;
            }

            jsonResp = response.getResponseObject();

            //custom deserializer for the complex json.
            Type type = AdjustedCartResponse.class;
            // Registering AdjustedCartResponse's own type adapter makes Gson use that custom
            // mapping instead of default field-by-field reflection for this type.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(type, AdjustedCartResponse.getTypeAdapter())
                    .create();


            AdjustedCartResponse adjustedCartResponse = gson.fromJson(response.getResponseObject(), AdjustedCartResponse.class);


            return adjustedCartResponse;
        }
    }
}
