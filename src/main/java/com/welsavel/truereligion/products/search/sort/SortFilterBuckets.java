/*
 * Holds the sort options and filter buckets of a product search, where each bucket maps a filter
 * name to its items, plus the chosen sort value. Its Gson adapter reads a flat JSON object whose
 * keys name sort data, display names, values and image lists, and pairs these by index into filter
 * items. Serializing goes the other way in reduced form: only the chosen sort value and the key
 * values of non-empty buckets are written, each under its bucket name.
 */
package com.welsavel.truereligion.products.search.sort;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortFilterBuckets implements Serializable {

    private static final String TAG = SortFilterBuckets.class.getSimpleName();
    private static final String SORT_KEY = "sort";
    private static final String DISPLAY_PREFIX = "Display_";
    private static final String CATEGORY_KEY = "Category";
    private static final String IMAGES_SUFFIX = "_images";

    private List<SortOption> sortOptions = new ArrayList<SortOption>();
    private FilterBucketsMap filterBuckets = new FilterBucketsMap();

    private String selectedSortMethod;

    // Required for deserialization
    public SortFilterBuckets() {

    }

    /**
     * Holds a selection to send; sortOptions stays the empty list.
     */
    public SortFilterBuckets(FilterBucketsMap selectedFilters, String selectedSortMethod) {
        this.filterBuckets = selectedFilters;
        this.selectedSortMethod = selectedSortMethod;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
    }

    /**
     * Only the option's value is kept; picking the default option stores an empty string, which
     * serialize then leaves out.
     */
    public void setSortOption(SortOption _selectedSortMethod) {
        selectedSortMethod = _selectedSortMethod.value;
    }

    /**
     * When the field is null a fresh empty map is returned without being stored, so changes to it
     * are not kept.
     */
    public FilterBucketsMap getFilterBuckets() {
        return filterBuckets != null ? filterBuckets : new FilterBucketsMap();
    }

    public void setFilterBuckets(FilterBucketsMap filterBuckets) {
        this.filterBuckets = filterBuckets;
    }

    public void resetFilterBuckets() {
        this.filterBuckets.clear();
    }

    public int filterBucketSize() {
        return this.filterBuckets.size();
    }

    /**
     * Counts items across all buckets, e.g. Color with two items and Size with one gives 3.
     */
    public int filtersAppliedSize() {
        int ret = 0;
        for (Map.Entry<String, ArrayList<BaseFilterItem>> filterSet : filterBuckets.entrySet()) {
            ret += filterSet.getValue().size();
        }
        return ret;
    }

    public static SortFilterTypeAdapter getTypeAdapter() {
        return new SortFilterTypeAdapter();
    }

    /**
     * A HashMap subclass, so bucket iteration order is unspecified.
     */
    public static class FilterBucketsMap extends HashMap<String, ArrayList<BaseFilterItem>> {

    }

    public static class SortOption implements Serializable {

        public final String title, value;
        public boolean isSelected;

        public SortOption(String title, String value, boolean isSelected) {
            this.title = title;
            this.value = value;
            this.isSelected = isSelected;
        }

        @Override
        public String toString() {
            return this.title;
        }

        /**
         * Selection state takes part in equality, so the same option selected and unselected
         * compare unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SortOption that = (SortOption) o;

            return title.equals(that.title) && value.equals(that.value) && isSelected == that.isSelected;
        }

        @Override
        public int hashCode() {
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            result = 31 * result + (isSelected ? 1 : 0);
            return result;
        }
    }

    private static class SortFilterTypeAdapter extends AbsGsonTypeAdapter<SortFilterBuckets> {

        @Override
        public SortFilterBuckets deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            SortFilterBuckets ret = new SortFilterBuckets();
            JsonObject topLevel = json.getAsJsonObject();
            Map<String, List<String>> displayNames = new HashMap<String, List<String>>();
            Map<String, List<String>> displayValues = new HashMap<String, List<String>>();
            Map<String, List<String>> displayImages = new HashMap<String, List<String>>();
            Map<String, SortOption> displaySort = new HashMap<String, SortOption>();
            List<String> sortDisplayOrdering = new ArrayList<String>();
            for (Map.Entry<String, JsonElement> rootElement : topLevel.entrySet()) {
                String entityName = rootElement.getKey();
                // replace removes the prefix anywhere in the key, so both Category and
                // Display_Category are skipped below.
                String filterType = entityName.replace(DISPLAY_PREFIX, "");

                // Skip the list of related categories.
                if (filterType.equals(CATEGORY_KEY)) {
                    continue;
                }

                // Any key containing sort in any letter case is sort data: the prefixed form is an
                // ordered list of titles, the other an object mapping each title to its value.
                if (entityName.toLowerCase().contains(SORT_KEY)) {
                    if (entityName.contains(DISPLAY_PREFIX)) {
                        List<String> tempSortList = context.deserialize(rootElement.getValue(), new TypeToken<List<String>>() {
                        }.getType());
                        sortDisplayOrdering.addAll(tempSortList);
                    } else {
                        for (Map.Entry<String, JsonElement> displaySortEl : rootElement.getValue().getAsJsonObject().entrySet()) {
                            SortOption sortOption = new SortOption(displaySortEl.getKey(), displaySortEl.getValue().getAsString(), false);
                            displaySort.put(displaySortEl.getKey(), sortOption);
                        }
                    }
                } else {
                    // Other keys go to display names when prefixed, to image lists when they carry
                    // the suffix (keyed without it), or else to raw values keyed by the full name.
                    if (entityName.contains(DISPLAY_PREFIX)) {
                        List<String> tempList = context.deserialize(rootElement.getValue(), new TypeToken<List<String>>() {
                        }.getType());
                        displayNames.put(entityName.replace(DISPLAY_PREFIX, ""), tempList);
                    } else if (entityName.contains(IMAGES_SUFFIX)) {
                        String keyName = entityName.replace(IMAGES_SUFFIX, "");
                        List<String> tempList = context.deserialize(rootElement.getValue(), new TypeToken<List<String>>() {
                        }.getType());
                        displayImages.put(keyName, tempList);
                    } else {
                        List<String> tempList = context.deserialize(rootElement.getValue(), new TypeToken<List<String>>() {
                        }.getType());
                        displayValues.put(entityName, tempList);
                    }

                }
            }

            // default sort option
            SortOption sortOption = new SortOption("Newly Added", "", false);
            // The default option always comes first, with an empty value.
            ret.sortOptions.add(sortOption);

            // sort options, in display order first, then any not listed in the ordering
            for (String sortKey : sortDisplayOrdering) {
                // remove takes each ordered option out of the map, so the next loop adds only
                // options the ordering never named; ordering titles with no option are ignored.
                SortOption ordered = displaySort.remove(sortKey);
                if (ordered != null) {
                    ret.sortOptions.add(ordered);
                }
            }
            for (SortOption s : displaySort.values()) {
                ret.sortOptions.add(s);
            }

            // filters
            for (Map.Entry<String, List<String>> displayName : displayNames.entrySet()) {
                // Only names with a values list under the same key become a bucket; values and
                // images are read at the same index as the names, so both lists must be at least
                // as long. Example: Display_Color [Red], Color [red] and Color_images [u] give
                // bucket Color holding ImageFilterItem(Red, red, u).
                String displayKey = displayName.getKey();

                List<String> displayNameReal = displayName.getValue();
                List<String> displayValuesReal = displayValues.get(displayKey);

                if (displayValuesReal != null) {
                    if (!ret.filterBuckets.containsKey(displayKey)) {
                        ret.filterBuckets.put(displayKey, new ArrayList<BaseFilterItem>(displayNameReal.size()));
                    }

                    for (int i = 0; i < displayNameReal.size(); ++i) {
                        String dName = displayNameReal.get(i);
                        String dVal = displayValuesReal.get(i);

                        if (displayImages.containsKey(displayKey)) {
                            String image = displayImages.get(displayKey).get(i);
                            ImageFilterItem mFilterItem = new ImageFilterItem(dName,dVal, image);
                            ret.filterBuckets.get(displayKey).add(mFilterItem);
                        } else {
                            BaseFilterItem mFilterItem = new BaseFilterItem(dName, dVal);
                            ret.filterBuckets.get(displayKey).add(mFilterItem);
                        }
                    }
                }
            }

            return ret;
        }

        @Override
        public JsonElement serialize(SortFilterBuckets src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject rootObn = new JsonObject();

            // Sort given
            if (src != null && !TextUtils.isEmpty(src.selectedSortMethod)) {
                // The sort key is written only for a non-empty selection.
                JsonPrimitive primitiveSort = new JsonPrimitive(src.selectedSortMethod);
                rootObn.add(SORT_KEY, primitiveSort);
            }
            // Now put display values
            for (Map.Entry<String, ArrayList<BaseFilterItem>> filterSet : src.getFilterBuckets().entrySet()) {

                // Empty buckets are left out; for the rest only key values are written, so display
                // text and image URLs are not sent.
                if (!filterSet.getValue().isEmpty()) {
                    String title = filterSet.getKey();

                    JsonArray filterList = new JsonArray();

                    for (BaseFilterItem filterSetRow : filterSet.getValue()) {
                        JsonPrimitive realValue = new JsonPrimitive(filterSetRow.getFilterKeyValue());
                        filterList.add(realValue);
                    }

                    rootObn.add(title, filterList);
                }

            }

            return rootObn;
        }
    }
}
