/*
 * Hosts a product search screen: a search box, a result list and a completion button, all inflated
 * from one layout. A submitted query goes through performSearch or performFilteredSearch to the
 * presenter under "REQUEST_FIND_PRODUCTS". The presenter's answer comes back through
 * onDataSetChanged, which stops the loader and fills the list adapter. Tapping a row either
 * finishes the host activity with that product as its result or, when multiple selection is on,
 * toggles the product in selectProducts, which the completion button returns. The host activity
 * comes from the constructor's context and supplies the search manager, the row colours and the
 * result.
 */
package com.welsavel.truereligion.products.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.products.search.sort.SortFilterBuckets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * View that inflates the product search layout and performs data refreshes and other functions
 * based on other class events.
 */
public class SearchProductsView extends NestedScrollView implements ViewProtocol,
        SearchProductsAPI {

    public static final String TAG = SearchProductsView.class.getSimpleName();
    protected static final String ERROR_EMPTY_LIST = "No data found in list!";
    protected static final String ERROR_NOT_PRODUCT = "Data was not an instance of product!";
    protected static final String ERROR_NO_ACTIVITY_OR_FRAGMENT ="No activity or fragment reference found!";

    /**
     * Resource id used as the view-tag key that marks a list row as selected. A resource id is
     * needed because View.setTag(int, Object) requires an application-unique key.
     */
    public static final int VIEW_TAG_KEY_SELECTED = R.string.product_search_selected_view_tag;

    protected android.support.v4.app.Fragment fragment;
    protected Activity activity;
    protected PresenterProtocol presenter;
    protected Navigator navigator = Navigator.navigate();

    /**
     * Products picked while multiple selection is on, in tap order. The completion button returns
     * the whole list as one Serializable extra.
     */
    protected final ArrayList<Product> selectProducts = new ArrayList<>();
    protected SearchView searchView;
    protected ListView listView;
    protected SearchProductsListAdapter adapter;
    /**
     * Sort and filter state sent with filtered searches. Each performFilteredSearch call
     * overwrites its sort option.
     */
    protected SortFilterBuckets workingSortFilterBucket = new SortFilterBuckets();
    protected SortFilterBuckets.SortOption currentSortMethod;
    protected View completeActionView;
    /**
     * Starts false, so a single tap finishes the activity. Change it through
     * setAllowMultipleSelection so that the completion button's visibility follows.
     */
    protected boolean allowMultipleSelection;

    public SearchProductsView(Context context){
        this(context, null);
    }

    public SearchProductsView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The activity field is set only when the context is an Activity,
     * and setupViews reads it for the search manager, colours and results.
     */
    public SearchProductsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        presenter = new SearchProductsPresenter(context, this);
        if(context instanceof Activity){
            activity = (Activity) context;
        }

        setFillViewport(true);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's children to this scroll view, so the findViewById
        // calls in setupViews find them.
        inflater.inflate(R.layout.product_search_layout, this, true);
        // The adapter must exist before setupViews runs, because setupViews attaches it to the
        // list.
        adapter = new SearchProductsListAdapter(context);

        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When the view is inflated from XML, the constructor has already run setupViews; this
        // call binds the child views and listeners once more.
        setupViews();
    }

    protected void setupViews(){
        final SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Ties the search box to the searchable configuration registered for the host activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                // Returning false lets the SearchView also run its default submit action after the
                // search is requested.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row that was never tapped has a null tag and counts as unselected, so its
                // first tap selects it and its second tap deselects it.
                final Boolean forSelection = (Boolean) view.getTag(VIEW_TAG_KEY_SELECTED);
                final boolean update;

                if(forSelection != null && forSelection){
                    view.setBackgroundColor(activity.getResources().getColor(R.color.product_search_unselected));
                    view.setTag(VIEW_TAG_KEY_SELECTED, false);
                    update = false;
                }else{
                    view.setBackgroundColor(activity.getResources().getColor(R.color.product_search_selected));
                    view.setTag(VIEW_TAG_KEY_SELECTED, true);
                    update = true;
                }

                // Read after the colour toggle. The position indexes the adapter's current list.
                final Product product = adapter.getItem(position);

                // In single-selection mode the toggle state is ignored, and the tapped product
                // ends the activity at once.
                if(!allowMultipleSelection){
                    returnResult(Activity.RESULT_OK, "PARAM_PRODUCTS", product);
                }else if(update){
                    selectProducts.add(product);
                }else{
                    // ArrayList.remove(Object) matches by equals, so a deselect removes the first
                    // equal product in the list.
                    selectProducts.remove(product);
                }
            }
        });

        completeActionView = findViewById(R.id.completeButton);
        completeActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(Activity.RESULT_OK, "PARAM_PRODUCTS", selectProducts);
            }
        });
        // Hidden at first to match allowMultipleSelection starting false.
        // onSelectionAllowanceChanged shows it later.
        completeActionView.setVisibility(GONE);
    }

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        // Runs before the status check, so the loading indicator clears for failed and successful
        // responses alike.
        navigator.stopLoading();
        final int REQUEST_ERROR_CODE = response.getCode().getCode();
        final String REQUEST_ERROR_DESCRIPTION = response.getCode().getDescription();
        final String REQUEST_ERROR_MESSAGE = response.getMessage();
        // Logs every response in the form "description (code): message".
        Log.d(TAG, String.format("%s (%d): %s", REQUEST_ERROR_DESCRIPTION, REQUEST_ERROR_CODE, REQUEST_ERROR_MESSAGE));

        // Any status other than OK shows a generic toast and leaves the list unchanged.
        if(response.getCode() != ResponseProtocol.StatusCode.OK){
            showMessage("Woah! Something went wrong.");
        }else{
            // A filtered search answers a map holding its products under "PARAM_CACHED_PRODUCTS".
            final Object responseBody = response.getBody() instanceof Map
                    ? ((Map) response.getBody()).get("PARAM_CACHED_PRODUCTS") : response.getBody();

            // Only "REQUEST_FIND_PRODUCTS" is handled. Responses for other actions pass the status
            // check and then do nothing.
            switch(action){
                case "REQUEST_FIND_PRODUCTS":
                    // An empty list is logged and clears the adapter; one whose first item is not a
                    // Product is logged and the adapter is not updated; only the first element
                    // is type-checked.
                    if(responseBody != null && responseBody instanceof ArrayList){
                        final ArrayList list = (ArrayList) responseBody;

                        if(list.isEmpty()){
                            Log.e(TAG, ERROR_EMPTY_LIST);
                            adapter.setList(list);
                        }else{
                            final Object object = list.get(0);
                            if(!(object instanceof Product)){
                                Log.e(TAG, ERROR_NOT_PRODUCT);
                            }else{
                                adapter.setList(list);
                            }
                        }
                    }
                    break;
            }
        }
    }

    protected void showMessage(String message){
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void performSearch(String searchQuery){
        // The plain query string is the whole payload. The result arrives later through
        // onDataSetChanged.
        presenter.requestData("REQUEST_FIND_PRODUCTS", searchQuery);
    }

    /**
     * Records the sort option both in currentSortMethod and in the shared bucket. It then sends
     * the query and the bucket as one map under the same action that performSearch uses.
     */
    public void performFilteredSearch(final String searchQuery, SortFilterBuckets.SortOption sortOption){
        currentSortMethod = sortOption;
        workingSortFilterBucket.setSortOption(sortOption);
        // The anonymous HashMap subclass fills its two entries in an instance initializer. It
        // captures searchQuery, which is why that parameter is final.
        presenter.requestData("REQUEST_FIND_PRODUCTS", new HashMap<String, Object>(){
            {
                put("PARAM_SEARCH_QUERY", searchQuery);
                put("PARAM_SEARCH_FILTERS", workingSortFilterBucket);
            }
        });
    }

    public void setFragment(android.support.v4.app.Fragment fragment){
        this.fragment = fragment;
    }

    /**
     * Puts the data under the key in a new intent, sets it as the host activity's result with the
     * given status, then finishes the activity. Every call therefore closes the screen.
     */
    protected void returnResult(int resultStatus, String key, Serializable data){
        Intent intent = new Intent();
        intent.putExtra(key, data);
        activity.setResult(resultStatus, intent);
        activity.finish();
    }

    public boolean allowMultipleSelection(){
        return allowMultipleSelection;
    }

    public void setAllowMultipleSelection(boolean allowMultipleSelection){
        this.allowMultipleSelection = allowMultipleSelection;
        // Updates the completion button immediately, so setupViews must have run before this is
        // called.
        onSelectionAllowanceChanged();
    }

    protected void onSelectionAllowanceChanged(){
        if(allowMultipleSelection){
            completeActionView.setVisibility(VISIBLE);
        }else{
            completeActionView.setVisibility(GONE);
        }
    }
}
