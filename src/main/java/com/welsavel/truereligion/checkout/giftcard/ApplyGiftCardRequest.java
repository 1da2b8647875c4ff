package com.welsavel.truereligion.checkout.giftcard;

import android.content.Context;

import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.utils.Utility;

/**
 * The request to add a gift card to a user's account.
 */
public class ApplyGiftCardRequest extends GpRequest {
    private static final String TYPE = "gift_card_submit";
    protected AccountService accountService = AccountService.getInstance();

    /**
     * Instantiate a new instance of an apply gift card request.
     *
     * @param context  The {@link Context} of the {@link android.app.Application} or {@link
     *                 android.app.Activity}
     * @param number   The gift card number.
     * @param pin      The gift card pin.
     * @param callback The {@link AdjustedBagCallback}.
     */
    public ApplyGiftCardRequest(Context context, String number, String pin,
            AdjustedBagCallback callback) {
        super(context);
        setRequestType(TYPE);
        addElement("gcNumber", number);
        addElement("gcPin", pin);

        // The account is read before the login check, so getCurrentAccount must return an account
        // even when no one is logged in.
        String email = accountService.getCurrentAccount().getEmail();
        String password = accountService.getCurrentAccount().getEncryptedPassword();

        // Credentials go into the info packet only for a logged-in account; otherwise the request
        // carries just the card fields.
        if (accountService.isLoggedIn()) {
            getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
            getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
        }

        // The presenter sets this same callback again after construction, so either call alone is
        // enough.
        setGpCallback(callback);
    }
}
