/*
 * Holds a cart's currency, totals, sections and errors behind CartApi, alongside deprecated
 * billing, shipment, item and status fields. No setter or filling constructor exists here, and
 * getters hand back the stored arrays, lists and maps themselves. A few getters derive values
 * instead. getProductSubTotal falls back to the deprecated subtotal. getTotalProductCount walks
 * every section's products. The shipping getters read only the first shipment. Nested types model
 * sections, legacy items and shipments, warnings and errors.
 */
package com.welsavel.sdk.ecommerce.model.cart;

import android.text.TextUtils;

import com.welsavel.sdk.catalog.request.product.EComm;
import com.welsavel.sdk.catalog.request.product.ECommChildProduct;
import com.welsavel.sdk.ecommerce.model.ProductSelector;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstrument;
import com.welsavel.sdk.ecommerce.model.promos.GiftCard;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.ecommerce.model.shipping.ShippingMethods;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Cart implements CartApi, Serializable {
    @Deprecated
    protected Address billing_address;
    @Deprecated
    protected String creation_date;
    protected String currency;
    @Deprecated
    protected Map<String, Object> customer_info;
    protected Double discount_total;
    /**
     * Error here resolves to the nested Cart.Error, not java.lang.Error, because the nested class
     * shadows that name throughout Cart.
     */
    protected Error[] errors;
    @Deprecated
    protected GiftCard giftCard;
    @Deprecated
    protected String order_no;
    protected Double order_total;
    @Deprecated
    protected List<PaymentInstrument> payment_instruments;
    @Deprecated
    protected Map<String, Object> payment_method;
    @Deprecated
    protected Item[] product_items;
    protected Double sub_total;
    protected Double tax_total;
    /**
     * Each section groups products with its own address and totals; getTotalProductCount reads
     * only this array, never product_items.
     */
    protected Section[] sections;
    @Deprecated
    protected Double product_sub_total;
    @Deprecated
    protected Double product_total;
    @Deprecated
    protected ShippingInfo[] shipments;
    protected Double shipping_total;
    @Deprecated
    protected String status;
    @Deprecated
    protected Boolean success;
    @Deprecated
    protected List<Map<String, Object>> warnings;

    @Deprecated
    public Address getBillingAddress() {
        return billing_address;
    }

    @Deprecated
    public String getCreationDate() {
        return creation_date;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Deprecated
    public String getCustomerEmailAddress() {
        // Returns null when customer_info is null or has no "email" key; a non-String value under
        // that key fails the cast with ClassCastException.
        return customer_info == null ? null : (String) customer_info.get("email");
    }

    @Deprecated
    public Map<String, Object> getCustomerInfo() {
        return customer_info;
    }

    @Override
    public Double getDiscountTotal() {
        return discount_total;
    }

    /**
     * The stored Cart.Error array is returned by reference through its ErrorApi supertype, which
     * Java array covariance permits.
     */
    @Override
    public ErrorApi[] getErrors() {
        return errors;
    }

    @Deprecated
    public GiftCard getGiftCard() {
        return giftCard;
    }

    @Deprecated
    public String getOrderNumber() {
        return order_no;
    }

    @Override
    public Double getOrderTotal() {
        return order_total;
    }

    @Deprecated
    public List<PaymentInstrument> getPaymentInstruments() {
        return payment_instruments;
    }

    @Deprecated
    public Map<String, Object> getPaymentMethod() {
        return payment_method;
    }

    @Override
    public Double getProductSubTotal() {
        // sub_total wins whenever it is non-null, even when zero; only a null sub_total falls
        // through. For example, sub_total null and product_sub_total 12.5 gives 12.5, while both
        // null gives null.
        return (sub_total == null ? product_sub_total : sub_total);
    }

    @Deprecated
    public Double getProductTotal() {
        return product_total;
    }

    @Deprecated
    public Item[] getProducts() {
        return product_items;
    }

    @Override
    public SectionApi[] getSections() {
        return sections;
    }

    @Deprecated
    public ShippingInfo[] getShipments() {
        return shipments;
    }

    @Deprecated
    public Address getShippingAddress() {
        // Only the first shipment is consulted and later ones are ignored; a null or empty
        // shipments array yields null.
        if (shipments != null && shipments.length > 0) {
            return shipments[0].getShippingAddress();
        }
        return null;
    }

    @Deprecated
    public ShippingMethods.Method getShippingMethod() {
        // Follows the same first-shipment rule as getShippingAddress, returning null for a null or
        // empty array.
        if (shipments != null && shipments.length > 0) {
            return shipments[0].getShippingMethod();
        }
        return null;
    }

    @Override
    public Double getShippingTotal() {
        return shipping_total;
    }

    @Deprecated
    public String getStatus() {
        return status;
    }

    @Deprecated
    public Boolean getSuccess() {
        return success;
    }

    @Override
    public Double getTaxTotal() {
        return tax_total;
    }

    @Override
    public Long getTotalProductCount() {
        // Starts at 0 rather than null, so a cart whose sections array is null reports zero
        // products.
        Long result = 0L;
        if (sections != null) {
            // Sums into a primitive long and boxes once after the loops; null sections are
            // skipped. Example: sections holding quantities [2, null] and [3] give 2 + 1 + 3 = 6.
            long total = 0L;
            for (Section section : sections) {
                if (section != null) {
                    ECommChildProduct[] products = section.getProducts();
                    if (products != null) {
                        for (ECommChildProduct product : products) {
                            Long quantity = product.getQuantity();
                            // a product without a quantity counts as one
                            total += (quantity == null ? 1 : quantity);
                        }
                    }
                }
            }
            result = Long.valueOf(total);
        }
        return result;
    }

    @Deprecated
    public List<Map<String, Object>> getWarnings() {
        return warnings;
    }

    @Deprecated
    public boolean isEmpty() {
        // Looks only at the deprecated product_items, so a cart whose products appear only in
        // sections still reports empty.
        return product_items == null || product_items.length <= 0;
    }

    // <editor-fold defaultstate="collapsed" desc="SubClasses">

    @Deprecated
    public static class ShippingItem implements Serializable {
        /**
         * One priced line of a deprecated shipment, reached through ShippingInfo.getShippingItems.
         */
        protected Double adjusted_price;
        protected String item_text;
        protected Double price;

        public Double getAdjustedPrice() {
            return adjusted_price;
        }

        public String getItemText() {
            return item_text;
        }

        public Double getPrice() {
            return price;
        }
    }

    @Deprecated
    public static class ShippingInfo implements Serializable {
        /**
         * Cart.getShippingAddress and getShippingMethod read these two fields from the first
         * element of shipments.
         */
        protected Address shipping_address;
        protected ShippingMethods.Method shipping_method;
        protected ShippingItem[] shipping_items;

        public Address getShippingAddress() {
            return shipping_address;
        }

        public ShippingItem[] getShippingItems() {
            return shipping_items;
        }

        public ShippingMethods.Method getShippingMethod() {
            return shipping_method;
        }
    }

    /**
     * Legacy product line stored in product_items. Most getters return raw fields, while getColor,
     * getMasterId, getQuantityAsString and getSelectors derive their values.
     */
    @Deprecated
    public static class Item implements Serializable {
        protected Double adjusted_price;
        protected Double base_price;
        protected String brand;
        protected String c_color;
        protected String c_refinementColor;
        protected String c_size;
        protected Long grpid;
        protected String image_url;
        protected String item_text;
        protected String long_descr;
        protected String manufacturer;
        protected Map<String, Object> master;
        protected String mpn;
        protected Map<String, Object> parent;
        protected Long parent_grpid;
        protected Double price;
        protected String product_id;
        protected String product_name;
        protected Long quantity;
        protected String retailerproductid;
        protected Long retailer_id;
        protected String short_descr;
        protected String sku;
        protected Map<String, Object> supplemental_data;

        public Double getAdjustedPrice() {
            return adjusted_price;
        }

        public Double getBasePrice() {
            return base_price;
        }

        public String getBrand() {
            return brand;
        }

        public String getColor() {
            // TextUtils.isEmpty treats null and "" alike, so an empty c_color falls back to
            // c_refinementColor, which may itself be null.
            return TextUtils.isEmpty(c_color) ? c_refinementColor : c_color;
        }

        public Long getGrPid() {
            return grpid;
        }

        public String getImageUrl() {
            return image_url;
        }

        public String getItemText() {
            return item_text;
        }

        public String getLongDescription() {
            return long_descr;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getMasterId() {
            // Yields "" rather than null when master is null, lacks "master_id", or holds a
            // non-String value there, so callers get a usable string in every case.
            return (master != null && master.containsKey("master_id") && master.get("master_id") instanceof String)
                    ? (String) master.get("master_id")
                    : "";
        }

        public String getMpn() {
            return mpn;
        }

        public Map<String, Object> getParent() {
            return parent;
        }

        public Long getParentGrPid() {
            return parent_grpid;
        }

        public Double getPrice() {
            return price;
        }

        public String getProductId() {
            return product_id;
        }

        public String getProductName() {
            return product_name;
        }

        public Long getQuantity() {
            return quantity;
        }

        public String getQuantityAsString() {
            // A null quantity maps to "" rather than "null"; otherwise the decimal form is
            // returned, e.g. 3 becomes "3".
            if (quantity == null) {
                return "";
            }
            String result = "";
            try {
                result = Long.toString(quantity);
            } catch (Throwable e) {
            }
            return result;
        }

        /**
         * Get the Retailer ID this item is from.
         */
        public Long getRetailerId() {
            return retailer_id;
        }

        public String getRetailerProductId() {
            return retailerproductid;
        }

        @SuppressWarnings("unchecked")
        public List<ProductSelector> getSelectors() {
            // Selectors come from the parent map's "supplemental_data", not from this item's own
            // supplemental_data field. With no parent, getAllSelectors receives null and returns
            // an empty list. A non-Map value under that key fails the cast.
            Map<String, Object> supplementalData = (parent != null ? (Map<String, Object>) parent.get("supplemental_data") : null);
            return ProductSelector.getAllSelectors(supplementalData);
        }

        public String getShortDescription() {
            return short_descr;
        }

        public String getSize() {
            return c_size;
        }

        public String getSku() {
            return sku;
        }

        public Map<String, Object> getSupplementalData() {
            return supplemental_data;
        }
    }

    /**
     * One group of cart products with its own address, currency and totals, exposed through
     * SectionApi.
     */
    public static class Section implements SectionApi, Serializable {
        protected Address address;
        protected String currency;
        protected Double discount_total;
        protected ECommChildProduct[] products;
        protected String section_type;
        protected Double shipping_total;
        protected Double sub_total;
        protected Double tax_total;
        @Deprecated
        protected Warning[] warnings;

        @Override
        public EComm.AddressApi getAddress() {
            // The stored Address is handed back through EComm.AddressApi, the type SectionApi
            // declares.
            return address;
        }

        @Override
        public String getCurrency() {
            return currency;
        }

        @Override
        public Double getDiscountTotal() {
            return discount_total;
        }

        @Override
        public ECommChildProduct[] getProducts() {
            // Cart.getTotalProductCount iterates this array and reads each product's quantity,
            // counting a missing quantity as one.
            return products;
        }

        @Override
        public String getSectionType() {
            return section_type;
        }

        @Override
        public Double getShippingTotal() {
            return shipping_total;
        }

        @Override
        public Double getSubTotal() {
            return sub_total;
        }

        @Override
        public Double getTaxTotal() {
            return tax_total;
        }

        @Deprecated
        public Warning[] getWarnings() {
            return warnings;
        }
    }

    /**
     * Message-only entry of the deprecated Section.warnings array.
     */
    public static class Warning implements Serializable {
        protected String message;

        public String getMessage() {
            return message;
        }
    }

    /**
     * One cart error carrying a code, a message and stack-trace text, returned by Cart.getErrors
     * as ErrorApi.
     */
    public static class Error implements ErrorApi, Serializable {
        protected String code;
        protected String message;
        protected String stacktrace;

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getStacktrace() {
            return stacktrace;
        }
    }
    // </editor-fold>
}
