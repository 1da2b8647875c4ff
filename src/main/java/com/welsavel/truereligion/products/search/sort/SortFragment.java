/*
 * Shows the sort options screen for one product tab and writes the chosen sort back into the
 * shared per-tab filter map. The three-argument factory packs the tab's filters and sort rules as
 * JSON strings, plus the tab position, into the arguments. onCreateView parses them and builds a
 * SortOptionsView with this fragment as its controller. When the view confirms,
 * onSelectionComplete merges the new sort with the tab's existing filter, stores it and navigates
 * back. onResume and onPause switch the toolbar's close button and app bar scrolling on and off as
 * a pair, so these toolbar settings last only while this screen is shown.
 */
package com.welsavel.truereligion.products.search.sort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.products.collection.SortAndFilters;
import com.welsavel.truereligion.products.search.SearchProductsAPI;
import com.welsavel.truereligion.products.search.SharedFiltersToApply;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;

public class SortFragment extends Fragment implements SearchProductsAPI, SortOptionsView.Controller {
    private static final String TAG = SortFragment.class.getCanonicalName();
    private static final String TITLE = "Sort By";
    private SortOptionsView sortOptionsView;
    /**
     * Tab position read from the arguments in onCreateView. It keys the shared filter map both
     * when the existing filter is read and when the new one is stored, so it must be set before
     * onSelectionComplete runs.
     */
    protected int tabIndex;

    public static SortFragment newInstance(SortFilterBuckets sortFilterBuckets) {
        SortFragment fragment = new SortFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_SORT_OPTIONS", sortFilterBuckets);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Serialises the filters and rules to JSON because the arguments bundle carries them as
     * strings. onCreateView parses them back with the matching fromJsonString calls under the same
     * keys.
     */
    public static SortFragment newInstance(SortAndFilters.FiltersToApply filtersToApply, SortAndFilters.SortRules sortRules, int tabPosition) {
        SortFragment fragment = new SortFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM FILTERS TO APPLY", filtersToApply.getJsonString());
        bundle.putString("PARAM_SORT_OPTIONS", sortRules.getJsonString());
        bundle.putInt("PARAM TAB POSITION", tabPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        AppToolBarService.setTitle(TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.navigate().enableAppBarScroll(false);
        Navigator.navigate().showCloseButton(true);
        // The close button leaves without applying anything: it tracks Close, pops two entries off
        // the metrics history and goes back, leaving the shared filter map untouched.
        Navigator.navigate().enableCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricsHistoryHolder.trackAndContinue("Close");
                MetricsHistoryHolder.removePlace();
                MetricsHistoryHolder.removePlace();
                Navigator.navigate().back();
            }
        });
        MetricsHistoryHolder.trackAndContinue("Sort");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the toolbar changes made in onResume.
        Navigator.navigate().enableAppBarScroll(true);
        Navigator.navigate().showCloseButton(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SortAndFilters.SortRules sortRules = null;
        SortAndFilters.FiltersToApply filtersToApply = null;

        // Without arguments nothing can be built, so the screen goes back and returns no view.
        if (getArguments() == null) {
            Navigator.navigate().back();
            Log.e(TAG, String.format("No SortRules found under bundle parameter %s.", "PARAM_SORT_OPTIONS"));
            return null;
        } else {
            if (!getArguments().containsKey("PARAM_SORT_OPTIONS")) {
                Navigator.navigate().back();
                Log.e(TAG, String.format("Bundle parameter %s did not contain an instance of %s.", "PARAM_SORT_OPTIONS", SortAndFilters.SortRules.class.getCanonicalName()));
            }
        }


        String filtersToApplyJson = getArguments().getString("PARAM FILTERS TO APPLY");
        String sortRulesJson = getArguments().getString("PARAM_SORT_OPTIONS");
        // Bundle.getInt yields 0 when the key is absent, so arguments without a tab position are
        // treated as the first tab.
        tabIndex  = getArguments().getInt("PARAM TAB POSITION");
        // Records this tab as the last one used in the shared store before any parsing, so this
        // happens even if parsing later fails.
        SharedFiltersToApply.setLastTabPosition(tabIndex);
        // The tab's filter is passed, so the options view starts with the sort in force checked.
        SortAndFilters.FiltersToApply existingFilter = SharedFiltersToApply.getMapFiltersToTabs().get(tabIndex);
        // A parse or construction failure is only logged. The method then returns whatever
        // sortOptionsView already holds, which is null on a fragment's first call.
        try {
            filtersToApply = SortAndFilters.FiltersToApply.fromJsonString(filtersToApplyJson);
            sortRules = SortAndFilters.SortRules.fromJsonString(sortRulesJson);
            sortOptionsView = new SortOptionsView(filtersToApply, sortRules, existingFilter, getActivity(), null, 0);
            sortOptionsView.setController(this);
        } catch (Exception e) {
            String message =  "error parsing";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            Log.e(TAG, message);
        }
        return sortOptionsView;
    }

    @Override
    public void onSelectionComplete(SortAndFilters.FiltersToApply filtersToApply) {
        // Builds a fresh FiltersToApply instead of storing the one passed in. Only the sort and
        // its name come from the selection; the refinement filter and refine count are copied from
        // the tab's current entry, so changing the sort keeps the filters already applied. If the
        // tab has no entry, the new object holds the sort alone.
        SortAndFilters.FiltersToApply existingFilter = SharedFiltersToApply.getMapFiltersToTabs().get(tabIndex);
        SortAndFilters.FiltersToApply newFiltersToApply = new SortAndFilters.FiltersToApply();
        newFiltersToApply.setSort(filtersToApply.getSort());
        newFiltersToApply.setSortName(filtersToApply.getSortName());
        if (existingFilter != null) {
            newFiltersToApply.setFilter(existingFilter.getFilter());
            newFiltersToApply.setRefineCount(existingFilter.getRefineCount());
        }

        // Replaces any earlier entry stored under this tab index.
        SharedFiltersToApply.putIntoMap(tabIndex, newFiltersToApply);
        // The chosen sort is tracked; with every row unchecked there is none, and the list is
        // shown unsorted.
        if (newFiltersToApply.getSort() != null) {
            MetricsHistoryHolder.trackAndContinue(newFiltersToApply.getSort(0));
        }
        Navigator.navigate().back();
    }
}
