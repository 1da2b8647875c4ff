package com.welsavel.truereligion.checkout.giftcard;

import com.welsavel.truereligion.R;

import java.util.ArrayList;

/**
 * Defines constants related to the client interface to the gift card endpoint.
 */
public interface GiftCardAPI {
    // collection params
    String PARAM_GIFTCARD_COLLECTION_ITEM = "PARAM_GIFTCARD_COLLECTION_ITEM";

    //Form fields
    int PARAM_FIELD_GIFT_CARD_NUMBER = R.id.giftCardNumberView;
    /**
     * These ids are the keys of the SparseArray form passed to the presenter.
     */
    int PARAM_FIELD_GIFT_CARD_PIN = R.id.giftCardPinView;
    int PARAM_FIELD_PROMO_CODE = R.id.promoCodeEditText;

    //Field Lists
    ArrayList<Integer> PARAM_FIELDS = new ArrayList<Integer>() {{
        // The promo code field is not in this list; only the gift card fields are.
        add(PARAM_FIELD_GIFT_CARD_NUMBER);
        add(PARAM_FIELD_GIFT_CARD_PIN);
    }};

    //Response Params
    String RESPONSE_PARAM_SUCCESS = "success";

    //Promo Code
    String RESPONSE_PARAM_COUPON_ITEMS = "coupon_items";

    //Requests
    String REQUEST_REMOVE_GIFT_CARD = "REQUEST_REMOVE_GIFT_CARD";
    /**
     * Action strings matched by GiftCardPresenter.requestData; any other value is reported as
     * BAD_REQUEST.
     */
    String REQUEST_APPLY_GIFT_CARD = "REQUEST_APPLY_GIFT_CARD";

    //Promo Codes
    String REQUEST_APPLY_PROMO = "REQUEST_APPLY_PROMO";
    String REQUEST_REMOVE_PROMO = "REQUEST_REMOVE_PROMO";
    String REQUEST_FETCH_EXISTING_PROMO = "REQUEST_FETCH_EXISTING_PROMO";
}
