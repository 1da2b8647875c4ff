/*
 * A FrameLayout that lets the user pick a color and a size of a parent product, then add the
 * matching child product to the bag. configureColorVariationsView fills the color list. Picking a
 * color rebuilds the size list for that color's child through configureSizeVariationsView. The
 * selected color and size, their holders and two flags hold the selection, and enableAddToBag
 * makes the button act only when both flags are true. The button sends REQUEST_ADD_TO_CART to the
 * presenter, whose result returns through onDataSetChanged.
 */
package com.welsavel.truereligion.products.details.variations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.products.details.models.ChildProduct;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.products.search.filter.ProductColor;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.widgets.CollectionView;

import java.util.List;
import java.util.Map;

public class ProductVariationView extends FrameLayout implements ViewProtocol, ProductVariantsAPI {

    protected static final String TAG = ProductVariationView.class.getSimpleName();

    /**
     * The child product for the picked color; its retailer product id goes to metrics.
     */
    protected ChildProduct selectedChildProduct;

    protected ParentProduct.Size selectedSize;
    protected ProductColor selectedColor;
    protected SizeVariantViewHolder selectedSizeViewHolder;
    protected ColorVariantViewHolder selectedColorViewHolder;

    protected PresenterProtocol presenter;
    protected TextView selectedColorTextView;
    protected CollectionView colorVariationsView;
    protected CollectionView sizeVariationsView;
    protected CardView addToBagView;

    /**
     * Both flags must be true for the add button to act; choosing a color clears the size flag.
     */
    protected boolean isColorSelected;
    protected boolean isSizeSelected;

    protected ParentProduct parentProduct;

    protected static final String ERROR_RESPONSE_GENERAL = "Woah! Something went wrong.";

    public ProductVariationView(Context context) {
        this(context, null);
    }

    public ProductVariationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductVariationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        // Passes a null presenter, so the four-argument constructor creates a
        // ProductVariationPresenter bound to this view.
        this(null, context, attrs, defStyleAttr);
    }

    public ProductVariationView(PresenterProtocol protocol, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A supplied presenter replaces the default; the default receives this view through its
        // constructor.
        this.presenter = (protocol == null? (new ProductVariationPresenter(context, this)) : protocol);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attach set to true, so the ids looked up in setupViews sit directly under
        // this layout.
        layoutInflater.inflate(R.layout.product_variations_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this view is inflated from XML; a view built in code gets its children
        // bound in configureColorVariationsView instead.
        setupViews();
    }

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();
        Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));

        // Check the status of the response:
        if (!response.getCode().isSuccess()) {
            // ERROR
            showMessage(mes);
            Log.e(TAG, String.format("%s (%d): %s", desc, code, mes));
            return; // return early because we had a non-success
        } else {
            // SUCCESS:
            Object body = response.getBody();
            // Success bodies are not used; only the add-to-cart action produces a toast.
            switch (action) {
                case ProductVariantsAPI.REQUEST_ADD_TO_CART:
                    // This repeats the outer success check, so for add-to-cart the success toast
                    // is always shown.
                    if (response.getCode().isSuccess()) {
                        showMessage(getContext().getString(R.string.product_variations_error_addtobag_successes));
                    }
                    break;
                default:
                    // DO nothing
            }
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the child views by id. It is called from onFinishInflate, and from
     * configureColorVariationsView when the views are still null.
     */
    protected void setupViews() {

        colorVariationsView = (CollectionView) findViewById(R.id.buyColorsView);
        sizeVariationsView = (CollectionView) findViewById(R.id.buySizesView);
        selectedColorTextView = (TextView) findViewById(R.id.selectedColorTextView);

        addToBagView = (CardView) findViewById(R.id.addToBagView);

    }

    public void configureColorVariationsView(final ParentProduct parentProduct, final ChildProduct childProduct) {

        this.parentProduct = parentProduct;

        List<ProductColor> colors = parentProduct.getColors();

        if (colorVariationsView == null) {
            // Views are not bound yet, so look them up now.
            setupViews();
        }

        // A given child preselects its color. Holders compare against selectedColor while binding
        // and report a match, which runs onItemSelected as if the color had been tapped.
        if (childProduct != null) {
            selectedColor = parentProduct.getChildColor(childProduct);
            isColorSelected = true;
            selectedChildProduct = childProduct;
        }

        colorVariationsView.setAdapterData(colors, new GenericAdapterHandler() {
            @Override
            public GenericViewHolderBase getHolder() {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.product_variant_color_pager_item, null, false);
                // Passing this handler routes holder callbacks to onItemSelected below. Each
                // holder gets the selectedColor current when it is built.
                return new ColorVariantViewHolder(getContext(), view, this, selectedColor);
            }

            @Override
            public void onItemSelected(@Nullable Map params) {
                if (params != null && params.containsKey(PARAM_VARIANT_COLOR)) {

                    final ProductColor color = (ProductColor) params.get(PARAM_VARIANT_COLOR);
                    ColorVariantViewHolder colorViewHolder = (ColorVariantViewHolder) params.get(PARAM_VARIANT_COLOR_VIEW);

                    selectedChildProduct = parentProduct.getChildProductForColor(color);

                    // Only one color keeps a border: the previous holder is cleared before the new
                    // one is marked.
                    if(selectedColorViewHolder != null){
                        selectedColorViewHolder.deselect();
                    }
                    colorViewHolder.select();
                    selectedColorViewHolder = colorViewHolder;

                    selectedColorTextView.setText(color.getName());
                    selectedColor = color;

                    // Rebuilds the size list so availability reflects this color's child product.
                    configureSizeVariationsView(parentProduct, parentProduct.getChildProductForColor(color));

                    List<ParentProduct.Size> allSizes = parentProduct.getSizes();
                    // A previously chosen size that is unavailable for the new color is dropped
                    // with a toast. For example, with size 32 chosen and then a color where 32 is
                    // unavailable, the toast shows and selectedSize becomes null.
                    List<ParentProduct.Size> sizes = parentProduct.updateAvailableSizes(allSizes, parentProduct.getChildProductForColor(color));
                    if(selectedSize != null) {
                        for (int i = 0; i < sizes.size(); i++) {
                            if (sizes.get(i).getName().equals(selectedSize.getName())) {
                                if (!sizes.get(i).isAvailable()) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.product_not_available), Toast.LENGTH_SHORT).show();
                                    selectedSize = null;
                                    break;
                                }
                            }
                        }
                    }

                    // A new color always needs a fresh size pick, so the button is disabled even
                    // when a size was kept.
                    isSizeSelected = false;
                    isColorSelected = true;
                    enableAddToBag(isColorSelected && isSizeSelected);
                }
            }
        });

    }

    public void configureSizeVariationsView(final ParentProduct parentProduct, final ChildProduct childProduct) {

        this.parentProduct = parentProduct;

        List<ParentProduct.Size> sizes = parentProduct.getSizes();

        // The return value is not used; the adapter gets the list from getSizes.
        parentProduct.updateAvailableSizes(sizes, childProduct);

        sizeVariationsView.setVisibility(View.VISIBLE);

        sizeVariationsView.setAdapterData(sizes, new GenericAdapterHandler() {

            @Override
            public GenericViewHolderBase getHolder() {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.product_variant_size_pager_item, null, false);
                return new SizeVariantViewHolder(getContext(), view, this);
            }

            @Override
            public void onItemSelected(@Nullable Map params) {
                if (params != null && params.containsKey(PARAM_VARIANT_SIZE)) {
                    final ParentProduct.Size size = (ParentProduct.Size) params.get(PARAM_VARIANT_SIZE);
                    final SizeVariantViewHolder sizeViewHolder = (SizeVariantViewHolder) params.get(PARAM_VARIANT_SIZE_VIEW);
                    // Taps on unavailable sizes are ignored and leave the current selection
                    // unchanged.
                    if(size.isAvailable()){
                        if(selectedSizeViewHolder != null){
                            selectedSizeViewHolder.setAsDeselected();
                        }
                        sizeViewHolder.setAsSelect();
                        selectedSizeViewHolder = sizeViewHolder;
                        selectedSize = size;
                        isSizeSelected = true;
                        enableAddToBag(isColorSelected && isSizeSelected);
                    }
                }
                return;
            }
        });
    }

    public void enableAddToBag(final boolean enable) {
        // When enabled, the button uses the primary color, otherwise the inactive text color. A
        // listener is installed either way but does nothing when disabled.
        int colorId = (enable?R.color.primaryColor:R.color.textDrawerInactive) ;
        addToBagView.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        // Each call replaces the listener, which captures enable, so the button follows the latest
        // call.
        addToBagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(enable) {
                    String color = selectedColor.getName();
                    String size = selectedSize.getName();

                    if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
                        // The child is found by color and size names; its grpid string is what the
                        // presenter parses and sends.
                        ChildProduct child = parentProduct.getChildWith(color, size);
                        // Get the grpid and request adding it to the cart
                        presenter.requestData(ProductVariantsAPI.REQUEST_ADD_TO_CART, child.getGrpid());
                        // Metrics use selectedChildProduct, the child for the chosen color, not
                        // the color-and-size child sent to the cart.
                        Metrics.trackSection(
                            "Product View",
                            selectedChildProduct.getRetailerproductid(),
                            parentProduct.getTitle(),
                            "Buy",
                            color,
                            size,
                            "Add to Bag"
                            );
                    } else {
                        Log.i(TAG, "No selected color or size.");
                        return;
                    }
                }
            }
        });
    }

    /**
     * Clears only the flags and disables the button; the selected color, size and holders stay
     * set.
     */
    public void onDismiss() {
        isColorSelected = false;
        isSizeSelected = false;
        enableAddToBag(false);
    }

    public void onShow() {

    }
}
