/*
 * Read-only contract for a cart: currency, totals, errors, product count and sections. Nested
 * views describe an error and a section's address, products and totals.
 */
package com.welsavel.sdk.ecommerce.model.cart;

import com.welsavel.sdk.catalog.request.product.EComm;

public interface CartApi {
    String getCurrency();

    Double getDiscountTotal();

    <E extends ErrorApi> E[] getErrors();

    Double getOrderTotal();

    Double getProductSubTotal();

    <S extends SectionApi> S[] getSections();

    Double getShippingTotal();

    Double getTaxTotal();

    Long getTotalProductCount();

    interface ErrorApi {
        String getCode();

        String getMessage();

        String getStacktrace();
    }

    /**
     * The generic getters here and on CartApi let each call site pick the element type unchecked,
     * so asking for a type the implementation does not hold fails at the assignment.
     */
    interface SectionApi {
        <A extends EComm.AddressApi> A getAddress();

        String getCurrency();

        Double getDiscountTotal();

        <C extends EComm.ChildProductApi> C[] getProducts();

        String getSectionType();

        Double getShippingTotal();

        Double getSubTotal();

        Double getTaxTotal();
    }
}
