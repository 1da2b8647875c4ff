/*
 * Shared constants for the shipping screens: a dollar formatter, bundle parameter keys, request
 * tags, the view ids of the eight address form fields, and a mode that picks shipping or billing.
 * Any class that implements this interface, such as ShippingFragment, can use these names
 * unqualified.
 */
package com.welsavel.truereligion.checkout.shipping;

import com.welsavel.truereligion.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public interface ShippingAPI {
    /**
     * Always prints two decimals after a dollar sign, so 5 becomes $5.00 and 0.5 becomes $0.50;
     * one instance is shared by every user of the interface.
     */
    DecimalFormat FORMAT_DOLLAR = new DecimalFormat("$0.00");

    String PARAM_FORM_DATA = "PARAM_FORM_DATA";
    String PARAM_SHIPPING_METHOD = "PARAM_SHIPPING_METHOD";

    String REQUEST_FETCH_SHIPPING_METHODS = "REQUEST_FETCH_SHIPPING_METHODS";
    String REQUEST_FETCH_CART_SHIPPING_ADDRESS = "REQUEST_FETCH_CART_SHIPPING_ADDRESS";
    String REQUEST_FETCH_SAVED_SHIPPING_ADDRESS = "REQUEST_FETCH_SAVED_SHIPPING_ADDRESS";
    String REQUEST_VALIDATE_SHIPPING = "REQUEST_VALIDATE_SHIPPING";
    String REQUEST_VALIDATE_SHIPPING_PARTIAL = "REQUEST_VALIDATE_SHIPPING_PARTIAL";
    String REQUEST_SET_BILLING_ADDRESS = "REQUEST_SET_BILLING_ADDRESS";
    String REQUEST_SUBMIT_SHIPPING = "REQUEST_SUBMIT_SHIPPING";

    int PARAM_FIELD_FIRSTNAME = R.id.firstNameEditText;
    int PARAM_FIELD_LASTNAME = R.id.lastNameEditText;
    int PARAM_FIELD_ADDRESS1 = R.id.address1EditText;
    int PARAM_FIELD_ADDRESS2 = R.id.address2EditText;
    int PARAM_FIELD_CITY = R.id.cityEditText;
    int PARAM_FIELD_STATE = R.id.stateEditText;
    int PARAM_FIELD_ZIP = R.id.zipEditText;
    int PARAM_FIELD_PHONE = R.id.phoneEditText;

    /**
     * Holds the same eight ids as the single constants above, in form order, so callers can loop
     * over every field; the double-brace initializer creates an anonymous ArrayList subclass.
     */
    ArrayList<Integer> PARAM_FIELDS = new ArrayList<Integer>() {{
        add(R.id.firstNameEditText);
        add(R.id.lastNameEditText);
        add(R.id.address1EditText);
        add(R.id.address2EditText);
        add(R.id.cityEditText);
        add(R.id.stateEditText);
        add(R.id.zipEditText);
        add(R.id.phoneEditText);
    }};

    enum ViewMode {
        SHIPPING, BILLING
    }
}
