/*
 * Contract for building shopping-list requests, so ShoppingListManager takes its add, fetch and
 * remove requests from a replaceable controller instead of constructing them itself.
 */
package com.welsavel.sdk.list;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.list.request.ShoppingListAddRequest;
import com.welsavel.sdk.list.request.ShoppingListFetchRequest;
import com.welsavel.sdk.list.request.ShoppingListRemoveRequest;

public interface SdkShoppingListController {
    ShoppingListAddRequest getShoppingListAddRequest(WelsavelSdk sdk, String data);

    ShoppingListFetchRequest getShoppingListFetchRequest(WelsavelSdk sdk);

    ShoppingListRemoveRequest getShoppingListRemoveRequest(WelsavelSdk sdk, String data);
}
