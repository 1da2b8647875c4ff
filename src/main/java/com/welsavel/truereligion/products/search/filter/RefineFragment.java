/*
 * Shows the filter screen for one tab of search results and writes the user's choice back into the
 * shared per-tab state in SharedFiltersToApply. newInstance packs the incoming filters and rules
 * as JSON text into the fragment arguments. onCreateView parses them, reads the tab's current
 * filters, builds a RefineOptionsView seeded with them, and registers itself as that view's
 * controller. When the view reports a finished selection, or the toolbar Clear button is pressed,
 * the tab's entry is rebuilt keeping only its sort, then the screen either closes or stays.
 * onResume and onPause switch toolbar and close-button state on and off and record metrics events.
 */
package com.welsavel.truereligion.products.search.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.products.collection.SortAndFilters;
import com.welsavel.truereligion.products.search.SharedFiltersToApply;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;

import java.util.LinkedHashMap;

public class RefineFragment extends Fragment implements RefineOptionsView.Controller {

    /**
     * Shown in the shared toolbar from onCreate.
     */
    private final static String TITLE = "Filter By";

    /**
     * Keys under which newInstance stores the filters and rules as JSON text plus the tab index;
     * onCreateView reads the same keys, so both sides must stay in step.
     */
    private static final String BUNDLE_ARG_FILTERS_TO_APPLY = "BUNDLE_ARG_FILTERS_TO_APPLY";
    private static final String BUNDLE_ARG_REFINE_RULES = "BUNDLE_ARG_REFINE_RULES";
    private static final String BUNDLE_ARG_TAB_POSITION = "BUNDLE_ARG_TAB_POSITION";

    protected Navigator navigator = Navigator.navigate();
    /**
     * Set only in onCreateView from the arguments. onSelectionComplete and
     * onRefineResetFiltersClicked use it to pick the tab slot, so they depend on the view having
     * been created first.
     */
    protected int tabIndex;

    private RefineOptionsView refineOptionsView;

    private final static String TAG = RefineFragment.class.getCanonicalName();

    /**
     * Both objects are turned into JSON with getJsonString immediately, so neither may be null.
     * Arguments set here are kept by the framework when the fragment is recreated.
     */
    public static Fragment newInstance( final SortAndFilters.FiltersToApply filtersToApply,
                                        final SortAndFilters.FilterRule filterRule,
                                        final int tabIndex) {
        RefineFragment refineFragment = new RefineFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_ARG_FILTERS_TO_APPLY, filtersToApply.getJsonString());
        args.putString(BUNDLE_ARG_REFINE_RULES, filterRule.getJsonString());
        args.putInt(BUNDLE_ARG_TAB_POSITION, tabIndex);
        refineFragment.setArguments(args);

        return refineFragment;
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
        // Each change made here is undone in onPause, so the toolbar is restored whenever the
        // screen leaves the foreground.
        navigator.enableAppBarScroll(false);
        navigator.showCloseButton(true);
        // The close button acts as Cancel: it goes back without writing to SharedFiltersToApply,
        // so the tab keeps its earlier filters.
        navigator.enableCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigate().back();
                MetricsHistoryHolder.trackAndContinue( "Cancel" );
                //since Cancel does NOT update SharedFiltersToApply, we have to remove both
                //the "Cancel" event and the original "Filter" event
                MetricsHistoryHolder.removePlace();
                MetricsHistoryHolder.removePlace();
            }
        });
        // Tracked on every resume; this is the Filter event the close handler removes along with
        // Cancel.
        MetricsHistoryHolder.trackAndContinue( "Filter" );
    }

    @Override
    public void onPause() {
        super.onPause();
        navigator.enableAppBarScroll(true);
        navigator.showCloseButton(false);
        // Also hides the Clear button that displayRefineResetLink may have shown.
        AppToolBarService.setToolbarRefineResetButton(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = this.getArguments();
        if (bundle == null) {
            Navigator.navigate().back();
            Log.e(TAG, String.format("No RefineRules found under bundle parameter", BUNDLE_ARG_REFINE_RULES));
        }
        if (bundle.containsKey(BUNDLE_ARG_REFINE_RULES) == false) {
            Navigator.navigate().back();
            Log.e(TAG, String.format("No RefineRules found under bundle parameter", BUNDLE_ARG_REFINE_RULES));
        } else {
            String filtersToApplyJson = bundle.getString(BUNDLE_ARG_FILTERS_TO_APPLY);
            String refineRulesJson = bundle.getString(BUNDLE_ARG_REFINE_RULES);
            tabIndex = bundle.getInt(BUNDLE_ARG_TAB_POSITION);
            SharedFiltersToApply.setLastTabPosition(tabIndex);

            try {
                SortAndFilters.FiltersToApply filtersToApply = SortAndFilters.FiltersToApply.fromJsonString(filtersToApplyJson);
                SortAndFilters.FilterRule filterRules = SortAndFilters.FilterRule.fromJsonString(refineRulesJson);
                // This tab's current state, read from shared maps keyed by tab index, seeds the
                // view so that earlier choices show as selected.
                SortAndFilters.FiltersToApply existingFilter = SharedFiltersToApply.getMapFiltersToTabs().get(tabIndex);
                LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> existingMapTagToSelectedFilters = SharedFiltersToApply.getMapTagToSelectedFiltersToTabs().get(tabIndex);
                SortAndFilters.FilterRule existingFilterRules;
                // With no stored filter the view starts from an empty rule set; for example, a
                // first visit to tab 2 shows nothing selected.
                if( existingFilter.getFilter() != null) {
                    existingFilterRules = new SortAndFilters.FilterRule(existingFilter.getFilter());
                }
                else {
                    existingFilterRules = new SortAndFilters.FilterRule();
                }
                refineOptionsView = new RefineOptionsView(filtersToApply, filterRules, existingFilterRules, existingMapTagToSelectedFilters, getActivity(), null, 0);
                refineOptionsView.setController(this);
            } catch (Exception e) {
                String errorMessage = "error parsing";
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                }
                Log.e(TAG, errorMessage);
            }
        }
        //set up click listener for the "Clear" button
        AppToolBarService.setRefineResetClickListener(new AppToolBarService.RefineResetClickListener() {
            @Override
            public void onRefineResetClicked() {
                // The view is reset first and the tab's shared state is cleared next, so the
                // screen and the stored filters agree.
                refineOptionsView.resetRefineOptions();
                onRefineResetFiltersClicked();
            }
        });

        return refineOptionsView;
    }

    @Override
    public void onSelectionComplete(SortAndFilters.FiltersToApply filtersToApply, LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> mapTagToSelectedFilters) {
        // Builds a new FiltersToApply instead of editing the stored one. Sort and sort name come
        // from the tab's existing entry, filter and refine count come from the selection, and both
        // shared maps are replaced for the tab before going back.
        SortAndFilters.FiltersToApply existingFilter = SharedFiltersToApply.getMapFiltersToTabs().get(tabIndex);
        SortAndFilters.FiltersToApply newFiltersToApply = new SortAndFilters.FiltersToApply();
        newFiltersToApply.setSort(existingFilter.getSort());
        newFiltersToApply.setSortName(existingFilter.getSortName());
        newFiltersToApply.setFilter(filtersToApply.getFilter());
        newFiltersToApply.setRefineCount(filtersToApply.getRefineCount());
        SharedFiltersToApply.putIntoMap(tabIndex, newFiltersToApply);
        SharedFiltersToApply.putIntoMapTagToSelectedFiltersToTabs(tabIndex, mapTagToSelectedFilters);
        Navigator.navigate().back();
    }

    /**
     * Same rebuild as onSelectionComplete but without filter or refine count: only sort and sort
     * name survive, and the tag map becomes empty. It does not navigate back, so the user stays on
     * this screen.
     */
    public void onRefineResetFiltersClicked() {
        SortAndFilters.FiltersToApply existingFilter = SharedFiltersToApply.getMapFiltersToTabs().get(tabIndex);
        SortAndFilters.FiltersToApply newFiltersToApply = new SortAndFilters.FiltersToApply();
        newFiltersToApply.setSort(existingFilter.getSort());
        newFiltersToApply.setSortName(existingFilter.getSortName());
        SharedFiltersToApply.putIntoMap(tabIndex, newFiltersToApply);
        SharedFiltersToApply.putIntoMapTagToSelectedFiltersToTabs(tabIndex, new LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule >());
        // Clear is tracked and one place is then removed, whereas the close handler removes two.
        MetricsHistoryHolder.trackAndContinue( "Clear" );
        MetricsHistoryHolder.removePlace();
    }

    @Override
    public void displayRefineResetLink(boolean showResetLink) {
        AppToolBarService.setToolbarRefineResetButton( showResetLink );
    }
}
