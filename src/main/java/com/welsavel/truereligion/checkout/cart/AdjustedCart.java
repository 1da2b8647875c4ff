/*
 * Cart extended with order-level and item-level price adjustment arrays, whose snake_case field
 * names serve as the JSON keys for Gson's reflective parsing.
 */
package com.welsavel.truereligion.checkout.cart;

import com.welsavel.sdk.ecommerce.model.cart.Cart;

public class AdjustedCart extends Cart {

	private OrderPriceAdjustments[] order_price_adjustments;

	private PriceAdjustments[] price_adjustments;


	public OrderPriceAdjustments[] getOrderPriceAdjustments() {
		return order_price_adjustments;
	}

	public void setOrderPriceAdjustments(OrderPriceAdjustments[] order_price_adjustments) {
		this.order_price_adjustments = order_price_adjustments;
	}

	public OrderPriceAdjustments getSingleOrderPriceAdjustment(int i) {
		OrderPriceAdjustments ret = null;
		// Returns null for a null or empty array or for an index at or past its length; with two
		// entries, i = 1 gives the second and i = 2 gives null. A negative i is not checked.
		if (order_price_adjustments == null || order_price_adjustments.length == 0) return ret;
		if (order_price_adjustments.length <= i) return ret;
		else return  order_price_adjustments[i];
	}

	public PriceAdjustments[] getPrice_adjustments() {
		return price_adjustments;
	}

	public PriceAdjustments getSinglePriceAdjustments(int i) {
		PriceAdjustments ret = null;
		if (price_adjustments == null || price_adjustments.length == 0) return ret;
		if (price_adjustments.length <= i) return ret;
		else return  price_adjustments[i];
	}

}
