/*
 * Presents a single-choice list of sort rules and records the choice in a FiltersToApply object,
 * which is handed to a controller on confirmation. The six-argument constructor swaps null rules
 * or a null existing filter for empty objects, then inflates the layout and runs setupViews.
 * setupViews turns the rules into SortRule rows, pre-checks the rows matching the existing
 * filter's first sort value and wires the adapter's click listener. Each click edits the row array
 * and filtersToApply together, then redraws the list and enables the confirmation button.
 * setController must be called before the button is pressed, since attemptSortProducts calls the
 * controller unconditionally.
 */
package com.welsavel.truereligion.products.search.sort;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.collection.SortAndFilters;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;

public class SortOptionsView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = SortOptionsView.class.getSimpleName();
    protected Context context;
    protected SortOptionsRecyclerViewAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Row models shared with the adapter; the click listener changes them in place.
     */
    protected SortRule[] newSortRules;
    protected SortAndFilters.SortRules sortRules;
    protected Controller controller;
    private View confirmationButton;
    /**
     * Receives the chosen sort in place; this same object is passed to the controller on confirm.
     */
    protected SortAndFilters.FiltersToApply filtersToApply;
    /**
     * The sort already in force for the tab, used only to decide which rows start checked.
     */
    protected SortAndFilters.FiltersToApply existingFilter;


    public SortOptionsView(Context context) {
        this(context, null);
    }

    public SortOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortOptionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The layout-inflation constructors pass no rules or filters, so they yield an empty list
        // and a null filtersToApply.
        this(null, null, null, context, attrs, defStyleAttr);
    }

    public SortOptionsView(SortAndFilters.FiltersToApply filtersToApply, SortAndFilters.SortRules sortRules, SortAndFilters.FiltersToApply existingFilter, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.filtersToApply = filtersToApply;

        // Null inputs become empty objects so that setupViews can call getLength and getSort
        // without null checks.
        if (sortRules == null) {
            this.sortRules = new SortAndFilters.SortRules();
        } else {
            this.sortRules = sortRules;
        }
        if (existingFilter == null) {
            this.existingFilter = new SortAndFilters.FiltersToApply();
        } else {
            this.existingFilter = existingFilter;
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.sort_options_view, this, true);
        setupViews();
    }

    protected void setupViews() {
        confirmationButton = findViewById(R.id.confirmationButton);
        confirmationButton.setOnClickListener(this);
        // The button stays disabled until the first row click, so it cannot be used before the
        // list has been touched.
        confirmationButton.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.sortOptions);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only the first element of the existing sort array is compared. A tab without a sort
        // leaves every row unchecked.
        String existingSortSearchValue = null;
        if (existingFilter.getSort() != null) {
            existingSortSearchValue = existingFilter.getSort(0);
        }

        // For example, rules with search values a, b and c and an existing sort of b give rows
        // that are unchecked, checked and unchecked. TextUtils.equals compares without failing on
        // null, and every rule whose value matches is checked.
        if (sortRules.getLength() > 0) {

            newSortRules = new SortRule[sortRules.getLength()];
            for (int ii=0; ii < sortRules.getLength(); ii++) {
                if (existingSortSearchValue != null) {
                    if (TextUtils.equals(existingSortSearchValue, sortRules.getSearchValue(ii))) {
                        newSortRules[ii] = new SortRule(sortRules.getDisplayName(ii), sortRules.getSearchValue(ii),  R.drawable.ic_checkbox_checked, true);
                    } else {
                        newSortRules[ii] = new SortRule(sortRules.getDisplayName(ii), sortRules.getSearchValue(ii), R.drawable.empty_drawable, false);
                    }
                } else {
                    newSortRules[ii] = new SortRule(sortRules.getDisplayName(ii), sortRules.getSearchValue(ii),  R.drawable.empty_drawable, false);
                }
            }
        } else {
            newSortRules = new SortRule[0];
        }

        adapter = new SortOptionsRecyclerViewAdapter(this, context, newSortRules);

        recyclerView.setAdapter(adapter);


        // Keeps at most one row checked after each click: the clicked row flips, then every other
        // row is cleared. With B checked, clicking B unchecks all rows and clears the sort.
        // Clicking C instead checks C, unchecks B and sets the sort to C's search value alone.
        adapter.setOnSortRuleClickListener(new SortOptionsRecyclerViewAdapter.OnSortRuleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String display_name = newSortRules[position].getDisplay_name();
                String search_value = newSortRules[position].getSearch_value();
                if (newSortRules[position].getChecked()) {
                    newSortRules[position].setImgResID(R.drawable.empty_drawable);
                    newSortRules[position].setChecked(false);
                } else {
                    newSortRules[position].setImgResID(R.drawable.ic_checkbox_checked);
                    newSortRules[position].setChecked(true);
                }

                for (int ii=0; ii < newSortRules.length; ii++) {
                    if (ii != position) {
                        newSortRules[ii].setImgResID(R.drawable.empty_drawable);
                        newSortRules[ii].setChecked(false);
                    }
                }
                if (newSortRules[position].getChecked()) {
                    filtersToApply.setSort(new String[]{search_value});
                    filtersToApply.setSortName(display_name);

                } else {
                    filtersToApply.setSort(null);
                    filtersToApply.setSortName(null);
                }


                // All rows are redrawn because up to two rows change their image in one click.
                adapter.notifyDataSetChanged();

                // The button is enabled even when the click cleared the selection, in which case
                // confirming passes a null sort.
                toggleButton(true, confirmationButton);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmationButton:
                // Loading starts before the controller runs.
                Navigator.navigate().startLoading();
                attemptSortProducts();

                break;
        }
    }

    /**
     * Sets the enabled state together with the active or inactive background colour, so a button
     * changed through here shows its state by colour.
     */
    protected void toggleButton(boolean enabled, View view) {
        if (enabled) {
            view.setEnabled(true);
            view.setBackgroundColor(getResources().getColor(R.color.button_background_color_active));
        } else {
            view.setEnabled(false);
            view.setBackgroundColor(getResources().getColor(R.color.button_background_color));
        }

    }

    public void attemptSortProducts() {
        // The controller runs before the metrics updates, so with SortFragment as controller the
        // new sort is stored and back navigation requested before Apply is tracked and three
        // history entries are removed.
        controller.onSelectionComplete(this.filtersToApply);
        MetricsHistoryHolder.trackAndContinue("Apply");
        MetricsHistoryHolder.removePlace();
        MetricsHistoryHolder.removePlace();
        MetricsHistoryHolder.removePlace();

    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    protected interface Controller {
        void onSelectionComplete(SortAndFilters.FiltersToApply filtersToApply);
    }
}
