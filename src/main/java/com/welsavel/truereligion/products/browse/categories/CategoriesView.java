/*
 * Shows a category tree as an expandable RecyclerView list, topped by a header row with a hero
 * image for the parent category. Unless a presenter is injected, the view creates its own
 * BrowseProductsPresenter, and it builds the RecyclerView and an empty adapter at construction.
 * populateList turns a Category list into CategoryNode items, puts the header first and installs a
 * fresh ProductCategoriesAdapter. Taps in that adapter call back onCategorySelected, which sends a
 * REQUEST_PRODUCT_SEARCH request to the presenter, and the presenter's answer comes back through
 * onDataSetChanged.
 */
package com.welsavel.truereligion.products.browse.categories;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.products.browse.BrowseProductsAPI;
import com.welsavel.truereligion.products.browse.BrowseProductsPresenter;
import com.welsavel.truereligion.utils.CachedResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view shows the list of product categories.
 * The list can have multiple levels of subcategories.
 */

public class CategoriesView extends FrameLayout
        implements ViewProtocol, BrowseProductsAPI {

    public static final String TAG = CategoriesView.class.getSimpleName();

    /**
     * Taken once from Navigator.navigate(); onDataSetChanged uses it to stop the loading state
     * before it handles any response.
     */
    protected Navigator navigator = Navigator.navigate();
    /**
     * Null when the view's context is not an Activity. It is the context each
     * ProductCategoriesAdapter gets, and that constructor calls getSystemService on it, so the
     * view needs an Activity context.
     */
    protected Activity activity;
    protected RecyclerView recyclerView;
    /**
     * populateList replaces this whole; the one made in setupViews starts empty and is not
     * attached to recyclerView.
     */
    protected ProductCategoriesAdapter adapter;
    protected PresenterProtocol presenter;
    protected Fragment fragment;

    /**
     * The other constructors all delegate here with a null presenter, so they get a
     * BrowseProductsPresenter bound to this view. activity must be set before setupViews, which
     * passes it to the adapter.
     */
    public CategoriesView(PresenterProtocol presenter, Context context,
                          @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.presenter = (presenter == null)
                ? new BrowseProductsPresenter(context, this)
                : presenter;
        this.activity = (context instanceof Activity) ? (Activity) context : null;
        setupViews();
    }

    public CategoriesView(Context context) {
        this(context, null);
    }

    public CategoriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoriesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    /**
     * Builds the RecyclerView in code, with a vertical LinearLayoutManager and the primary
     * background colour, and adds it as this frame's child.
     */
    protected void setupViews() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackgroundColor));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.addView(recyclerView);
        adapter = new ProductCategoriesAdapter(this, activity, new ArrayList<CategoryNode>());
    }

    // ----------------------------------------------------------------------------------

    /**
     * ViewProtocol callback.
     * The presenter responds back with data & action type via this callback.
     *
     * @param action   the action/type.
     * @param response contains code & message, and the data if successful.
     */
    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        // The loading indicator is stopped first, so it clears on both the success path and the
        // failure path.
        navigator.stopLoading();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();
        int code = response.getCode().getCode();
        Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));

        // On failure the user sees only the generic general_error text; the description, code and
        // server message go to the error log.
        if (!response.getCode().isSuccess()) {
            String cmes = getContext().getString(R.string.general_error);
            showMessage(cmes);
            Log.e(TAG, String.format("%s (%d): %s", desc, code, mes));
            return;
        }

        Object body = response.getBody();
        // Only REQUEST_PRODUCT_SEARCH is matched, so any other action leaves the view unchanged.
        switch (action) {
            case "REQUEST_PRODUCT_SEARCH":
                // a list of categories is currently not handled here
                if (body instanceof List && !((List) body).isEmpty() &&
                        (((List) body).get(0) instanceof Category)) {
                }
                break;
        }
    }

    protected void showMessage(String mes) {
        Context context = getContext();
        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
    }


    // ----------------------------------------------------------------------------------

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Makes one CategoryNode per category in input order, then inserts a header node for parent at
     * index 0. For example, three categories under a parent titled Men give four items: the
     * header, then the three categories. Each call installs a new adapter, and every node starts
     * collapsed because isInitiallyExpanded returns false. Both arguments must be non-null.
     */
    public void populateList(List<Category> categories, Category parent) {
        ArrayList<CategoryNode> nodeList = ProductCategoriesAdapter.getNodeList(categories);
        String imageUrl = getHeroImageUrl(parent);
        CategoryNode parentHeader = new CategoryNode(parent, CategoryNode.IS_HEADER, imageUrl);
        nodeList.add(0, parentHeader);
        adapter = new ProductCategoriesAdapter(this, activity, nodeList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Picks a banner key by testing whether the lowercased title is a substring of each key in
     * turn. Kids gives kids, which is found in shop_kids; Mens gives mens, found in shop_mens; any
     * other title, such as Women, falls through to shop_womens. The URL then comes from
     * CachedResourceManager.getBannerUrl for that key.
     */
    private String getHeroImageUrl(Category parent) {
        String title = parent.getTitle();
        title = title.toLowerCase();

        String path = null;
        if ("shop_kids".contains(title)) {
            path = "shop_kids";

        } else if ("shop_mens".contains(title)) {
            path = "shop_mens";

        } else {
            path = "shop_womens";
        }
        CachedResourceManager cache = CachedResourceManager.getInstance();
        return cache.getBannerUrl(path);
    }

    // ----------------------------------------------------------------------------------

    /**
     * Passes the selected category to the presenter.
     *
     * @param category selected category
     */
    public void onCategorySelected(Category category) {
        // The selection goes out under the same action string that onDataSetChanged switches on
        // when the presenter answers.
        presenter.requestData("REQUEST_PRODUCT_SEARCH", category);
    }

}
