/*
 * Adapts a two-level Category list to an AnimatedExpandableListView: each top-level Category is a
 * group, and its child list gives that group's rows. The adapter keeps its own copy of the
 * categories, which setList replaces whole. Rows are built with the view-holder pattern, and the
 * holder is stored in each view's tag so recycled views skip findViewById. Group and child lookups
 * all index into that copy by position.
 */
package com.welsavel.truereligion.products.browse.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.widgets.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoriesListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private LayoutInflater layoutInflater;
    /**
     * setList copies entries into this list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private final List<Category> categories = new ArrayList<>();

    /**
     * Starts with no groups until setList is called.
     */
    public ProductCategoriesListViewAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProductCategoriesListViewAdapter(Context context, List<Category> newList) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setList(newList);
    }

    /**
     * Clears before copying, so the new list replaces the old one rather than adding to it.
     * newList must be non-null, because addAll throws on null. The change notice then makes the
     * list view redraw.
     */
    public void setList(List<Category> newList) {
        categories.clear();
        categories.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Same value as getGroupCount: the number of top-level categories, not counting children.
     */
    public int getCount() {
        return categories.size();
    }

    private static class ViewHolderParent {
        TextView title;

        public ViewHolderParent(View categoryNode) {
            title = (TextView) categoryNode.findViewById(R.id.title);
        }
    }

    private static class ViewHolderChild {
        TextView title;

        public ViewHolderChild(View categoryNode) {
            title = (TextView) categoryNode.findViewById(R.id.title);
        }
    }

    /**
     * Returns the view for a child category, reusing {@code convertView} when it
     * already holds a child view holder.
     *
     * @param groupPosition    the group for which the view should be returned
     * @param childPosition    the child position within that group for which the
     *                         view should be returned
     * @param isLastChild      Whether the child is the last child within the group
     * @param convertView      the old view to reuse, if possible
     * @param parent           the parent view group
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Category node = getChild(groupPosition, childPosition);
        ViewHolderChild holder = null;

        // A recycled view is reused only when its tag is a child holder; otherwise a fresh
        // product_browse_item_sub view is inflated and tagged. getGroupView makes the matching
        // check, which keeps the two layouts apart.
        if ((convertView != null) && (convertView.getTag() instanceof ViewHolderChild)) {
            holder = (ViewHolderChild) convertView.getTag();

        } else {
            convertView = layoutInflater.inflate(R.layout.product_browse_item_sub, parent, false);
            holder = new ViewHolderChild(convertView);
            convertView.setTag(holder);
        }
        holder.title.setText(node.getTitle());

        return convertView;
    }



    @Override
    public int getRealChildrenCount(int groupPosition) {
        // A null child list counts as zero rows, so a group without children shows none.
        List<Category> children = categories.get(groupPosition).getChildList();
        return (children == null) ? 0 : children.size();
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public Category getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Category getChild(int groupPosition, int childPosition) {
        // Needs the group to have a non-null child list with more than childPosition entries,
        // which getRealChildrenCount reports.
        return categories.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions: the third group has id 2, and so does any group's third child.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Category node = getGroup(groupPosition);
        ViewHolderParent holder = null;

        // Same tag check as for children: only a view already tagged with a group holder is
        // reused.
        if ((convertView != null) && (convertView.getTag() instanceof ViewHolderParent)) {
            holder = (ViewHolderParent) convertView.getTag();

        } else {
            convertView = layoutInflater.inflate(R.layout.product_browse_item, parent, false);
            holder = new ViewHolderParent(convertView);
            convertView.setTag(holder);
        }

        holder.title.setText(node.getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
