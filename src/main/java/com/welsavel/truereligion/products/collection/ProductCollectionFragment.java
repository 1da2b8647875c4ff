/*
 * Hosts a ProductCollectionView for one search query held in the fragment arguments. onCreateView
 * builds a new view and runs the search on it, and onResume sets the toolbar title from the stored
 * title, falling back to the query.
 */
package com.welsavel.truereligion.products.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.products.search.SearchProductsAPI;

/**
 * Shows the products found for a query in a ProductCollectionView. The search runs each time the
 * view is built, so coming back from the sort or filter screens searches again with the filters
 * chosen there.
 */
public class ProductCollectionFragment extends Fragment implements SearchProductsAPI {

    public static final String TAG = ProductCollectionFragment.class.getSimpleName();

    /**
     * Key of the title argument; the query uses PARAM_SEARCH_QUERY from SearchProductsAPI.
     */
    private static final String PARAM_TITLE = "PARAM_TITLE";

    protected ProductCollectionView productCollectionView;

    /**
     * @param query      the search query
     * @param title      the toolbar title; the query is shown when it is empty
     * @param breadcrumb the path that led here; callers pass an empty string and it is not shown
     */
    public static ProductCollectionFragment newInstance(String query, String title, String breadcrumb) {
        ProductCollectionFragment fragment = new ProductCollectionFragment();
        Bundle args = new Bundle();
        // Only the query and title are stored; the breadcrumb argument is dropped.
        args.putString(PARAM_SEARCH_QUERY, query);
        args.putString(PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view builds its own SearchProductsPresenter, which needs the activity as context.
        productCollectionView = new ProductCollectionView(getActivity());
        // A fresh view is built on each call, so the earlier view's products and paging state are
        // not carried over.
        productCollectionView.performSearch(getQuery());
        return productCollectionView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getArguments() != null ? getArguments().getString(PARAM_TITLE) : null;
        // A null or empty title shows the query instead, e.g. title "" and query "jeans" give
        // "jeans".
        AppToolBarService.setTitle(TextUtils.isEmpty(title) ? getQuery() : title);
    }

    protected String getQuery() {
        // A missing argument bundle or query key yields "" rather than null.
        return getArguments() != null ? getArguments().getString(PARAM_SEARCH_QUERY, "") : "";
    }
}
