package com.welsavel.truereligion.checkout.cart;

import java.io.Serializable;

/**
 * Discount applied by a price adjustment ("applied_discount"); Serializable because the
 * adjustments holding it travel inside a serialized cart. None of its fields is read yet.
 */
public class AppliedDiscount implements Serializable {
}
