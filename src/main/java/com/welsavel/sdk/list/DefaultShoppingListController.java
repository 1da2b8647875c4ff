/*
 * Default factory behind SdkShoppingListController: each call builds a new add, fetch or remove
 * request bound to the given SDK, passing the caller's data string straight to the request
 * constructor. ShoppingListManager uses it when no other controller has been set.
 */
package com.welsavel.sdk.list;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.list.request.ShoppingListAddRequest;
import com.welsavel.sdk.list.request.ShoppingListFetchRequest;
import com.welsavel.sdk.list.request.ShoppingListRemoveRequest;

class DefaultShoppingListController implements SdkShoppingListController {
    /**
     * Holds no fields, so one instance can serve any number of requests.
     */
    public DefaultShoppingListController() {
        // Default Constructor
    }

    @Override
    public ShoppingListAddRequest getShoppingListAddRequest(WelsavelSdk sdk, String data) {
        return new ShoppingListAddRequest(sdk, data);
    }

    @Override
    public ShoppingListFetchRequest getShoppingListFetchRequest(WelsavelSdk sdk) {
        return new ShoppingListFetchRequest(sdk);
    }

    @Override
    public ShoppingListRemoveRequest getShoppingListRemoveRequest(WelsavelSdk sdk, String data) {
        return new ShoppingListRemoveRequest(sdk, data);
    }
}
