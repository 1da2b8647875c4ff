/*
 * Groups three getter-only interfaces for e-commerce data: a child product with prices, stock,
 * text and parent identifiers; the colour and size chosen for it; and a postal address.
 * Implementations decide where each value comes from.
 */
package com.welsavel.sdk.catalog.request.product;

import java.util.Map;

public class EComm {

    /**
     * Numbers and flags are boxed, so an implementation may report any of them as null.
     */
    public interface ChildProductApi {
        String getCurrency();
        Long getGrpid();
        String getImageUrl();
        Long getInStock();
        String getLongDescription();
        String getName();
        Boolean getOnSale();
        String getProductUrl();
        String getRetailerProductId();
        String getShortDescription();
        Double getSalePrice();
        Double getRegularPrice();
        Long getQuantity();
        Map<String, Object> getSupplementalData();
        <S extends SelectedOptionApi> S getSelectedOption();
        String getParentRetailerProductId();
        Long getParentGrpid();
    }

    public interface SelectedOptionApi {
        String getColor();
        String getSize();
    }

    public interface AddressApi {
        String getName();
        String getAddressLine1();
        String getAddressLine2();
        String getCity();
        String getState();
        String getPostalCode();
        String getCountry();
    }
}
