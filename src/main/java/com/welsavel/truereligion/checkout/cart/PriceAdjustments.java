/*
 * Data holder for one item-level price adjustment that mirrors OrderPriceAdjustments field for
 * field but exposes camelCase accessors over the snake_case fields.
 */
package com.welsavel.truereligion.checkout.cart;

public class PriceAdjustments {

	private String _type;
	/**
	 * Typed as PromoAppliedDiscount, so the discount also has room for a percentage.
	 */
	private PromoAppliedDiscount applied_discount;
	private String item_text;
	private double price;
	/**
	 * Primitive booleans read false when the JSON omits manual or custom, so an absent value and
	 * false cannot be told apart.
	 */
	private boolean manual;
	private boolean custom;
	private String price_adjustment_id;
	private String promotion_id;
	private String promotion_link;
	private String creation_date;

	/**
	 * Accessor names differ between the two adjustment classes: it is getPromotionLink here but
	 * getPromotion_link in OrderPriceAdjustments.
	 */
	public String getPromotionLink() {
		return promotion_link;
	}

	public void setPromotionLink(String promotion_link) {
		this.promotion_link = promotion_link;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public PromoAppliedDiscount getAppliedDiscount() {
		return applied_discount;
	}

	public void setAppliedDiscount(PromoAppliedDiscount applied_discount) {
		this.applied_discount = applied_discount;
	}

	public String getItemText() {
		return item_text;
	}

	public void setItemText(String item_text) {
		this.item_text = item_text;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public String getPriceAdjustmentId() {
		return price_adjustment_id;
	}

	public void setPriceAdjustmentId(String price_adjustment_id) {
		this.price_adjustment_id = price_adjustment_id;
	}

	public String getPromotionId() {
		return promotion_id;
	}

	public void setPromotionId(String promotion_id) {
		this.promotion_id = promotion_id;
	}

	public String getCreationDate() {
		return creation_date;
	}

	public void setCreationDate(String creation_date) {
		this.creation_date = creation_date;
	}

}
