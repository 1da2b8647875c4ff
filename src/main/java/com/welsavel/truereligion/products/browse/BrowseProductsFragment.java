/*
 * Builds a ViewPager of category pages from one of three sources, checked in order in
 * onCreateView. The first is a list kept from an earlier view, the second is the single category
 * from the arguments, and the last is a REQUEST_CATEGORIES call to BrowseProductsPresenter, whose
 * answer comes back through onDataSetChanged. The inner adapter makes each page as a
 * CategoriesView from a parent category and its children. showCategories wires the activity's
 * shared TabLayout to the pager, and onDestroyView unwires it, empties it and hides it.
 */
package com.welsavel.truereligion.products.browse;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.category.Category;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.products.browse.categories.CategoriesView;
import com.welsavel.truereligion.widgets.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shop screen: one page per top level category, each a CategoriesView listing that category's
 * children. The pages are titled in the activity's TabLayout, whose selected tab Navigator reports
 * as the browse path; the tabs are removed again when the view goes away.
 */
public class BrowseProductsFragment extends Fragment implements ViewProtocol, BrowseProductsAPI,
        MainActivity.VoiceSearchQueryReceiver {

    public static final String TAG = BrowseProductsFragment.class.getSimpleName();

    protected Navigator navigator = Navigator.navigate();
    /**
     * Rebuilt in every onCreateView with the current activity, so a view recreated from the back
     * stack gets a new presenter.
     */
    protected PresenterProtocol presenter;

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    /**
     * The category to browse, or null for the whole catalog.
     */
    protected Category category;
    /**
     * Kept while the fragment is on the back stack, so coming back does not fetch again.
     */
    protected List<Category> categories;

    /**
     * @param category    the category to browse, or null for the top level categories
     * @param breadcrumbs the path that led here; callers pass an empty string and it is not shown
     */
    public static BrowseProductsFragment newInstance(Category category, String breadcrumbs) {
        BrowseProductsFragment fragment = new BrowseProductsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_CATEGORY, category);
        // Kept in the arguments, so the category survives the system recreating the fragment
        // through its no-argument constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable(PARAM_CATEGORY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browse_products_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.browseViewPager);
        // Looked up in the activity, not in the inflated view. It stays null if the activity
        // layout has no TabLayout, and every use checks for that.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.TabLayout);

        presenter = new BrowseProductsPresenter(getActivity(), this);

        // Checked first, so a kept list wins even when a category argument is also set.
        if (categories != null) {
            showCategories(categories);
        } else if (category != null) {
            // A given category is browsed on its own, as a single page.
            showCategories(Collections.singletonList(category));
        } else {
            // The pager stays empty until onDataSetChanged receives the answer.
            presenter.requestData(REQUEST_CATEGORIES, null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        navigator.setShopActive();
        // The title is the browsed category's own, or the shop menu string when browsing the whole
        // catalog.
        AppToolBarService.setTitle(category != null ? category.getTitle() : getString(R.string.shop_menu));
        if (tabLayout != null) {
            // Shown again on every resume, because onDestroyView hides it.
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The TabLayout belongs to the activity, so its tabs are taken down with this view.
        if (tabLayout != null) {
            // Detaching the pager first stops the TabLayout following a pager that is about to go
            // away; removeAllTabs then clears the tabs it made.
            tabLayout.setupWithViewPager(null);
            tabLayout.removeAllTabs();
            tabLayout.setVisibility(View.GONE);
        }
        super.onDestroyView();
    }

    // region ViewProtocol ---------------------------------------------------------------------------

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        // Loading stops on every answer, including failed ones and ones that arrive after the view
        // is gone.
        navigator.stopLoading();
        // The code is read before any check, so the response and its code must not be null.
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();
        Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));

        // The answer can arrive after the view is gone.
        if (!isAdded() || viewPager == null) {
            return;
        }

        // A failed code and an empty body both end in the same general error toast.
        if (!response.getCode().isSuccess() || response.getBody() == null) {
            Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            Log.e(TAG, String.format("%s (%d): %s", desc, code, mes));
            return;
        }

        switch (action) {
            case REQUEST_CATEGORIES:
                // Only the List type is tested here; its elements are taken to be Category, as
                // REQUEST_CATEGORIES promises.
                if (response.getBody() instanceof List) {
                    categories = (List<Category>) response.getBody();
                    showCategories(categories);
                }
                break;
        }
    }

    // endregion ------------------------------------------------------------------------------------

    @Override
    public void onVoiceQueryReceived(String query) {
        navigator.toProductList(query, query, "");
    }

    /**
     * One page and one tab per category.
     */
    protected void showCategories(List<Category> pageCategories) {
        // Each call sets a new adapter, and that adapter copies the list, so later changes to
        // pageCategories do not reach the pager.
        viewPager.setAdapter(new CategoriesPagerAdapter(pageCategories));
        if (tabLayout != null) {
            // Makes one tab per page, titled from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a CategoriesView for each page, headed by the page's category.
     */
    protected class CategoriesPagerAdapter extends ViewPagerAdapter {

        /**
         * A private copy, so the page count cannot change underneath the pager.
         */
        private final List<Category> list = new ArrayList<>();

        public CategoriesPagerAdapter(List<Category> list) {
            this.list.addAll(list);
        }

        @Override
        public View getView(int position, ViewPager pager) {
            Category parent = list.get(position);
            // A category with no children gets an empty list instead of null, so its page still
            // shows the parent heading.
            List<Category> children = parent.getChildList();

            // A new view is built each time the pager asks for a page; setFragment gives it this
            // fragment to act through.
            CategoriesView categoriesView = new CategoriesView(getActivity());
            categoriesView.setFragment(BrowseProductsFragment.this);
            categoriesView.populateList(children != null ? children : new ArrayList<Category>(), parent);
            return categoriesView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).getTitle();
        }
    }
}
