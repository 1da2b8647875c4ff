package com.welsavel.truereligion.products.search;

import android.util.Pair;

import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.truereligion.products.collection.SortAndFilters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * We'll use this class to share the filters info between fragments, this class above will hold
 * the tab position for each fragment and the position and filters for each tab,
 * we can use this for example to check which tab is tap and restore the filters
 */
public class SharedFiltersToApply {

    /**
     * This map will hold for key the tab position and like value the FiltersToApply associated to
     * each tab
     */
    public static LinkedHashMap<Integer, SortAndFilters.FiltersToApply> mapFiltersToTabs;
    /**
     * This map will hold for key the tab position and like value the refinement tags associated to
     * each tab
     */
    public static LinkedHashMap<Integer, LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule>> mapTagToSelectedFiltersToTabs;
    /**
     * The last tab position active
     */
    public static int lastTabPosition;

    /**
     * Returns the Map of filters with the key possitions and FilterToApp associated for each tab
     * @return LinkedHashMap of filters
     */
    public static LinkedHashMap<Integer, SortAndFilters.FiltersToApply> getMapFiltersToTabs() {
        // Null until a caller assigns the field; the setters and putIntoMap do not create it.
        return mapFiltersToTabs;
    }

    /**
     * Returns the Map of refinement tags with the key possitions and refinement tag associated for each tab
     * @return LinkedHashMap of refinement tag
     */
    public static LinkedHashMap<Integer, LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule>> getMapTagToSelectedFiltersToTabs() {
        return mapTagToSelectedFiltersToTabs;
    }

    /**
     * Set the empty map for each tab
     * @param mapsToTabsQuantity number of tabs
     */
    public static void setMapFiltersToTabs(int mapsToTabsQuantity) {
        // Writes keys 0 to mapsToTabsQuantity - 1, replacing any existing entries at those keys;
        // entries at higher keys are left. For example, 3 gives empty FiltersToApply at keys 0, 1
        // and 2.
        for (int i = 0; i < mapsToTabsQuantity; i++){
            SortAndFilters.FiltersToApply filterMap = new SortAndFilters.FiltersToApply();
            putIntoMap(i, filterMap);
        }
    }

    /**
     * Set the empty map for each tab
     * @param mapsToTabsQuantity number of tabs
     */
    public static void setMapTagToSelectedFiltersToTabs(int mapsToTabsQuantity) {
        for (int i = 0; i < mapsToTabsQuantity; i++){
            // Each tab gets its own map instance so tags chosen in one tab do not show up in
            // another.
            LinkedHashMap<Pair<Long,Long>, SearchFilters.FilterRule> filterMap = new LinkedHashMap<>();
            putIntoMapTagToSelectedFiltersToTabs(i, filterMap);
        }
    }

    /**
     * Put a value into the Filter map by key position
     * @param tabPosition int tabPosition
     * @param filters FiltersToApply to attach to the tabPossition
     */
    public static void putIntoMap(int tabPosition, SortAndFilters.FiltersToApply filters) {
        // Throws NullPointerException if mapFiltersToTabs has not been assigned.
        getMapFiltersToTabs().put(tabPosition, filters);
    }

    /**
     * Put a value into the Refinement tag map by key position
     * @param tabPosition int tabPosition
     * @param filterMap map of selected filter rules to attach to the tabPossition
     */
    public static void putIntoMapTagToSelectedFiltersToTabs(int tabPosition, LinkedHashMap<Pair<Long,Long>, SearchFilters.FilterRule> filterMap) {
        // Throws NullPointerException if mapTagToSelectedFiltersToTabs has not been assigned.
        getMapTagToSelectedFiltersToTabs().put(tabPosition, filterMap);
    }

    public static int getLastTabPosition() {
        return lastTabPosition;
    }

    public static void setLastTabPosition(int lastTabPosition) {
        SharedFiltersToApply.lastTabPosition = lastTabPosition;
    }

    /**
     * Will check if the is filters available to apply on tabs,
     * will bring true even when it detect sorting available
     * @return boolean to check if we show the toolbar filter action
     */
    public static boolean hasFilterToApply() {
        // Stays false when the map is null or empty, so the filter action is hidden.
        boolean result = false;
        // Checks if the main Maps are not null
        if (getMapFiltersToTabs() != null) {
            //look for the filters map
            for (Map.Entry<Integer, SortAndFilters.FiltersToApply> map : getMapFiltersToTabs().entrySet()) {
                SortAndFilters.FiltersToApply filters = map.getValue();
                // for each filter map check if there are filter and sort refinements
                if (filters != null) {
                    // A filter only counts when it has both a non-empty filter array and a
                    // non-zero refine count.
                    if ((filters.getFilter() != null && filters.getFilter().length != 0)
                            && filters.getRefineCount() != 0) {
                        result = true;
                        break;
                    } else if ((filters.getSort() != null && filters.getSort().length != 0)
                            && filters.getSortName() != null) {
                        result = true;
                        break;
                    }

                }
            }
        }
        return result;
    }

}
