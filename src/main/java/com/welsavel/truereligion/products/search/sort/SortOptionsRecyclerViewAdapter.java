/*
 * Binds an array of SortRule objects to list rows, one row per element, showing each rule's
 * display name and its current check image. The array is the one the owning SortOptionsView builds
 * and later mutates; after changing rules, that view calls notifyDataSetChanged so
 * onBindViewHolder rereads titles and images. Row clicks go through the view holder to the single
 * listener set with setOnSortRuleClickListener, which receives the clicked adapter position.
 */
package com.welsavel.truereligion.products.search.sort;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.truereligion.R;

import java.util.ArrayList;
import java.util.List;

public class SortOptionsRecyclerViewAdapter
        extends RecyclerView.Adapter<SortOptionsRecyclerViewAdapter.SortOptionViewHolder>{

    private final List<SortFilterBuckets.SortOption> sortOptions = new ArrayList<>();
    private final Context context;
    private final SortOptionsView sortOptionsView;
    /**
     * Held by reference, so changes the caller makes to its elements appear on the next bind.
     */
    private SortRule[] sortRules;

    public SortOptionsRecyclerViewAdapter(final SortOptionsView sortOptionsView, final Context context, final SortRule[] sortRules){
        this.sortRules = sortRules;
        this.sortOptionsView = sortOptionsView;
        this.context = context;
    }


    ////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////
    @Override
    public SortOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_sort_option_item, parent, false);
        return new SortOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortOptionViewHolder holder, final int position) {
        // The position indexes straight into the array; this stays in range because getItemCount
        // reports the array's length.
        SortRule rule = sortRules[position];

        holder.title.setText(rule.getDisplay_name());
        holder.checked.setImageResource(rule.getImgResID());
    }

    @Override
    public int getItemCount() {
        return sortRules.length;
    }


    public class SortOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View container;
        protected TextView title;
        protected ImageView checked;

        public SortOptionViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            title = (TextView) view.findViewById(R.id.title);
            checked = (ImageView) view.findViewById(R.id.checked);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are dropped.
            if(sortRuleClickListener != null){
                sortRuleClickListener.onItemClick(v, getPosition());
            }
        }

    }

    public interface OnSortRuleClickListener {
        void onItemClick(View view, int position);
    }

    OnSortRuleClickListener sortRuleClickListener;

    public void setOnSortRuleClickListener(final OnSortRuleClickListener sortRuleClickListener){
        this.sortRuleClickListener = sortRuleClickListener;
    }
}
