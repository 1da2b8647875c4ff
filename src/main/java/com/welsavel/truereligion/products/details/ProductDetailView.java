/*
 * Shows one product's details inside a scrolling container: an image pager for the selected child
 * product, a tab strip bound to that pager, a row of colour swatches, a wishlist button and a
 * bottom sheet for choosing colour and size. Requests go out through the presenter, and
 * onDataSetChanged routes each response by its identifier, either populating the view, showing a
 * toast, or choosing between the variation sheet and a login prompt. populateProduct must run
 * before onAddToCartClicked, showVariations or the sheet's show listener, because each of them
 * reads originatingParentProduct and selectedChildProduct. Colour taps update selectedChildProduct
 * and childProductToShowSelected, and the bottom sheet later reads these to preselect a colour.
 */
package com.welsavel.truereligion.products.details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.products.details.models.ChildProduct;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.products.details.variations.ColorVariantViewHolder;
import com.welsavel.truereligion.products.details.variations.ProductVariantsAPI;
import com.welsavel.truereligion.products.details.variations.ProductVariationView;
import com.welsavel.truereligion.products.search.filter.ProductColor;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;
import com.welsavel.truereligion.widgets.CollectionView;
import com.welsavel.truereligion.widgets.DynamicViewPager;
import com.welsavel.truereligion.widgets.TrFontTextView;
import com.welsavel.truereligion.widgets.slidingtab.SlidingTabAPI;
import com.welsavel.truereligion.widgets.slidingtab.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * View showing the details of a product.
 */
public class ProductDetailView extends NestedScrollView implements ViewProtocol, ProductDetailAPI, ProductVariantsAPI, SlidingTabAPI {

    /**
     * Log tag for debug and error output; it holds the simple class name.
     */
    public static final String TAG = ProductDetailView.class.getSimpleName();

    /**
     * Captured once when the view is built; onDataSetChanged uses it to stop the loading
     * indicator.
     */
    protected Navigator navigator = Navigator.navigate();
    protected PresenterProtocol presenter;

    protected TabLayout tabLayout;

    protected ViewPager viewPager;
    protected View wishlistButtonView;
    protected CollectionView colorVariationsView;
    /**
     * Last product passed to populateProduct; it is null until then, and the wishlist button
     * ignores taps while it is null.
     */
    protected ParentProduct originatingParentProduct;
    /**
     * Child whose images fill the pager; it is replaced by populateProduct and by colour taps
     * through setSelectedChildProduct.
     */
    protected ChildProduct selectedChildProduct;
    /**
     * Swatch holder currently drawn as selected, kept so the next tap can deselect it before
     * selecting the new one.
     */
    protected ColorVariantViewHolder selectedColorViewHolder;
    protected Activity activity;
    protected ProductVariationView productVariationView;
    protected BottomSheetDialog selectVariationBottomSheetDialog;
    /**
     * Child picked by the latest colour tap, read by getChildProductToHighlight to preselect that
     * colour in the bottom sheet.
     */
    private ChildProduct childProductToShowSelected;

    /**
     * The other three constructors funnel into this one with a null presenter, which is replaced
     * by a ProductDetailPresenter that reports back to this view.
     */
    public ProductDetailView(PresenterProtocol presenter, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.presenter = presenter == null ? new ProductDetailPresenter(context, this) : presenter;
        // activity stays null when the context is not an Activity, and it is passed on unchanged
        // to each image holder.
        this.activity = context instanceof Activity ? (Activity) context : null;

        // Stretches the content to at least the visible height when the content is shorter than
        // the viewport.
        setFillViewport(true);
        setNestedScrollingEnabled(true);

        // the layout is inflated into this view from within the constructor, so its views are set
        // up here, whether this view comes from XML or from code
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.product_details_view, this, true);
        setupViews();
    }

    public ProductDetailView(Context context) {
        this(context, null);
    }

    public ProductDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, context, attrs, defStyleAttr);
    }

    /**
     * Setup any views in the layout.
     */
    protected void setupViews() {
        this.wishlistButtonView = findViewById(R.id.wishlistButton);
        this.wishlistButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originatingParentProduct != null) {
                    presenter.requestData(REQUEST_TOGGLE_WISHLIST, originatingParentProduct);
                }
            }
        });

        this.tabLayout = (TabLayout) findViewById(R.id.TabLayout);

        // The pager is built in code rather than found in the layout, and inserting it at index 0
        // places it before the container's other children in drawing order.
        this.viewPager = new DynamicViewPager(getContext());
        ViewGroup viewPagerContainer = (ViewGroup) findViewById(R.id.viewPagerContainer);
        viewPagerContainer.addView(this.viewPager, 0);

        this.colorVariationsView = (CollectionView) findViewById(R.id.colorsView);
        // Builds a first bottom sheet now; showVariations builds a new one before every show.
        setupBottomSheet();
    }

    /**
     * Each call creates a new ProductVariationView and BottomSheetDialog, replacing the previous
     * pair, and wires the dialog's dismiss and show events through to that view.
     */
    protected void setupBottomSheet() {
        this.productVariationView = new ProductVariationView(getContext());

        this.selectVariationBottomSheetDialog = new BottomSheetDialog(getContext());
        this.selectVariationBottomSheetDialog.setContentView(productVariationView);
        this.selectVariationBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // let the view know
                productVariationView.onDismiss();
            }
        });
        this.selectVariationBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // let the view know
                productVariationView.onShow();

                // set the peek height based on the number of possible color and available sizes
                View bottomSheetParentView = selectVariationBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheetParentView != null) {
                    // Rows are estimated at five items each using integer division plus one. For
                    // example, 7 colours give 7/5+1 = 2 rows and 12 sizes give 12/5+1 = 3 rows, so
                    // the peek height is the offset plus 5 row heights. An exact multiple such as
                    // 5 colours still counts as 2 rows.
                    int colorViewCount = (originatingParentProduct.getColorsCount() / 5) + 1;
                    int sizeViewCount = (originatingParentProduct.getSizesCount() / 5) + 1;
                    int cellCount = colorViewCount + sizeViewCount;
                    int baseHeight = getResources().getInteger(R.integer.bottom_sheet_offset);
                    int peekHeight = getResources().getInteger(R.integer.bottom_sheet_row_height);
                    int initialPeekHeight = baseHeight + (cellCount * peekHeight);

                    BottomSheetBehavior.from(bottomSheetParentView).setPeekHeight(initialPeekHeight);
                }
            }
        });
    }

    /**
     * Every response first stops the loader and is logged at debug level. Failures then show a
     * generic toast and are also logged as errors. Successes are dispatched on the request
     * identifier, and any identifier not listed here is ignored.
     */
    @Override
    public void onDataSetChanged(@NonNull String identifier, @NonNull ResponseProtocol response) {
        // stop any loader display
        navigator.stopLoading();

        int responseCode = response.getCode().getCode();
        String responseCodeDesc = response.getCode().getDescription();
        String responseMessage = response.getMessage();
        Log.d(TAG, String.format("%s (%d): %s", responseCodeDesc, responseCode, responseMessage));

        // the request was unsuccessful
        if (!response.getCode().isSuccess()) {
            showMessage("Woah! Something went wrong.");

            Log.e(TAG, String.format("%s (%d): %s", responseCodeDesc, responseCode, responseMessage));
        } else {
            Object body = response.getBody();
            switch (identifier) {
                default:
                    break;

                case "REQUEST_GET_PRODUCT":
                    // Only a Product body is accepted, and it is then cast to ParentProduct, so
                    // the body must actually be a ParentProduct.
                    if (body instanceof Product) {
                        populateProduct((ParentProduct) body);
                    }
                    break;

                case "REQUEST_TOGGLE_WISHLIST":
                    // need to display the message
                    showMessage(response.getMessage());
                    break;

                case "REQUEST_AUTH_STATE":
                    // the expected body is the state of the user
                    if (body instanceof HashMap) {
                        HashMap map = (HashMap) body;
                        // Both flags are unboxed straight from the map, so each key must be
                        // present and hold a Boolean.
                        boolean isOptedOut = (Boolean) map.get("PARAM_STATE_OPTED_OUT");
                        boolean isSignedIn = (Boolean) map.get("PARAM_STATE_SIGNED_IN");

                        // A signed-in user, or a signed-out user who has opted out, goes straight
                        // to the variation sheet.
                        if (isSignedIn) {
                            showVariations();
                        } else if (!isSignedIn && isOptedOut) {
                            showVariations();
                        } else {
                            // we need to show the login prompt
                            showLoginPrompt();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Short toast on this view's context, used both for the generic failure text and for wishlist
     * response messages.
     */
    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Convenience method to bind the given product data to this view.
     *
     * @param parentProduct the product for the details to be shown.
     */
    protected void populateProduct(ParentProduct parentProduct) {
        this.originatingParentProduct = parentProduct;

        // This finds the child whose grpid matches the parent's selected id, ignoring case. If
        // nothing matches, the previous selectedChildProduct is kept, and on the first load the
        // first child is used.
        ChildProduct firstChildProduct = null;
        for (ChildProduct childProduct : parentProduct.getChildProducts()) {
            if (firstChildProduct == null) {
                firstChildProduct = childProduct;
            }
            if (childProduct.getGrpid().equalsIgnoreCase(parentProduct.getSelectedId())) {
                this.selectedChildProduct = childProduct;
                break;
            }
        }

        if (this.selectedChildProduct == null) {
            this.selectedChildProduct = firstChildProduct;
        }

        // set up UI stuff
        configureViewPager(this.selectedChildProduct);
        configureTabIndicator();
        configureColorVariationsView(parentProduct);

        // notify tracking library of register product view
        Metrics.trackSection("Product View", this.selectedChildProduct.getRetailerproductid(), parentProduct.getTitle());

        // Cleared last, so that a colour tapped on a previously shown product is not preselected
        // in the new product's sheet.
        this.childProductToShowSelected = null;
    }

    /**
     * Replaces the pager adapter with one built from the child's image URLs. Tapping any page
     * opens the zoom screen with the whole child product, whichever image was tapped.
     */
    protected void configureViewPager(ChildProduct product) {
        final ChildProduct fProduct = product;

        // the view pager to show large image for the product
        viewPager.setOffscreenPageLimit(4);

        // populate viewpager with adapter
        viewPager.setAdapter(new ProductDetailsViewPagerAdapter(product.getImages(), new GenericAdapterHandler() {
            @Override
            public GenericViewHolderBase getHolder() {
                // construct a new holder
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, because the adapter returns holder.itemView itself as
                // the page.
                View itemView = inflater.inflate(R.layout.product_details_image_pager_item, null, false);
                return new ProductDetailViewHolder(activity, itemView, this);
            }

            @Override
            public void onItemSelected(@Nullable Map genericParamMap) {
                Bundle argsBundle = new Bundle();
                argsBundle.putParcelable("PARAM_PRODUCT", fProduct);
                Navigator.navigate().toZoomActivity(argsBundle);
            }
        }));
    }

    /**
     * Shows the swatch row only when the product has colours and hides it otherwise.
     */
    protected void configureColorVariationsView(final ParentProduct product) {
        if (!product.getColors().isEmpty()) {
            colorVariationsView.setVisibility(View.VISIBLE);
            colorVariationsView.setAdapterData(product.getColors(), new GenericAdapterHandler() {
                @Override
                public GenericViewHolderBase getHolder() {
                    // construct a new holder
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = inflater.inflate(R.layout.product_variant_color_pager_item, null, false);
                    return new ColorVariantViewHolder(getContext(), itemView, this, null);
                }

                @Override
                public void onItemSelected(@Nullable Map genericParamMap) {
                    // Selections without a colour entry are ignored; when one is present, the map
                    // must also carry the tapped holder under PARAM_VARIANT_COLOR_VIEW.
                    if (genericParamMap != null) {
                        if (genericParamMap.containsKey("PARAM_VARIANT_COLOR")) {
                            ProductColor color = (ProductColor) genericParamMap.get("PARAM_VARIANT_COLOR");
                            ColorVariantViewHolder colorViewHolder = (ColorVariantViewHolder) genericParamMap.get("PARAM_VARIANT_COLOR_VIEW");

                            // update selected child product
                            setSelectedChildProduct(product.getChildProductForColor(color));
                            // set the child product which should be highlighted later on
                            childProductToShowSelected = product.getChildProductForColor(color);

                            // update UI
                            if (selectedColorViewHolder != null) {
                                selectedColorViewHolder.deselect();
                            }
                            colorViewHolder.select();

                            // update selected colour view holder
                            selectedColorViewHolder = colorViewHolder;
                        }
                    }
                }
            });
        } else {
            colorVariationsView.setVisibility(View.GONE);
        }
    }

    /**
     * The colorizer returns the same colours for every position: the active colour comes from the
     * theme's colorPrimary and the inactive colour from a colour resource, both resolved on each
     * call.
     */
    private void configureTabIndicator() {
        // setup sliding tab for view pager
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.SlidingTabLayout);
        slidingTabLayout.setCustomTabView(R.layout.app_sliding_tab_view_item, R.id.tab_text_active, R.id.tab_icon_active);
        slidingTabLayout.setIndicatorPosition(1);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                return typedValue.data;
            }

            @Override
            public int getInactiveColor(int position) {
                return ContextCompat.getColor(getContext(), R.color.appbarInactive);
            }
        });
        slidingTabLayout.setViewPager(this.viewPager);
    }

    /**
     * Set the product with values.
     *
     * @param product the product to set.
     */
    public void setProduct(Product product) {
        // The product must be a ParentProduct, or the cast throws ClassCastException.
        populateProduct((ParentProduct) product);
    }

    /**
     * Request the product details with the associated {@code id} through the presenter.
     *
     * @param id the unique identifier for the product.
     */
    public void getProduct(String id) {
        // onDataSetChanged handles responses with this identifier by populating the view.
        presenter.requestData("REQUEST_GET_PRODUCT", id);
    }

    /**
     * Swaps only the pager images to the given child; the tab strip and swatch row are left as
     * they are.
     */
    public void setSelectedChildProduct(ChildProduct selectedChild) {
        this.selectedChildProduct = selectedChild;
        configureViewPager(selectedChild);
    }

    /**
     * Requires a populated product, because it reads both the selected child and the parent. The
     * auth-state response in onDataSetChanged then opens either the sheet or the login prompt.
     */
    public void onAddToCartClicked() {
        // tracking user intent to add-to-cart event to tracking library
        Metrics.
                trackSection("Product View", selectedChildProduct.getRetailerproductid(),
                        originatingParentProduct.getTitle(), "Buy");

        // first thing we need to do is to check if user is logged in
        presenter.requestData("REQUEST_AUTH_STATE", null);
    }

    /**
     * Builds an untitled dialog whose body is the login prompt text. The positive action continues
     * as a guest by opening the sheet and sending REQUEST_LOGIN_OPT_OUT; the negative action
     * requests login and starts recording the checkout journey.
     */
    public void showLoginPrompt() {
        // show login prompt
        String message = getContext().getString(R.string.product_detail_login_dialog);
        String title = getContext().getString(R.string.product_detail_login_dialog_action_login);
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariations();

                // we need to pass the isOptedOut state
                presenter.requestData("REQUEST_LOGIN_OPT_OUT", null);

                // notify the metrics manager
                Metrics.trackSection("Checkout", "Guest");
            }
        };
        String subtitle = getContext().getString(R.string.product_detail_login_dialog_action_guest);
        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send users to the login screen
                presenter.requestData("REQUEST_LOGIN", null);

                // we need to start recording user journey actions (taps + swipes)
                MetricsHistoryHolder.startHistory("Checkout");

                // notify the metrics manager
                Metrics.trackSection("Checkout", "Login");
            }
        };
        TextView contentView = new TrFontTextView(getContext());
        contentView.setText(message);
        MainActivity.showDialog(getContext(), "", contentView, positiveListener, negativeListener, subtitle, title, 1);
    }

    /**
     * Rebuilds the sheet so each showing starts from a fresh variation view, then fills its
     * colours and sizes from the current product and shows it; the show listener then sets the
     * peek height.
     */
    public void showVariations() {
        setupBottomSheet();

        this.productVariationView.configureColorVariationsView(this.originatingParentProduct, getChildProductToHighlight());
        this.productVariationView.configureSizeVariationsView(this.originatingParentProduct, selectedChildProduct);

        this.selectVariationBottomSheetDialog.show();
    }

    /**
     * Picks the colour to preselect: the last tapped colour's child if there is one, otherwise the
     * selected child when the product has exactly one colour, and otherwise null so that no colour
     * is preselected.
     */
    private ChildProduct getChildProductToHighlight() {
        if (childProductToShowSelected != null) {
            return childProductToShowSelected;
        }

        if (this.originatingParentProduct.getColors().size() == 1) {
            // if there's only one colour
            // highlight the selected child product
            return this.selectedChildProduct;
        }

        return null;
    }
}
