/*
 * Builds product search and product detail requests by handing each argument unchanged to the
 * matching request constructor. The factory keeps no state, so one instance can be shared and its
 * methods called in any order, and it adds no validation or defaults of its own.
 */
package com.welsavel.sdk.catalog;

import android.content.Context;

import com.welsavel.sdk.catalog.request.product.ProductRequest;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchRequest;

@Deprecated
class RequestFactory {

    /**
     * Create a Product Search Request for the given query.
     * @param keywords
     * @param radius
     * @return
     */
    public ProductSearchRequest createSearchRequest(final Context context,
                                                    final String keywords,
                                                    final double radius,
                                                    final int pageIndex,
                                                    final int itemsPerPage,
                                                    final int distanceUnit,
                                                    final boolean forCacheear) {
        // pageIndex, itemsPerPage and distanceUnit are all ints, so a swap in their order here
        // would still compile; they are passed in the same order as this method's parameters.
        return new ProductSearchRequest(context, keywords, radius, pageIndex, itemsPerPage, distanceUnit, forCacheear);
    }

    /**
     * Same as the overload above but takes explicit coordinates instead of the boolean flag; they
     * are boxed Doubles, so a caller may pass null, and this method forwards them without
     * checking.
     */
    public ProductSearchRequest createSearchRequest(final Context context,
                                                    final String keywords,
                                                    final double radius,
                                                    final int pageIndex,
                                                    final int itemsPerPage,
                                                    final int distanceUnit,
                                                    final Double latitude,
                                                    final Double longitude ) {
        return new ProductSearchRequest(context, keywords, radius, pageIndex, itemsPerPage, distanceUnit, latitude, longitude);
    }

    /**
     * Create a Product details Request for the given query.
     * @param productId
     * @param radius
     * @return
     */
    public ProductRequest createProductRequest(final Context context,
                                               final long productId,
                                               final double radius) {
        // No store id is given here; the overload below adds one and otherwise forwards the same
        // arguments.
        return new ProductRequest(context, productId, radius);
    }

    public ProductRequest createProductRequest(final Context context,
                                               final long productId,
                                               final double radius,
                                               final long storeId) {
        return new ProductRequest(context, productId, radius, storeId);
    }
}
