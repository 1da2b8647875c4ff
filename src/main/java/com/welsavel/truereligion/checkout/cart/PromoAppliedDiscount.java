/*
 * AppliedDiscount extended with a percentage value, as PriceAdjustments uses it.
 */
package com.welsavel.truereligion.checkout.cart;

public class PromoAppliedDiscount extends AppliedDiscount {
	private double percentage;
}
