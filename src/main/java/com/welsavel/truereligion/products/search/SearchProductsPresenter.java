/*
 * Runs product searches for a view and reports each outcome back to it. requestData takes an
 * action name from the view and either opens a sort or filter screen or starts a plain, filtered
 * or paged search. Each result comes back through onActionComplete, which stops the loading
 * indicator and passes the action name and a status-bearing response to view.onDataSetChanged.
 * Several fields are shared across calls: lastQuery is set by each search and reused by sorting
 * and paging, productSearchResponse holds the last plain-search response for the sort and filter
 * screens, sortFilterBuckets keeps the sort choice between filtered searches, and response_count
 * totals products across pages. The sort and filter screens only open after a plain search has
 * returned a response.
 */
package com.welsavel.truereligion.products.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;
import com.welsavel.sdk.catalog.search.BaseSearchCallback;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.products.collection.ProductCollectionFragment;
import com.welsavel.truereligion.products.collection.ProductCollectionView;
import com.welsavel.truereligion.products.collection.SortAndFilters;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.products.details.network.ParentProductRequest;
import com.welsavel.truereligion.products.search.filter.FilteredSearchEntry;
import com.welsavel.truereligion.products.search.filter.FilteredSearchRequest;
import com.welsavel.truereligion.products.search.filter.FilteredSearchResult;
import com.welsavel.truereligion.products.search.sort.SortFilterBuckets;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.network.RequestCallbackFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchProductsPresenter implements PresenterProtocol, SearchProductsAPI, ProductCollectionView.LastItemPageListener {

	protected static final String TAG = SearchProductsPresenter.class.getSimpleName();
	protected static final String USE_GPS = "USEGPS";
	/**
	 * Radius passed with every filtered search request.
	 */
	protected static final double SEARCH_RADIUS = 25;
	/**
	 * Result cap passed with every filtered search request.
	 */
	protected static final int MAX_SEARCH_RESULTS = 1000;

	protected ProductDataApi productDataApi;
	protected ViewProtocol view;
	/**
	 * Set by each plain and filtered search; sort changes and next-page loads reuse it, so they
	 * always act on the most recent query.
	 */
	protected String lastQuery;
	/**
	 * Replaced by a new list on each successful filtered search, so it holds only the latest
	 * results and never accumulates across searches.
	 */
	protected ArrayList<Product> cachedProducts;
	protected Navigator navigator = Navigator.navigate();
	protected Context activity;

	/**
	 * Starts empty; the first filtered search that returns results fills it from the response, and
	 * later searches keep it, so a chosen sort option persists between searches.
	 */
	protected SortFilterBuckets sortFilterBuckets = new SortFilterBuckets();

	/**
	 * Handed to both the sort and the refine screens; it is never reassigned here, so both screens
	 * receive the same object.
	 */
	private SortAndFilters.FiltersToApply targetFiltersToApply = new SortAndFilters.FiltersToApply();

	/**
	 * Reports a search response as REQUEST_FIND_PRODUCTS: NO_CONTENT plus a no-results dialog when
	 * the response is null or has no products, otherwise OK with the product list.
	 */
	protected final RequestCallbackFacade<ProductSearchResponse> responseCallback = new RequestCallbackFacade<ProductSearchResponse>() {
		@Override
		public void onComplete(ProductSearchResponse response) {
			navigator.stopLoading();
			// The null test comes first, so getProducts is only called on a non-null response.
			if (response == null || response.getProducts().isEmpty()) {
				ResponseProtocol.StatusCode errorStatus = ResponseProtocol.StatusCode.NO_CONTENT;
				SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(errorStatus, null));

				String title = activity.getString(R.string.product_search_error_result_none_title);
				String message = activity.getString(R.string.product_search_error_result_none);
				MainActivity.showDialog(activity, title, String.format(message, lastQuery));
				Metrics.trackSection("Search", "No Results");
			} else {
				Metrics.trackSection("Search", "Result");
				ResponseProtocol.StatusCode successStatus = ResponseProtocol.StatusCode.OK;
				SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(successStatus, response.getProducts()));
			}
		}

		@Override
		public void onError(int responseCode, String responseMessage, Exception e) {
			navigator.stopLoading();
			// The last %s is filled with an empty string, so the text ends in a space; for example
			// code 404, message Not Found and a null exception message give "Not Found (404): null
			// ".
			String message = String.format("%s (%d): %s %s", responseMessage, responseCode, e.getMessage(), "");
			ResponseProtocol.StatusCode errCode = ResponseProtocol.StatusCode.getErrorType(responseCode);
			SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(errCode, message));
		}
	};

	/**
	 * Creates its own ProductDataApi; the view can be swapped later through setView.
	 */
	public SearchProductsPresenter(Context context, ViewProtocol view) {
		// The context given serves the dialogs, string lookups and network check.
		activity = context;
		this.view = view;
		productDataApi = new ProductDataApi();
	}

	@Override
	public void setView(ViewProtocol view) {
		this.view = view;
	}


	@Override
	public void requestData(@NonNull String action, @Nullable Object requestParameters) {
		// Loading starts before dispatch; the branches that finish at once stop it again directly
		// or through onActionComplete.
		navigator.startLoading();

		// A null action is reported as BAD_REQUEST instead of reaching the switch, which would
		// throw a NullPointerException when switching on a null String.
		if (action == null) {
			onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action was null!", null));
			return;
		}

		switch (action) {
			case "REQUEST_SORT_OPTIONS":
				getSortOptions();
				break;
			case "REQUEST_SHOW_SORT_OPTIONS":
				navigator.stopLoading();
				// productSearchResponse is only set by a plain search's callback, so before one
				// has returned this case only stops the loader.
				if (productSearchResponse != null) {
					SortAndFilters.SortRules sortRules = productDataApi.getSortOptions(productSearchResponse);
					navigator.toSortOptions(targetFiltersToApply, sortRules, 0);
				}
				break;
			case "REQUEST_SHOW_FILTER_BY_OPTIONS":
				navigator.stopLoading();
				if (productSearchResponse != null) {
					SortAndFilters.FilterRule filterRule = productDataApi.getRefineOptions(productSearchResponse);
					navigator.toRefineOptions(targetFiltersToApply, filterRule, 0);
				}
				break;
			// A query string runs the plain search; SearchProductsView's map of query and sort
			// buckets runs the filtered search.
			case "REQUEST_FIND_PRODUCTS":
				// Any other parameter type sends no request; a map without the filter key passes
				// null buckets.
				if (requestParameters instanceof String)
					doFindProducts((String) requestParameters);
				else if (requestParameters instanceof Map)
					doFindProductsWithFilter((String) ((Map) requestParameters).get("PARAM_SEARCH_QUERY"),
							(SortFilterBuckets) ((Map) requestParameters).get("PARAM_SEARCH_FILTERS"));
				break;
			case "REQUEST_NAVIGATE_TO_PRODUCT":
				if (requestParameters instanceof Product) {
					Product product = (Product) requestParameters;
					// Only the product's id is used; the product is fetched again as a parent
					// product before details open.
					getProductFromGrpid(product.getId().toString());
				}
				break;
			default:
				onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action not found!", null));
				break;
		}
	}

	/**
	 * Shared exit for results: stops loading first, then hands the action name and response to
	 * whichever view is current. The anonymous callbacks reach it through
	 * SearchProductsPresenter.this.
	 */
	protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
		navigator.stopLoading();
		view.onDataSetChanged(action, responseProtocol);
	}

	/**
	 * With buckets present it answers at once with OK and the buckets; only when they are null
	 * does it run a filtered search for lastQuery, whose result arrives as REQUEST_FIND_PRODUCTS
	 * rather than REQUEST_SORT_OPTIONS.
	 */
	public void getSortOptions() {
		ResponseProtocol.StatusCode successStatus = ResponseProtocol.StatusCode.OK;
		if (sortFilterBuckets == null) {
			doFindProductsWithFilter(lastQuery, sortFilterBuckets);
		} else {
			onActionComplete("REQUEST_SORT_OPTIONS", new SimpleResponseProtocol(successStatus, sortFilterBuckets));
		}
	}

	protected void doFindProducts(String query) {
		lastQuery = query;
		navigator.startLoading();
		// A new callback is built for each search.
		BaseSearchCallback callback = getSearchCallback(query);
		try {
			// When shared filters exist, the first search uses the filters of the last tab
			// position, the same as pagination below.
			if (SharedFiltersToApply.hasFilterToApply()) {
				LinkedHashMap<Integer, SortAndFilters.FiltersToApply> filtersToApplyMap = SharedFiltersToApply.getMapFiltersToTabs();
				// When the map is missing, null filters are passed to the filtered overload.
				SortAndFilters.FiltersToApply apply = filtersToApplyMap != null ? filtersToApplyMap.get(SharedFiltersToApply.getLastTabPosition()) : null;
				productDataApi.requestProducts(query, apply, callback);
			} else {
				productDataApi.requestProducts(query, callback);
			}
		} catch (IllegalStateException e) {
			Log.e(ProductCollectionFragment.class.getSimpleName(), "SDK feature not initialized!", e);
			navigator.toHome();
		}

	}

	/**
	 * The callback stores the response so the sort and filter screens can read it, and on success
	 * sends two results: the products as REQUEST_FIND_PRODUCTS and the whole response as
	 * REQUEST_SORT_OPTIONS.
	 */
	private BaseSearchCallback getSearchCallback(final String query) {
		BaseSearchCallback searchCallback = new BaseProductSearchCallback() {
			@Override
			public void onComplete(GpSearch.ResponseApi resp) {
				navigator.stopLoading();
				// A response that is not a ProductSearchResponse is dropped with no report to the
				// view.
				if (resp != null && resp instanceof ProductSearchResponse) {
					// The base callback's onComplete runs before getSearchResponseCount is read
					// below.
					super.onComplete(resp);
					// Stored even when it has no products, so the sort and filter screens still
					// open after an empty search.
					productSearchResponse = (ProductSearchResponse) resp;
					if (resp == null || resp.getProducts().isEmpty()) {
						ResponseProtocol.StatusCode errorStatus = ResponseProtocol.StatusCode.NO_CONTENT;
						SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(errorStatus, null));

						String title = activity.getString(R.string.product_search_error_result_none_title);
						String message = activity.getString(R.string.product_search_error_result_none);
						MainActivity.showDialog(activity, title, String.format(message, lastQuery));
						Metrics.trackSection("Search", "No Results");
					} else {
						Metrics.trackSection("Search", "Result");
						ResponseProtocol.StatusCode successStatus = ResponseProtocol.StatusCode.OK;
						SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(successStatus, resp.getProducts()));
						SearchProductsPresenter.this.onActionComplete("REQUEST_SORT_OPTIONS", new SimpleResponseProtocol(successStatus, productSearchResponse));
						// Resets the running total to this search's count; each page load then
						// adds to it.
						response_count = getSearchResponseCount();
					}
				}
			}

			@Override
			public void onError(int responseCode, String responseMessage, Exception e) {
				navigator.stopLoading();

				String message = String.format("%s (%d): %s %s", responseMessage, responseCode, e.getMessage(), "");
				ResponseProtocol.StatusCode errCode = ResponseProtocol.StatusCode.getErrorType(responseCode);
				SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(errCode, message));
			}
		};
		return searchCallback;
	}

	/**
	 * Checks connectivity first: offline, it shows a dialog and navigates back without sending
	 * anything; online, it sends a FilteredSearchRequest with the fixed radius and result cap.
	 */
	protected void doFindProductsWithFilter(final String query, SortFilterBuckets filterBuckets) {
		lastQuery = query;

		if (!isNetworkAvailable(activity)) {
			navigator.stopLoading();

			String title = activity.getString(R.string.product_search_no_network_title);
			String message = activity.getString(R.string.product_search_no_network_message);
			MainActivity.showDialog(activity, title, String.format(message, query));
			navigator.back();
		} else {
			FilteredSearchRequest request = new FilteredSearchRequest(query, SEARCH_RADIUS, MAX_SEARCH_RESULTS, filterBuckets) {
				@Override
				public void onComplete(FilteredSearchResult response) {
					navigator.stopLoading();
					// Unlike the plain search, a non-null but empty product array counts as a
					// result, so the view can receive an empty list.
					if (response == null || response.getProducts() == null) {
						String title = activity.getString(R.string.product_search_error_result_none_title);
						String message = activity.getString(R.string.product_search_error_result_none);
						Metrics.trackSection("Search", "No Results");
						MainActivity.showDialog(activity, title, String.format(message, query));

						// A second metrics event is recorded under the last lookup type, keyed by
						// the query.
						Metrics.trackSection(Metrics.getLastLookupTypeTag(), query, "No Result");
					} else {
						Metrics.trackSection("Search", "Result");
						cachedProducts = new ArrayList<>();
						cachedProducts.addAll(Arrays.asList(response.getProducts()));
						// With no cached sort options the response's buckets are adopted; once
						// options exist, later responses keep the cached ones, so a choice made in
						// setSortOptions survives the re-search.
						sortFilterBuckets = sortFilterBuckets.getSortOptions().isEmpty() ? response.getSortFilterBuckets() : sortFilterBuckets; //set Sort option Cached

						ResponseProtocol.StatusCode successStatus = ResponseProtocol.StatusCode.OK;
						// Products are wrapped in a map under PARAM_CACHED_PRODUCTS, while the
						// plain search sends the list directly, so the view gets two shapes under
						// the same action.
						SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS",
								new SimpleResponseProtocol(successStatus, new HashMap<String, Object>() {{
									put("PARAM_CACHED_PRODUCTS", cachedProducts);
								}
								})
						);

					}
				}

				@Override
				public void onError(int responseCode, String responseMessage, Exception e) {
					navigator.stopLoading();
					String message = String.format("%s (%d): %s %s", responseMessage, responseCode, e.getMessage(), "");

					ResponseProtocol.StatusCode errCode = ResponseProtocol.StatusCode.getErrorType(responseCode);
					SearchProductsPresenter.this.onActionComplete("REQUEST_FIND_PRODUCTS", new SimpleResponseProtocol(errCode, message));
				}
			};

			request.make();
		}
	}

	/**
	 * Loads the parent product for a filtered search entry by its grpid, reports it as
	 * REQUEST_NAVIGATE_TO_PRODUCT, then opens details with a Bundle carrying the product and the
	 * entry's promotion price.
	 */
	protected void fetchProductAndGoToDetails(final FilteredSearchEntry searchEntry) {
		ParentProductRequest request = new ParentProductRequest(searchEntry.getGrpid()) {
			@Override
			public void onComplete(ParentProduct response) {
				navigator.stopLoading();
				if (response == null) {
					String title = activity.getString(R.string.product_detail_error_result_none_title);
					String message = activity.getString(R.string.product_detail_error_result_none);
					// The missing-product dialog names the entry's id, not its grpid.
					MainActivity.showDialog(activity, title, String.format(message, searchEntry.getId()));
				} else {
					ResponseProtocol.StatusCode successStatus = ResponseProtocol.StatusCode.OK;
					SearchProductsPresenter.this.onActionComplete("REQUEST_NAVIGATE_TO_PRODUCT", new SimpleResponseProtocol(successStatus, response));
					Bundle bundle = new Bundle();
					bundle.putSerializable("PARAM_PRODUCT", response);
					bundle.putString("PRODUCT_DISCOUNT_PRICE", searchEntry.getProductPromotionPrice());
					navigator.toProductDetailActivity(bundle);
					navigator.stopLoading();
				}
			}

			@Override
			public void onError(int responseCode, String responseMessage, Exception e) {
				navigator.stopLoading();
				String message = String.format("%s (%d): %s %s", responseMessage, responseCode, e.getMessage(), "");
				ResponseProtocol.StatusCode errCode = ResponseProtocol.StatusCode.getErrorType(responseCode);
				SearchProductsPresenter.this.onActionComplete("REQUEST_NAVIGATE_TO_PRODUCT", new SimpleResponseProtocol(errCode, message));
			}
		};
		request.make();
	}

	/**
	 * Unlike fetchProductAndGoToDetails, success opens details by passing the ParentProduct itself
	 * and sends nothing to the view; a null response shows a dialog formatted with an empty
	 * string.
	 */
	public void getProductFromGrpid(String grpid) {
		navigator.startLoading();
		// A failure stops loading and is reported to the view under "REQUEST_NAVIGATE_TO_PRODUCT".
		ParentProductRequest req = new ParentProductRequest(grpid) {
			@Override
			public void onComplete(ParentProduct response) {
				navigator.stopLoading();
				if (response == null) {
					String title = activity.getString(R.string.product_detail_error_result_none_title);
					String message = activity.getString(R.string.product_detail_error_result_none);
					MainActivity.showDialog(activity, title, String.format(message, ""));
				} else {
					navigator.toProductDetailActivity(response);
					navigator.stopLoading();
				}
			}

			@Override
			public void onError(int responseCode, String responseMessage, Exception e) {
				navigator.stopLoading();
				String message = String.format("%s (%d): %s %s", responseMessage, responseCode, e.getMessage(), "");
				ResponseProtocol.StatusCode errCode = ResponseProtocol.StatusCode.getErrorType(responseCode);
				SearchProductsPresenter.this.onActionComplete("REQUEST_NAVIGATE_TO_PRODUCT", new SimpleResponseProtocol(errCode, message));
			}
		};
		req.make();
	}

	/**
	 * Marks the option in the shared buckets and reruns the filtered search for lastQuery with
	 * them; the results return as REQUEST_FIND_PRODUCTS.
	 */
	public void setSortOptions(SortFilterBuckets.SortOption sortOptions) {
		sortFilterBuckets.setSortOption(sortOptions);
		doFindProductsWithFilter(lastQuery, sortFilterBuckets);
	}

	/**
	 * Scans every option and keeps the last selected one, so if several are flagged the later one
	 * wins; returns null when none is selected.
	 */
	public SortFilterBuckets.SortOption getPickedSortOption() {
		SortFilterBuckets.SortOption pickedOption = null;
		for (SortFilterBuckets.SortOption option : sortFilterBuckets.getSortOptions()) {
			if (option.isSelected) {
				pickedOption = option;
			}
		}
		return pickedOption;
	}

	/**
	 * Last response from a plain search, read by the show-sort and show-filter actions.
	 */
	private ProductSearchResponse productSearchResponse;
	/**
	 * Running product count: set by a plain search with results and increased by each page load;
	 * for example 20 from the first search plus 20 from the next page gives 40.
	 */
	private int response_count;

	/**
	 * True only when an active network exists and reports itself connected; a null from
	 * getActiveNetworkInfo yields false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conManager.getActiveNetworkInfo() != null && conManager.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void loadNextProductsPage(int page) {
		navigator.clearImageCache(activity);
		lastQuery = lastQuery;
		BaseSearchCallback callback = getSearchPaginatedCallback(lastQuery);
		navigator.startLoading();

		if (SharedFiltersToApply.hasFilterToApply()) {
			SortAndFilters.FiltersToApply filtersToApply = SharedFiltersToApply.getMapFiltersToTabs().get(SharedFiltersToApply.getLastTabPosition());
			productDataApi.requestProducts(lastQuery, filtersToApply, page, callback);
		} else {
			productDataApi.requestProducts(lastQuery, page, callback);
		}
	}

	/**
	 * Page results are reported under a different action name than the first search, and
	 * productSearchResponse keeps the first search's response.
	 */
	private BaseSearchCallback getSearchPaginatedCallback(final String query) {
		BaseSearchCallback searchCallback = new BaseProductSearchCallback() {
			@Override
			public void onComplete(GpSearch.ResponseApi resp) {
				navigator.stopLoading();
				if (resp != null && resp instanceof ProductSearchResponse) {
					super.onComplete(resp);
					// The new page's count is read after the base onComplete has run, then added
					// to the previous total below.
					int currentRespCount = getSearchResponseCount();
					int prevRespCount = response_count;
					ProductSearchResponse _result = (ProductSearchResponse) resp;
					ResponseProtocol.StatusCode successStatus = ResponseProtocol.StatusCode.OK;
					SearchProductsPresenter.this.onActionComplete("REQUEST ADD PAGINATION PRODUCT", new SimpleResponseProtocol(successStatus, resp.getProducts()));
					response_count = (currentRespCount + prevRespCount);
					navigator.stopLoading();
				}
			}

			@Override
			public void onError(int responseCode, String responseMessage, Exception e) {
				navigator.stopLoading();
				String message = String.format("%s (%d): %s %s", responseMessage, responseCode, e.getMessage(), "");
				ResponseProtocol.StatusCode errCode = ResponseProtocol.StatusCode.getErrorType(responseCode);
				SearchProductsPresenter.this.onActionComplete("REQUEST ADD PAGINATION PRODUCT", new SimpleResponseProtocol(errCode, message));
			}
		};
		return searchCallback;
	}

	/**
	 * Returns the running total from response_count, which starts at zero.
	 */
	public int getResponseCount() {
		return response_count;
	}
}
