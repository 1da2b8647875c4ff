/*
 * Builds the browse screen's data for its ViewProtocol: the catalog's category list, or a jump to
 * the product list of one category. requestData starts the loader and routes on the action string.
 * Every answer, including failures, goes through onActionComplete, which stops the loader and
 * hands the action and a SimpleResponseProtocol to the view. Fetching categories is asynchronous:
 * the callback is kept in browseCallback until the SDK answers, then cleared.
 */
package com.welsavel.truereligion.products.browse;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.welsavel.sdk.catalog.CatalogManager;
import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.sdk.catalog.search.BaseBrowseCallback;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;

import java.util.List;

/**
 * Orchestrates the connectivity between the browse views and the catalog: fetches the categories
 * and opens the product list of a selected category.
 */
public class BrowseProductsPresenter implements PresenterProtocol, BrowseProductsAPI {
    // region Properties -----------------------------------------------------------------------------

    // TAG
    protected static final String TAG = BrowseProductsPresenter.class.getSimpleName();

    // Navigator
    protected Navigator navigator = Navigator.navigate();

    // ViewProtocol
    protected ViewProtocol view;

    protected Context context;

    /**
     * The SDK keeps its callbacks weakly, so the pending one is held here until it answers.
     */
    protected BaseBrowseCallback browseCallback;

    // endregion ------------------------------------------------------------------------------------

    // region Configuration --------------------------------------------------------------------------

    public BrowseProductsPresenter(Context context, ViewProtocol view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Answers already pending are delivered to whichever view is set when they arrive, because
     * onActionComplete reads this field at that moment.
     */
    @Override public void setView(@NonNull ViewProtocol view) {
        this.view = view;
    }

    // endregion ------------------------------------------------------------------------------------

    // region PresenterProtocol ----------------------------------------------------------------------

    @Override public void requestData(@NonNull String action, @Nullable Object params) {
        // Every path below reaches onActionComplete, which stops the loader again.
        navigator.startLoading();
        // This check must come before the switch, because switching on a null String throws a
        // NullPointerException despite the @NonNull annotation.
        if (action == null) {
            onActionComplete(action,
                    new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action was null!", null));
            return;
        }
        switch (action) {
            case REQUEST_CATEGORIES:
                fetchCategories(action);
                break;
            case REQUEST_PRODUCT_SEARCH:
                // The search needs a Category whose query is neither null nor empty. A missing
                // category, another type or a blank query all fall to BAD_REQUEST without
                // navigating.
                if (params instanceof Category && !TextUtils.isEmpty(((Category) params).getQuery())) {
                    Category category = (Category) params;
                    // Navigation happens first, and the answer echoes the same category as its OK
                    // body. The breadcrumb argument is always an empty string.
                    navigator.toProductList(category.getQuery(), category.getTitle(), "");
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, category));
                } else {
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "No category query to search!", null));
                }
                break;
            // Default action not found
            default:
                // Unknown actions still get an answer, so the loader started above is stopped.
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action not found!", null));
        }
    }

    // endregion ------------------------------------------------------------------------------------

    // region Delegates ------------------------------------------------------------------------------

    protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
        // The loader is stopped before the view is told, so the view sees the loader already
        // hidden when it reacts.
        navigator.stopLoading();
        view.onDataSetChanged(action, responseProtocol);
    }

    // endregion ------------------------------------------------------------------------------------

    // region Helpers --------------------------------------------------------------------------------

    /**
     * Asks the catalog for its category tree; the answer is the list of top level categories, each
     * holding its children.
     */
    protected void fetchCategories(final String action) {
        CatalogManager catalogManager;
        try {
            // getInstance throws IllegalStateException while the SDK feature is not initialized.
            // That case is answered as SERVER_ERROR instead of crashing.
            catalogManager = CatalogManager.getInstance();
        } catch (IllegalStateException e) {
            Log.e(TAG, "SDK feature not initialized!", e);
            onActionComplete(action,
                    new SimpleResponseProtocol(ResponseProtocol.StatusCode.SERVER_ERROR, "SDK feature not initialized!", null));
            return;
        }

        // The callback is stored in the field before the request is sent. A second fetch made
        // before the first answers replaces the reference, so only the latest callback stays held
        // here.
        browseCallback = new BaseBrowseCallback(catalogManager.getSdk().getEnvironment()) {
            @Override
            public void onComplete(GpSearch.BrowseResponseApi resp) {
                // The field is cleared first so the finished callback is no longer held once it
                // has answered.
                browseCallback = null;
                // A null response, a null list and an empty list all count as NO_CONTENT rather
                // than an OK with nothing in it.
                if (resp == null || resp.getCategories() == null || resp.getCategories().isEmpty()) {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, "No categories found!", null));
                } else {
                    List<Category> categories = resp.getCategories();
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, categories));
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                browseCallback = null;
                // For example, message "Timeout", code 504 and no exception give "Timeout (504):
                // ".
                String message = String.format("%s (%d): %s", responseMessage, responseCode, e != null ? e.getMessage() : "");
                // The status is derived from the HTTP-style response code by getErrorType, not
                // fixed.
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.getErrorType(responseCode), message));
            }
        };
        catalogManager.fetchCategories(browseCallback);
    }

    // endregion ------------------------------------------------------------------------------------
}
