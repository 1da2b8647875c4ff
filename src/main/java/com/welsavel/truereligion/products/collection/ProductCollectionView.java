/*
 * Shows search results in a two-column grid and reports user actions to its presenter as request
 * actions. The presenter answers through onDataSetChanged. A find replaces the adapter's list, and
 * a pagination answer appends to it. loadingPage and lastPageLoaded gate loadNextPageIfNeeded,
 * which the scroll listener calls. A page is requested with the current item count as its offset,
 * and only when the presenter also implements LastItemPageListener. Sort, filter and product taps
 * go straight to the presenter as requests.
 */
package com.welsavel.truereligion.products.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.products.search.SearchProductsAPI;
import com.welsavel.truereligion.products.search.SearchProductsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of products found for a query. Scrolling near the end asks for the next page; tapping a
 * product opens its details. Sort and filter open the options of the last search.
 */
public class ProductCollectionView extends FrameLayout implements ViewProtocol, SearchProductsAPI {

    public static final String TAG = ProductCollectionView.class.getSimpleName();

    /**
     * Receives the request for the next page of products.
     */
    public interface LastItemPageListener {
        /**
         * @param page the number of products already shown, which is the offset of the next page
         */
        void loadNextProductsPage(int page);
    }

    /**
     * Number of columns in the product grid.
     */
    protected static final int GRID_SPAN = 2;
    /**
     * The next page is asked for when this few cells or fewer are left below the last visible one.
     */
    protected static final int LOAD_THRESHOLD = 4;

    protected Navigator navigator = Navigator.navigate();
    protected PresenterProtocol presenter;
    protected LastItemPageListener lastItemPageListener;

    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected ProductsAdapter adapter;
    protected View sortButton;
    protected View filterButton;

    /**
     * Set while a page is on its way, so scrolling does not ask for it twice.
     */
    protected boolean loadingPage;
    /**
     * Set once a page comes back empty: there is nothing more to load.
     */
    protected boolean lastPageLoaded;

    public ProductCollectionView(Context context) {
        this(context, null);
    }

    public ProductCollectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductCollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // A null presenter routes through the four-argument constructor, which builds the default
        // one.
        this(null, context, attrs, defStyleAttr);
    }

    /**
     * When no presenter is given, a SearchProductsPresenter is built that reports back to this
     * view; a presenter that is also a LastItemPageListener gets the page requests.
     */
    public ProductCollectionView(PresenterProtocol presenter, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default presenter gets this view as its ViewProtocol, so its answers come back to
        // onDataSetChanged.
        this.presenter = presenter == null ? new SearchProductsPresenter(context, this) : presenter;
        // Without a LastItemPageListener presenter, loadNextPageIfNeeded always returns early and
        // no further pages load.
        this.lastItemPageListener = this.presenter instanceof LastItemPageListener
                ? (LastItemPageListener) this.presenter : null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this frame and
        // findViewById in setupViews can find them.
        inflater.inflate(R.layout.product_collection_view, this, true);

        setupViews();
    }

    protected void setupViews() {
        adapter = new ProductsAdapter();
        layoutManager = new GridLayoutManager(getContext(), GRID_SPAN);

        recyclerView = (RecyclerView) findViewById(R.id.productsRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolling down can reach the end.
                if (dy > 0) {
                    loadNextPageIfNeeded();
                }
            }
        });

        sortButton = findViewById(R.id.sortButton);
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort and filter requests carry no parameter; the presenter works from its
                // last search.
                presenter.requestData(REQUEST_SHOW_SORT_OPTIONS, null);
            }
        });

        filterButton = findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestData(REQUEST_SHOW_FILTER_BY_OPTIONS, null);
            }
        });
    }

    // region ViewProtocol ---------------------------------------------------------------------------

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        // The loader is stopped for every answer, failures included.
        navigator.stopLoading();
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();
        Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));

        if (REQUEST_ADD_PAGINATION_PRODUCT.equals(action)) {
            // The flag is cleared before the success check, so a failed page can be requested
            // again on the next scroll.
            loadingPage = false;
        }

        // Failures show a generic toast and leave the products and paging flags unchanged.
        if (!response.getCode().isSuccess()) {
            showMessage("Woah! Something went wrong.");
            Log.e(TAG, String.format("%s (%d): %s", desc, code, mes));
            return;
        }

        Object body = response.getBody();
        // Actions other than these two, such as navigation answers, change nothing in the grid.
        switch (action) {
            case REQUEST_FIND_PRODUCTS:
                // No content comes with a null body; the presenter shows its own dialog for it.
                lastPageLoaded = false;
                // A body that is not a List shows an empty grid.
                adapter.setProducts(body instanceof List ? (List<Product>) body : new ArrayList<Product>());
                // The grid returns to the top so the new results are seen from their start.
                recyclerView.scrollToPosition(0);
                break;
            case REQUEST_ADD_PAGINATION_PRODUCT:
                // An empty or missing page marks the end; after that, scrolling asks for no more.
                if (body instanceof List && !((List) body).isEmpty()) {
                    adapter.addProducts((List<Product>) body);
                } else {
                    lastPageLoaded = true;
                }
                break;
        }
    }

    // endregion ------------------------------------------------------------------------------------

    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the search for the given query; its products replace the ones shown.
     */
    public void performSearch(String query) {
        // The query goes to the presenter as the request parameter.
        presenter.requestData(REQUEST_FIND_PRODUCTS, query);
    }

    /**
     * Called by a cell when it is tapped; each tap opens the product, whatever its selection state.
     */
    public void onItemSelected(Product product, boolean selected) {
        // The selected flag is ignored; the product itself is the parameter.
        presenter.requestData(REQUEST_NAVIGATE_TO_PRODUCT, product);
    }

    protected void loadNextPageIfNeeded() {
        // No request is made while one is pending, after the last page, or while the grid is
        // empty.
        if (lastItemPageListener == null || loadingPage || lastPageLoaded || adapter.getItemCount() == 0) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 products and a threshold of 4, a last visible position of 16 or more triggers
        // the request.
        if (lastVisible >= adapter.getItemCount() - LOAD_THRESHOLD) {
            loadingPage = true;
            // The offset is the product count, e.g. 20 shown means the page starting at 20.
            lastItemPageListener.loadNextProductsPage(adapter.getItemCount());
        }
    }

    /**
     * Holds the products shown and builds a ProductViewHolder per cell.
     */
    protected class ProductsAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        private final List<Product> products = new ArrayList<>();

        public void setProducts(List<Product> list) {
            // The adapter keeps its own list, emptied and refilled from the one given.
            products.clear();
            products.addAll(list);
            notifyDataSetChanged();
        }

        public void addProducts(List<Product> list) {
            int start = products.size();
            products.addAll(list);
            // The inserted range starts at the old size, e.g. 20 existing plus 10 new notifies
            // positions 20 to 29.
            notifyItemRangeInserted(start, list.size());
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_collection_item, parent, false);
            // Each holder gets this view so its tap can call onItemSelected.
            return new ProductViewHolder(getContext(), ProductCollectionView.this, itemView);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            holder.bind(products.get(position));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }
}
