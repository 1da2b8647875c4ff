/*
 * Builds and shows the refine panel for searched products. Filter rules become group headers with
 * child values in an expandable list, and children whose value appears in the existing rules start
 * selected. A confirmation button sends the adapter's selections onward. The constructor turns
 * missing inputs into empty objects, inflates the layout, builds the header-to-children data and
 * then wires views and listeners, in that order. Expansion keeps one group open, except that
 * groups restored from an earlier selection open together until the user expands another. A
 * Controller receives the finished selection and reset-link updates, so it must be set before the
 * user interacts.
 */
package com.welsavel.truereligion.products.search.filter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.collection.SortAndFilters;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This is the parent view that contains all the Filter options for a searched products
 */
public class RefineOptionsView extends RelativeLayout implements View.OnClickListener {

    public final static String TAG = RefineOptionsView.class.getSimpleName();

    protected Context context;
    /**
     * Null when the context is not an Activity; it is passed on to the adapter as is.
     */
    protected Activity activity;

    /**
     * Scratch fields reused by configureRefineFilters; after it runs they hold the last header,
     * child list and child it built.
     */
    protected FilterRuleHeader header;
    protected ArrayList<FilterRuleChild> children;
    protected FilterRuleChild child;
    protected RefineOptionsExpandableListAdapter adapter;
    protected List<FilterRuleHeader> headers;
    /**
     * Keeps headers in rule order, matching the headers list handed to the adapter alongside it.
     */
    protected LinkedHashMap<FilterRuleHeader, ArrayList<FilterRuleChild>> mapHeaderToChildren;

    protected SortAndFilters.FiltersToApply filtersToApply;

    protected Controller controller;

    /**
     * Group the user expanded last; -1 means none yet.
     */
    private int lastExpandedPosition = -1;
    /**
     * Group positions opened from an earlier selection, one slot per entry of
     * existingMapTagToSelectedFilters; null when no such map was given and after the user's first
     * expansion.
     */
    private int[] lastExpandedPositions;

    protected ExpandableListView expandableListView;
    protected SortAndFilters.FilterRule filterRules;
    private String currency;

    protected SortAndFilters.FilterRule existingFilterRules;
    /**
     * Previous selections keyed by a pair whose first element is used as a group position when
     * groups are auto-expanded.
     */
    protected LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> existingMapTagToSelectedFilters;

    protected View confirmationButton;

    public RefineOptionsView(Context context) {
        this(context, null);
    }

    public RefineOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used when the view is inflated from XML; it passes null for all filter data, so the full
     * constructor substitutes empty rules and maps while filtersToApply stays null.
     */
    public RefineOptionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, null, null, null, context, attrs, defStyleAttr);
    }

    public RefineOptionsView(SortAndFilters.FiltersToApply filtersToApply, SortAndFilters.FilterRule filterRules, SortAndFilters.FilterRule existingFilterRules,
                             LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> existingMapTagToSelectedFilters, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = context instanceof Activity ? (Activity) context : null;
        this.context = context;
        this.filtersToApply = filtersToApply;

        if (filterRules == null) this.filterRules = new SortAndFilters.FilterRule();
        else this.filterRules = filterRules;

        if (currency == null) this.currency = new String();
        else this.currency = currency;

        if (existingFilterRules == null) this.existingFilterRules = new SortAndFilters.FilterRule();
        else this.existingFilterRules = existingFilterRules;

        // The positions array is sized to the map so autoExpandExistingSelectedGroups can record
        // one position per entry.
        if (existingMapTagToSelectedFilters == null) {
            this.existingMapTagToSelectedFilters = new LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule>();
            lastExpandedPositions = null;
        } else {
            this.existingMapTagToSelectedFilters = existingMapTagToSelectedFilters;
            lastExpandedPositions = new int[existingMapTagToSelectedFilters.size()];
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view first, because setupViews looks up its children by id.
        inflater.inflate(R.layout.refine_options_view, this, true);

        // Must run before setupViews, which hands headers and mapHeaderToChildren to the adapter.
        configureRefineFilters();
        setupViews();
    }

    /**
     * Setting the view to collect information regarding filter rules
     */
    private void configureRefineFilters() {
        headers = new ArrayList<FilterRuleHeader>();
        mapHeaderToChildren = new LinkedHashMap<FilterRuleHeader, ArrayList<FilterRuleChild>>();

        // Rules with no values are skipped, so they get neither a header nor a map entry.
        for (int ii = 0; ii < filterRules.getLength(); ii++) {

            if (filterRules.getValues(ii).length > 0) {
                children = new ArrayList<FilterRuleChild>();
                header = new FilterRuleHeader();

                // For types containing an underscore the header shows the second piece of the
                // split, e.g. x_Color gives Color and a_b_c gives b.
                if (filterRules.getType(ii).contains("_")) {
                    List<String> header_displayname = Arrays.asList(filterRules.getType(ii).split("_"));
                    String getLength = header_displayname.get(1);
                    header.setDisplayName(getLength);
                } else {
                    header.setDisplayName(filterRules.getType(ii));
                }
                headers.add(header);
                // Price is matched case-insensitively on the full type; its children get only a
                // value, while other children also use the value as their display value.
                if (filterRules.getType(ii).equalsIgnoreCase("PRICE")) {
                    for (String value : filterRules.getValues(ii)) {
                        child = new FilterRuleChild();
                        child.setValue(value);
                        //If Rule are already applied
                        for (int k = 0; k < existingFilterRules.getLength(); k++) {
                            // A child starts selected when its value equals any value of any
                            // existing rule, whatever that rule's type.
                            for (String existingValue : existingFilterRules.getValues(k)) {
                                if (TextUtils.equals(value, existingValue)) {
                                    child.setSelected(true);
                                }
                            }
                        }
                        children.add(child);
                    }
                } else {
                    for (String value : filterRules.getValues(ii)) {
                        child = new FilterRuleChild();
                        child.setValue(value);
                        child.setDisplayValue(value);
                        //If Rule are already applied
                        for (int k = 0; k < existingFilterRules.getLength(); k++) {
                            for (String existingValue : existingFilterRules.getValues(k)) {
                                if (TextUtils.equals(value, existingValue)) {
                                    child.setSelected(true);
                                }
                            }
                        }
                        children.add(child);
                    }
                }
                mapHeaderToChildren.put(header, children);
            }
        }
    }

    /**
     * Setting up the UI and associated listeners
     */
    protected void setupViews() {

        // Starts disabled; a checkbox change enables it, or the check at the end of this method
        // when existing rules are present.
        confirmationButton = findViewById(R.id.confirmationButton);
        confirmationButton.setOnClickListener(this);
        confirmationButton.setEnabled(false);

        expandableListView = (ExpandableListView) findViewById(R.id.lvExpFilters);
        expandableListView.setItemsCanFocus(false);
        // The adapter keeps its own map of selected filters, seeded with the existing selections,
        // which attemptFilterProducts later reads.
        adapter = new RefineOptionsExpandableListAdapter(this, activity, headers, mapHeaderToChildren, existingMapTagToSelectedFilters);

        expandableListView.setAdapter(adapter);
        // Runs before the expand listener is registered, so restored groups open together without
        // collapsing one another.
        autoExpandExistingSelectedGroups(existingMapTagToSelectedFilters);

        // This is used to expand only one category at a time.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // On the first expansion after restoring, every restored group other than the one just
            // opened is collapsed and the array is dropped; after that only the previous group is
            // collapsed. Example: restored groups 0 and 2, user opens 1, so 0 and 2 close and
            // lastExpandedPosition becomes 1; opening 3 then closes 1.
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPositions != null) {
                    if (lastExpandedPositions.length != 0) {
                        for (int ii = 0; ii < lastExpandedPositions.length; ii++) {
                            if (lastExpandedPositions[ii] != groupPosition) {
                                expandableListView.collapseGroup(lastExpandedPositions[ii]);
                            }
                        }
                    }
                    lastExpandedPositions = null;
                } else if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listener for children in each category
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Returning true marks the click handled so the list does nothing more; selection
            // changes arrive through the adapter's checkbox listener instead.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return true;
            }
        });

        // Listener for firing multiple selection
        adapter.setCheckboxChangedlistener(new RefineOptionsExpandableListAdapter.CheckboxChangedListener() {
            // Each checkbox change enables or disables the confirmation button and tells the
            // controller whether to show the reset link.
            @Override
            public void onCheckboxChecked(boolean checked) {
                toggleButton(checked, confirmationButton);
                controller.displayRefineResetLink(checked);
            }
        });

        // With rules already applied, the toolbar reset button is shown and confirmation is
        // enabled at once so the restored selection can be applied again.
        if (existingFilterRules.getLength() > 0) {
            AppToolBarService.setToolbarRefineResetButton(true);
            toggleButton(true, confirmationButton);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmationButton:
                Navigator.navigate().startLoading();
                attemptFilterProducts();
                break;
            default:
                break;
        }
    }

    /**
     * Sets both the enabled state and the matching background colour, so the button's look follows
     * its state.
     */
    protected void toggleButton(boolean enabled, View submitButton) {
        if (enabled) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.button_background_color_active));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.button_background_color));
        }
    }

    /**
     * Finding all the filtered rules and calling the controller to handle the
     * request
     */
    public void attemptFilterProducts() {

        boolean cancel = false;

        LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> mapTagToSelectedFilters = adapter.mapTagToSelectedFIlters;
        // Converts the adapter's tag-to-rule map into the list of rules to apply.
        List<SearchFilters.FilterRule> finalSelectedFilters = SortAndFilters.FilterRule.filter(mapTagToSelectedFilters);

        // With nothing selected, nothing is sent to the controller.
        if (finalSelectedFilters.size() == 0) {
            cancel = true;
        }

        if (!cancel) {
            // From here the filtered rules are send forward and also each filter rule is send backward so that it can be presented as a selected Refine filter
            SearchFilters.FilterRule[] filterRulesArray = finalSelectedFilters.toArray(new SearchFilters.FilterRule[finalSelectedFilters.size()]);
            filtersToApply.setFilter(filterRulesArray);
            // The refine count is the number of selected tags in the map, not the size of the
            // converted list.
            filtersToApply.setRefineCount(mapTagToSelectedFilters.size());
            controller.onSelectionComplete(filtersToApply, mapTagToSelectedFilters);
            MetricsHistoryHolder.trackAndContinue("Apply");
            MetricsHistoryHolder.removePlace();
            MetricsHistoryHolder.removePlace();
        }
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Clears the adapter's selection and disables confirmation; the controller's reset link is not
     * changed here.
     */
    public void resetRefineOptions() {
        adapter.clearSelection();
        toggleButton(false, confirmationButton);
    }

    /**
     * Auto expands the groups of existing filters (if the user comes back after selecting few filters)
     *
     * @param mapTagToSelectedFilters
     */
    private void autoExpandExistingSelectedGroups(LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> mapTagToSelectedFilters) {
        // Copies the keys so they are walked in the map's insertion order; each key's first
        // element, narrowed to int, is the group to open. Example: keys (0, x) and (2, y) open
        // groups 0 and 2 and fill lastExpandedPositions with [0, 2].
        List<Pair<Long, Long>> tags = new ArrayList<Pair<Long, Long>>(mapTagToSelectedFilters.keySet());
        int index = 0;
        for (Pair<Long, Long> tag : tags) {
            expandableListView.expandGroup((int) tag.first.longValue());
            lastExpandedPositions[index++] = (int) tag.first.longValue();
        }
    }

    /**
     * Implemented by the owner of this view and registered through setController.
     */
    protected interface Controller {

        void onSelectionComplete(SortAndFilters.FiltersToApply filtersToApplyResult, LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> mapTagToSelectedFilters);

        void displayRefineResetLink(boolean checked);
    }
}
