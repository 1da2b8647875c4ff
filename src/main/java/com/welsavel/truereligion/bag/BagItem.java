/*
 * Immutable pair of a cart position and the item at that position; getIndex boxes the position to
 * Integer when read.
 */
package com.welsavel.truereligion.bag;

import com.welsavel.sdk.ecommerce.model.cart.Cart;

/**
 * A cart item together with its position in the cart; the position is what a remove request sends.
 */
public class BagItem {

    private final int index;
    private final Cart.Item item;

    public BagItem(int index, Cart.Item item) {
        this.index = index;
        this.item = item;
    }

    public Integer getIndex() {
        return index;
    }

    public Cart.Item getItem() {
        return item;
    }
}
