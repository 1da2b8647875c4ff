/*
 * Registers the shopping-list feature with the SDK and forwards add, fetch and remove calls to
 * request objects obtained from its controller, passing the caller's callback to each request's
 * make and returning its Future. onPreExecute installs DefaultShoppingListController when no
 * controller is set. The three request methods need that step, or another assignment of
 * controller, to have happened first; otherwise the controller call throws NullPointerException.
 * doInBackground does no work and returns null, matching the Void type.
 */
package com.welsavel.sdk.list;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.account.WelsavelAccountManager;
import com.welsavel.sdk.concurrent.DependsOnFeatures;
import com.welsavel.sdk.list.request.ShoppingList;
import com.welsavel.sdk.network.model.SdkRequestCallback;

import java.util.concurrent.Future;

@DependsOnFeatures(WelsavelAccountManager.class)
public class ShoppingListManager extends SdkFeature<Void> {
    /**
     * Package-private, so code in this package can assign another controller before onPreExecute,
     * which replaces it only when null.
     */
    SdkShoppingListController controller;

    /**
     * Ensure a ShoppingListManager instance is registered.
     *
     * @throws IllegalStateException
     */
    protected static void ensureInstance() {
        if (WelsavelSdk.getSdkFeature(ShoppingListManager.class) == null) {
            throw new IllegalStateException("Must start SDK ShoppingList Feature with WelsavelSdk.with() first.");
        }
    }

    @Deprecated
    public static ShoppingListManager getInstance() {
        // The feature is looked up twice: ensureInstance throws IllegalStateException when none is
        // registered, and the second lookup returns it.
        ensureInstance();
        return WelsavelSdk.getSdkFeature(ShoppingListManager.class);
    }

    public Future<ShoppingList> addShoppingList(String data, SdkRequestCallback<ShoppingList> callback) {
        return controller.getShoppingListAddRequest(getSdk(), data).make(getContext(), callback);
    }

    @Override
    protected Void doInBackground() {
        return null;
    }

    public Future<ShoppingList> fetchShoppingList(SdkRequestCallback<ShoppingList> callback) {
        return controller.getShoppingListFetchRequest(getSdk()).make(getContext(), callback);
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-list";
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    @Override
    protected boolean onPreExecute() {
        if (controller == null) {
            controller = new DefaultShoppingListController();
        }

        return true;
    }

    public Future<ShoppingList> removeShoppingList(String data, SdkRequestCallback<ShoppingList> callback) {
        return controller.getShoppingListRemoveRequest(getSdk(), data).make(getContext(), callback);
    }
}
