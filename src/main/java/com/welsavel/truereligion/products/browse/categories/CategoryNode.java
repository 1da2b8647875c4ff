package com.welsavel.truereligion.products.browse.categories;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.welsavel.sdk.catalog.request.category.Category;

import java.util.List;

/**
 * Data item of the category list.
 * Contains a Category and a boolean indicating if it is shown as a header.
 * @see ProductCategoriesAdapter
 */
public class CategoryNode implements ParentListItem {

    final static public boolean NOT_HEADER = false;
    final static public boolean IS_HEADER = true;

    final Category category;
    final boolean header;
    final String imageUrl;

    public CategoryNode(Category category) {
        this.category = category;
        this.header = NOT_HEADER;
        imageUrl = category.getImageUrl();
    }

    public CategoryNode(Category category, boolean header) {
        this.category = category;
        this.header = header;
        imageUrl = category.getImageUrl();
    }

    /**
     * Used for the header row, where imageUrl is the banner URL rather than
     * category.getImageUrl().
     */
    public CategoryNode(Category category, boolean header, String imageUrl) {
        this.category = category;
        this.header = header;
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the child categories of this node, each wrapped in a {@link CategoryNode}.
     *
     * @return list of child nodes
     */
    @Override
    public List<?> getChildItemList() {
        List<Category> subList = category.getChildList();
        return ProductCategoriesAdapter.getNodeList(subList);
    }

    /**
     * Indicates whether or not this item should
     * be initially expanded when first added to the Adapter.
     *
     * @return always {@code false}
     */
    @Override
    public boolean isInitiallyExpanded() {
        // NOT_HEADER is false, so no node starts expanded.
        return NOT_HEADER;
    }

    public String getTitle() {
        return category.getTitle();
    }

    public String getImageUrl() {return imageUrl;}

    public boolean isHeader() {
        return header;
    }

    /**
     * A null child list and an empty one both count as having no children.
     */
    public boolean hasChildren() {
        return (category.getChildListNoSideEffects() != null) &&
                !category.getChildListNoSideEffects().isEmpty();
    }

    public Category getCategory() {
        return category;
    }
}
