/*
 * Wraps the search library's sort and filter types so they can be saved and restored as JSON
 * strings with Gson. FiltersToApply delegates sort and filter access to its
 * SearchFilters.FiltersToApply and adds a sort name and a refinement count. SortRules and
 * FilterRule wrap arrays of rules, with indexed getters for their fields. FilterRule.filter merges
 * a map of selected filters into one rule per type.
 */
package com.welsavel.truereligion.products.collection;

import android.util.Pair;

import com.google.gson.Gson;
import com.welsavel.sdk.catalog.search.SearchFilters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of helpers for working with sort rules and filters.
 */
public class SortAndFilters {

    /**
     * The sort name and refine count live here, not in the wrapped object, yet getJsonString
     * writes them with it and fromJsonString reads them back.
     */
    public static class FiltersToApply {

        /** Sub object containing additional filter settings to apply to the search. */
        protected SearchFilters.FiltersToApply filtersToApply;

        /** Name of the selected sort. */
        protected String sortName;

        /** The number of refinements applied. */
        protected int refineCount;

        public FiltersToApply(SearchFilters.FiltersToApply filtersToApply) {
            this.filtersToApply = filtersToApply;
        }

        public FiltersToApply() {
            // Creates an empty wrapped object so the delegating getters and setters have a target.
            this.filtersToApply = new SearchFilters.FiltersToApply();
        }

        public static FiltersToApply fromJsonString(String jsonString) {
            Gson gson = new Gson();
            FiltersToApply result = gson.fromJson(jsonString, FiltersToApply.class);
            return result;
        }

        public String getJsonString() {
            Gson gson = new Gson();
            String result = gson.toJson(this, FiltersToApply.class);

            return result;
        }
        public String getSort(int position) {
           // The position must lie within the sort array, which must not be null.
           return filtersToApply.getSort()[position];
        }

        public String[] getSort() {
            return filtersToApply.getSort();
        }

        public void setSort(String [] searchValue) {
            filtersToApply.setSort(searchValue);
        }

        public String getSortName() {
            return sortName;
        }

        public void setSortName(String sortName) {
            this.sortName = sortName;
        }

        public void setFilter(SearchFilters.FilterRule[] filter) {
            filtersToApply.setFilter(filter);
        }

        public SearchFilters.FilterRule[] getFilter() {
            return filtersToApply.getFilter();
        }

        public SearchFilters.FiltersToApply getFiltersToApply() {
            return filtersToApply;
        }

        public int getRefineCount() {
            return refineCount;
        }

        public void setRefineCount(int refineCount) {
            this.refineCount = refineCount;
        }
    }

    public static class SortRules {
        protected SearchFilters.SortRule[] sortRules;

        public SortRules() {
            sortRules = new SearchFilters.SortRule[0];
        }

        public SortRules(SearchFilters.SortRule[] sortRules) {
            this.sortRules = sortRules;
        }

        public static SortRules fromJsonString(String jsonString) {
            Gson gson = new Gson();
            SortRules result = gson.fromJson(jsonString, SortRules.class);
            return result;
        }

        public String getJsonString() {
            Gson gson = new Gson();
            String result = gson.toJson(this, SortRules.class);

            return result;
        }

        public SearchFilters.SortRule[] getSortRules() {
            // Only this getter replaces a null array, for example one left by JSON without the
            // field. getLength and the indexed getters read the field directly.
            if (sortRules == null) {
                sortRules = new SearchFilters.SortRule[0];
            }
            return sortRules;
        }

        public int getLength(){
            return this.sortRules.length;
        }

        public String getDisplayName(int position){
           return this.sortRules[position].getDisplayName();
        }

        public String getSearchValue(int position){
            return this.sortRules[position].getSearchValue();
        }
    }

    public static class FilterRule {
        protected SearchFilters.FilterRule[] filterRules;

        public FilterRule() {
            filterRules = new SearchFilters.FilterRule[0];
        }

        public FilterRule(SearchFilters.FilterRule[] filterRules) {
            this.filterRules = filterRules;
        }

        public static FilterRule fromJsonString(String jsonString) {
            Gson gson = new Gson();
            FilterRule result = gson.fromJson(jsonString, FilterRule.class);
            return result;
        }

        public String getJsonString() {
            Gson gson = new Gson();
            String result = gson.toJson(this, FilterRule.class);

            return result;
        }

        public int getLength(){
            return this.filterRules.length;
        }

        public String  getType(int position){
            return this.filterRules[position].getType();
        }

        public String[]  getValues(int position){
            return this.filterRules[position].getValues();
        }


        /**
         * Merges the selected filters so that rules of the same type are combined into one rule.
         */
        public static List<SearchFilters.FilterRule> filter(LinkedHashMap<Pair<Long,Long>, SearchFilters.FilterRule> mapTagToSelectedFilters){

            // Invariant: this list never holds two rules of the same type once an entry is
            // processed.
            List<SearchFilters.FilterRule> finalSelectedFilters = new ArrayList<SearchFilters.FilterRule>();

            for (Map.Entry<Pair<Long,Long>, SearchFilters.FilterRule> entry : mapTagToSelectedFilters.entrySet()) {

                List<SearchFilters.FilterRule> temp2SelectedFilters = new ArrayList<SearchFilters.FilterRule>();
                List<SearchFilters.FilterRule> temp1SelectedFilters = new ArrayList<SearchFilters.FilterRule>();

                // The first entry goes in unchanged, whatever the number of its values.
                if(finalSelectedFilters.size() == 0) {
                    finalSelectedFilters.add(entry.getValue());
                    continue;
                }

                if(finalSelectedFilters.size() > 0) {

                    for (SearchFilters.FilterRule fRule : finalSelectedFilters) {

                        if(fRule.getType().equals(entry.getValue().getType())){

                            // The merged rule keeps the existing values and adds only the new
                            // entry's first value: color[red] plus color[blue] becomes color[red,
                            // blue].
                            String [] filterValuesOfSameType = new String[fRule.getValues().length+1];
                            int k;

                            for(k=0;k<fRule.getValues().length;k++){
                                filterValuesOfSameType[k] = fRule.getValues()[k];
                            }
                            filterValuesOfSameType[k++] = entry.getValue().getValues()[0];

                            SearchFilters.FilterRule newFilterRule = new SearchFilters.FilterRule();
                            newFilterRule.setType(fRule.getType());
                            newFilterRule.setValues(filterValuesOfSameType);

                            // The merged rule is put at index 0 by clearing the list, so it wins
                            // over any non-matching entries added earlier.
                            temp1SelectedFilters.clear();
                            temp1SelectedFilters.add(newFilterRule);

                        } else {
                            // When no rule matches, every slot holds the new entry, so index 0 is
                            // that entry unchanged.
                            temp1SelectedFilters.add(entry.getValue());
                        }

                    }

                    // Rebuilds the list from the rules of other types, then appends the merged or
                    // new rule. A merged type therefore moves to the end. Entries color[red],
                    // size[M], color[blue] give size[M], color[red, blue].
                    for(SearchFilters.FilterRule r:finalSelectedFilters) {

                        if(!r.getType().equals(temp1SelectedFilters.get(0).getType())){
                            temp2SelectedFilters.add(r);
                        }
                    }
                    temp2SelectedFilters.add(temp1SelectedFilters.get(0));

                    finalSelectedFilters.clear();
                    finalSelectedFilters.addAll(temp2SelectedFilters);
                }
            }
            return finalSelectedFilters;
        }
    }


}
