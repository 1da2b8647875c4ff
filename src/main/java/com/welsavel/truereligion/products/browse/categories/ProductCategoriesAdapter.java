/*
 * Binds CategoryNode items into a two-level expandable list with an optional header on top, using
 * the expandable-recyclerview library's flat list of parent wrappers and child items.
 * getItemViewType sorts each flat position into header, parent or child, onCreateViewHolder builds
 * the matching holder, and the library's bind callbacks fill it. A parent tap toggles expansion,
 * updates the arrow and divider and records browse metrics. A parent without children, or any
 * child, is selected through the owning CategoriesView. A header tap opens the first cached banner
 * for the header's section through MainActivity.
 */
package com.welsavel.truereligion.products.browse.categories;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.CachedResourceManager;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Expandable adapter showing a header, parent categories and their child categories.
 */
public class ProductCategoriesAdapter extends ExpandableRecyclerAdapter<ProductCategoriesAdapter.ViewHolderParent, ProductCategoriesAdapter.ViewHolderChild> {

    /**
     * Wraps each category in a non-header CategoryNode, keeping input order; CategoriesView uses
     * it for the top level and CategoryNode.getChildItemList for the child level. An empty list
     * gives an empty result, and a null list throws NullPointerException in the loop.
     */
    public static ArrayList<CategoryNode> getNodeList(List<Category> list) {
        ArrayList<CategoryNode> nodeList = new ArrayList<>();
        for (Category category : list) {
            CategoryNode node = new CategoryNode(category);
            nodeList.add(node);
        }
        return nodeList;
    }

    /**
     * View-type codes made by getItemViewType and read by onCreateViewHolder; TYPE_HEADER shares
     * the parent layout and holder with TYPE_PARENT.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_HEADER = 2;

    private LayoutInflater layoutInflater;
    /**
     * Receives category selections from both holder types.
     */
    private CategoriesView categoriesView;

    /**
     * context is used only to get its LayoutInflater, so it must be non-null. itemList becomes the
     * parent list that addHeader inserts into, so it must be mutable.
     */
    public ProductCategoriesAdapter(CategoriesView categoriesView, Context context, List<CategoryNode> itemList) {
        super(itemList);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categoriesView = categoriesView;
    }

    @SuppressWarnings("unchecked")
    public void addHeader(Category category) {
        CategoryNode node = new CategoryNode(category, CategoryNode.IS_HEADER);
        // The header goes on top, as CategoriesView puts it, through the parent list and its notice.
        ((List<CategoryNode>) getParentItemList()).add(0, node);
        notifyParentItemInserted(0);
    }

    /**
     * Counts mItemList, the library's flat list, which holds the header, the parents and the
     * children of expanded parents.
     */
    public int getCount() {
        return mItemList.size();
    }

    /**
     * Returns an integer representing the type of view to display at the specified position.
     *
     * @param flatPosition The position in the list to return the view type of
     * @return An integer representing the view type to display
     */
    @Override
    public int getItemViewType(int flatPosition) {
        // Parents arrive wrapped in ParentWrapper, so the wrapped CategoryNode decides between
        // TYPE_HEADER and TYPE_PARENT; any other non-null entry is a child.
        int result;
        Object model = getListItem(flatPosition);
        if (model instanceof ParentWrapper) {
            CategoryNode node = (CategoryNode) ((ParentWrapper) model).getParentListItem();
            result = node.isHeader() ? TYPE_HEADER : TYPE_PARENT;

        } else if (model != null) {
            result = TYPE_CHILD;

        } else {
            throw new IllegalStateException("Null object added");
        }
        return result;
    }

    /**
     * Creates a new {@link RecyclerView.ViewHolder} for Children or Parents
     * depending upon the {@code viewType}.
     *
     * @param viewGroup The {@link ViewGroup}
     * @param viewType  The type of ViewHolder to create,
     *                  either TYPE_PARENT, TYPE_CHILD or TYPE_HEADER.
     * @return A new ViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The header reuses the parent holder but is returned without the expand/collapse listener
        // that TYPE_PARENT holders get in the next branch.
        if (viewType == TYPE_HEADER) {
            return onCreateParentViewHolder(viewGroup);

        } else if (viewType == TYPE_PARENT){
            ViewHolderParent pvh = onCreateParentViewHolder(viewGroup);
            pvh.setParentListItemExpandCollapseListener(this);
            return pvh;

        } else if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup);

        } else {
            throw new IllegalStateException("Incorrect ViewType found");
        }
    }

    @Override
    public ViewHolderParent onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = layoutInflater.inflate(R.layout.product_browse_item, parentViewGroup, false);
        return new ViewHolderParent(view);
    }

    @Override
    public ViewHolderChild onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = layoutInflater.inflate(R.layout.product_browse_item_sub, childViewGroup, false);
        return new ViewHolderChild(view);
    }

    @Override
    public void onBindParentViewHolder(ViewHolderParent parentViewHolder, int position, ParentListItem parentListItem) {
        // The cast holds because the constructor and addHeader only add CategoryNode parents.
        CategoryNode categoryNode = (CategoryNode) parentListItem;
        parentViewHolder.bind(categoryNode);
    }

    @Override
    public void onBindChildViewHolder(ViewHolderChild childViewHolder, int flatPosition, Object childListItem) {
        // Children come from CategoryNode.getChildItemList, which wraps each child Category in a
        // CategoryNode, so this cast holds too.
        CategoryNode categoryNode = (CategoryNode) childListItem;
        childViewHolder.bind(categoryNode);
    }

    /** The ParentViewHolder subclass provides {@link View.OnClickListener} by default
     * which toggles the expansion of categoryNode item on click.
     * @see ParentViewHolder
     */
    public class ViewHolderParent extends ParentViewHolder {

        /**
         * Set on each bind so that onClick acts on the node this recycled holder shows now; it is
         * null until the first bind.
         */
        CategoryNode node;
        TextView title;
        ImageView icon;
        ImageView categoryImage;
        View divider;

        public ViewHolderParent(View categoryNode) {
            super(categoryNode);
            title = (TextView) categoryNode.findViewById(R.id.title);
            icon = (ImageView) categoryNode.findViewById(R.id.icon);
            categoryImage = (ImageView) categoryNode.findViewById(R.id.img);
            divider = categoryNode.findViewById(R.id.parentCategoryDivider);
        }

        public void bind(CategoryNode categoryNode) {
            node = categoryNode;
            title.setText(categoryNode.getTitle());
            // The arrow shows only when the category has children; the header branch below hides
            // it again.
            if (categoryNode.hasChildren()) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            // A header shows only its image: the title and arrow are hidden, and the image view is
            // made visible only when the URL is non-empty.
            if (categoryNode.isHeader()) {
                title.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(categoryNode.getImageUrl())) {
                    String imageUrl;
                    // On API level 25 and below the URL is used as given; above that, it first
                    // goes through Utility.replaceHttpsToHttp.
                    if (Build.VERSION.SDK_INT <= 25) {
                        imageUrl = categoryNode.getImageUrl();
                    } else {
                        imageUrl = Utility.replaceHttpsToHttp(categoryNode.getImageUrl());
                    }

                    Ion.with(categoryImage).load(imageUrl);
                    categoryImage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // super.onClick runs first, so isExpanded() below already gives the state after this
            // tap's toggle: a parent that has just expanded gets the up arrow.
            super.onClick(v);
            Context context = itemView.getContext();
            Resources res = context.getResources();

            // A header tap skips the expansion handling and opens the section banner when one is
            // found. The context is cast to MainActivity, so in that case any other host throws
            // ClassCastException.
            if (node != null && node.isHeader()) {
                Banner banner = getBannar(node.getCategory());
                if (banner != null) {
                    MainActivity activity = (MainActivity) context;

                    activity.handleIncomingNotification(banner.getScriptType(),
                            banner.getScriptValue(), banner.getLabel(), "", true);
                }

            } else {
                int drawable = (isExpanded()) ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;
                icon.setImageDrawable(res.getDrawable(drawable));

                // a category without children is selected directly
                if (node != null && !node.hasChildren()) {
                    categoriesView.onCategorySelected(node.getCategory());
                }

                // Each parent tap restarts the Browse metrics history, with the selected tab as
                // its place, and records the upper-cased title; a later child tap's
                // trackAndContinue then follows on from this parent.
                if (node != null) {
                    MetricsHistoryHolder.startHistory("Browse");
                    MetricsHistoryHolder.addPlace(Navigator.navigate().getSelectedTab());
                    MetricsHistoryHolder.trackAndContinue(node.getTitle().toUpperCase());
                }

                // The divider flips on every tap; INVISIBLE rather than GONE keeps the row height
                // the same.
                if (divider.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * The Child ViewHolder provides an OnClickListener
     */
    public class ViewHolderChild extends ChildViewHolder {

        TextView title;

        public ViewHolderChild(View categoryNode) {
            super(categoryNode);
            title = (TextView) categoryNode.findViewById(R.id.title);
        }

        /**
         * Each bind sets a new click listener in place of the old one, so a recycled row always
         * selects the node it shows now. The tap also adds the upper-cased title to the metrics
         * history that the parent tap started.
         */
        public void bind(CategoryNode categoryNode) {
            title.setText(categoryNode.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoriesView.onCategorySelected(categoryNode.getCategory());
                    MetricsHistoryHolder.trackAndContinue(categoryNode.getTitle().toUpperCase());
                }
            });
        }
    }

    /**
     * Uses the same title-to-key rule as CategoriesView.getHeroImageUrl, then takes the first
     * banner cached under that key in the BANNERS map. It returns null when the map, the key's
     * list or any entry in it is missing, and onClick then does nothing.
     */
    private Banner getBannar(Category category) {
        String title = category.getTitle();
        title = title.toLowerCase();

        String path;
        if ("shop_kids".contains(title)) {
            path = "shop_kids";

        } else if ("shop_mens".contains(title)) {
            path = "shop_mens";

        } else {
            path = "shop_womens";
        }

        CachedResourceManager cache = CachedResourceManager.getInstance();
        Map<String, List<Banner>> map = (Map<String, List<Banner>>) cache.getResource("BANNERS");
        if (map != null) {
            List<Banner> bannerList = map.get(path);
            if (bannerList != null && !bannerList.isEmpty()) {
                return bannerList.get(0);
            }
        }
        return null;
    }
}
