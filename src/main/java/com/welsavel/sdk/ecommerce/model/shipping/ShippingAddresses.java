/*
 * Holds saved addresses with a success flag. The list starts empty, so getAddresses is non-null
 * unless it is replaced with null.
 */
package com.welsavel.sdk.ecommerce.model.shipping;

import java.util.ArrayList;
import java.util.List;

public class ShippingAddresses {
    protected boolean success;
    protected List<Address> data = new ArrayList<Address>();
    public List<Address> getAddresses() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }
}
