/*
 * Serializable data holder for one order-level price adjustment, with accessors named after the
 * snake_case JSON fields.
 */
package com.welsavel.truereligion.checkout.cart;

import java.io.Serializable;

public class OrderPriceAdjustments implements Serializable {

	private String promotion_link;
	private String _type;
	/**
	 * Discount detail is typed as AppliedDiscount, while PriceAdjustments uses the
	 * PromoAppliedDiscount subtype, which adds a percentage.
	 */
	private AppliedDiscount applied_discount;
	private String item_text;
	/**
	 * A missing price leaves the default 0.0.
	 */
	private double price;
	/**
	 * Boxed Boolean, so manual and custom stay null when the key is absent, unlike the primitive
	 * false defaults in PriceAdjustments.
	 */
	private Boolean manual;
	private Boolean custom;
	private String price_adjustment_id;
	private String promotion_id;
	/**
	 * The creation date is kept as the raw string, not parsed into a date type.
	 */
	private String creation_date;


	public String getPromotion_link() {
		return promotion_link;
	}

	public void setPromotion_link(String promotion_link) {
		this.promotion_link = promotion_link;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public AppliedDiscount getApplied_discount() {
		return applied_discount;
	}

	public void setApplied_discount(AppliedDiscount applied_discount) {
		this.applied_discount = applied_discount;
	}

	public String getItem_text() {
		return item_text;
	}

	public void setItem_text(String item_text) {
		this.item_text = item_text;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Boolean getManual() {
		return manual;
	}

	public void setManual(Boolean manual) {
		this.manual = manual;
	}

	public Boolean getCustom() {
		return custom;
	}

	public void setCustom(Boolean custom) {
		this.custom = custom;
	}

	public String getPrice_adjustment_id() {
		return price_adjustment_id;
	}

	public void setPrice_adjustment_id(String price_adjustment_id) {
		this.price_adjustment_id = price_adjustment_id;
	}

	public String getPromotion_id() {
		return promotion_id;
	}

	public void setPromotion_id(String promotion_id) {
		this.promotion_id = promotion_id;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}

}
