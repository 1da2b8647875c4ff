/*
 * Fragment that inflates moments_add_fragment and, when the root view is a SearchProductsView,
 * links that view back to the fragment. newInstance sets no arguments.
 */
package com.welsavel.truereligion.products.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.R;

public class SearchProductsFragment extends Fragment
{
    private static final String TAG = SearchProductsFragment.class.getCanonicalName();

    private SearchProductsView searchProductsView;


    public static SearchProductsFragment newInstance()
    {
        // Create new fragment
        final SearchProductsFragment fragment = new SearchProductsFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle state)
    {
        super.onCreate(state);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View view = inflater.inflate(R.layout.moments_add_fragment, container, false);
        // If the layout's root is any other type, the view is returned unlinked and
        // searchProductsView stays null.
        if (view instanceof SearchProductsView){
            searchProductsView = (SearchProductsView)view;
            searchProductsView.setFragment(this);
        }

        return view;
    }


}
