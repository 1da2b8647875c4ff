/*
 * Data holder that implements EComm.ChildProductApi over protected snake_case fields, with a
 * nested SelectedOption for colour and size. This class has no setters or constructors that assign
 * the fields. Each getter returns its field unchanged, so any value never stored reads as null.
 */
package com.welsavel.sdk.catalog.request.product;

import java.util.Map;

public class ECommChildProduct implements EComm.ChildProductApi {
    /**
     * Getter-only; color and size stay null unless a subclass or code in this package sets them.
     */
    public static class SelectedOption implements EComm.SelectedOptionApi {
        protected String color;
        protected String size;


        @Override
        public String getColor() {
            return color;
        }

        @Override
        public String getSize() {
            return size;
        }
    }

    protected String currency;

    protected Long grpid;

    /**
     * Returned by getImageUrl.
     */
    protected String image;

    /**
     * A boxed count returned by getInStock, not a boolean.
     */
    protected Long in_stock;

    protected String long_descr;

    protected String name;

    protected Boolean on_sale;

    protected Long parentgrpid;

    protected String parentretailerproductid;

    protected String product_url;

    protected Long quantity;

    protected Double regular_price;

    protected String retailerproductid;

    protected Double sale_price;

    /**
     * A single selection object, returned by getSelectedOption.
     */
    protected SelectedOption selected_options;

    protected String short_descr;

    protected Map<String, Object> supplemental_data;

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public Long getGrpid() {
        return grpid;
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public Long getInStock() {
        return in_stock;
    }

    @Override
    public String getLongDescription() {
        return long_descr;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Boolean getOnSale() {
        return on_sale;
    }

    @Override
    public Long getParentGrpid() {
        return parentgrpid;
    }

    @Override
    public String getParentRetailerProductId() {
        return parentretailerproductid;
    }

    @Override
    public String getProductUrl() {
        return product_url;
    }

    @Override
    public Long getQuantity() {
        return quantity;
    }

    @Override
    public Double getRegularPrice() {
        return regular_price;
    }

    @Override
    public String getRetailerProductId() {
        return retailerproductid;
    }

    @Override
    public Double getSalePrice() {
        return sale_price;
    }

    /**
     * Narrows the interface's generic method to SelectedOptionApi. A caller that assigns the
     * result through the interface to a more specific subtype gets a ClassCastException at run
     * time if the stored object is not of that subtype.
     */
    @Override
    public EComm.SelectedOptionApi getSelectedOption() {
        return selected_options;
    }

    @Override
    public String getShortDescription() {
        return short_descr;
    }

    @Override
    public Map<String, Object> getSupplementalData() {
        return supplemental_data;
    }
}
