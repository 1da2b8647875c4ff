/*
 * Binds one bag line item to a row view. The constructor looks up each child view once. bind then
 * fills them from a BagItem's Cart.Item, showing or hiding the trash button, promotion text, promo
 * labels and a struck-through price with its adjusted price according to the item's supplemental
 * data, and loads the product image with Ion. Tapping trash reports the item's index to the
 * adapter callback under PARAM_CART_ITEM. allowAction decides whether the trash button is active,
 * so it has to be set before bind.
 */
package com.welsavel.truereligion.bag;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.genericadapter.AdapterItemSelectedCallback;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.widgets.CollectionView;
import com.koushikdutta.ion.Ion;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BagItemViewHolder extends GenericViewHolderBase implements BagAPI {

    protected static final String TAG = BagItemViewHolder.class.getCanonicalName();

    protected static final String ERROR_BIND_FAILURE = "Could not bind data to view. Please ensure data and views are present!";

    /**
     * Defaults to true; when false, bind hides the trash button instead of attaching a listener.
     */
    protected boolean allowAction = true;
    protected WeakReference<Context> contextRef;
    protected ViewGroup container;
    protected View trashAction;
    protected TextView idTextView;
    protected TextView nameTextView;
    protected TextView variationTextView;
    protected TextView priceTextView;
    protected TextView quantityView;
    /**
     * Held weakly, so Ion is given whatever the reference yields at bind time.
     */
    protected WeakReference<ImageView> imageViewRef;
    protected CollectionView discountCollectionView;
    protected final TextView productPromotion;
    protected TextView discountedPriceTextView;

    protected AdapterItemSelectedCallback callback;

    public BagItemViewHolder(Context context, View itemView, AdapterItemSelectedCallback callback) {
        super(itemView);
        contextRef = new WeakReference<>(context);
        // itemView must be a ViewGroup that contains the ids looked up below; a missing id leaves
        // its field null, since findViewById returns null.
        container = (ViewGroup) itemView;
        this.callback = callback;
        idTextView = (TextView) container.findViewById(R.id.idTextView);
        productPromotion = (TextView) container.findViewById(R.id.productPromotion);
        nameTextView = (TextView) container.findViewById(R.id.nameTextView);
        variationTextView = (TextView) container.findViewById(R.id.variationTextView);
        priceTextView = (TextView) container.findViewById(R.id.priceTextView);
        discountedPriceTextView = (TextView) container.findViewById(R.id.discountedPriceTextView);
        discountCollectionView = (CollectionView) container.findViewById(R.id.discountCollectionView);
        quantityView = (TextView) container.findViewById(R.id.quantityView);
        imageViewRef = new WeakReference<>((ImageView) container.findViewById(R.id.productImage));
        trashAction = container.findViewById(R.id.trashAction);
    }

    @Override
    public void bind(Object data) {
        // Anything other than a BagItem is ignored, and the row keeps its previous content.
        if (data instanceof BagItem) {
            final BagItem bagItem = (BagItem) data;
            final Cart.Item item = bagItem.getItem();
            final Integer index = bagItem.getIndex();

            String id = item.getMasterId();
            String name = item.getProductName();
            String price = FORMAT_DOLLAR.format(item.getPrice());

            String color = "";
            // Color and size count as absent when null or the literal text "null", so they drop
            // out of the variation line below.
            if (item.getColor() != null && !item.getColor().equals("null")) {
                color = item.getColor();
            }
            String size = "";
            if (item.getSize() != null && !item.getSize().equals("null")) {
                size = item.getSize();
            }

            // When gift_with_purchase is present its value must be a Boolean; true marks a free
            // gift, which gets no trash button and shows the ProductName entry as the promotion
            // text.
            if (item.getSupplementalData().containsKey("gift_with_purchase")) {
                Boolean isFree = (Boolean) item.getSupplementalData().get("gift_with_purchase");
                if (isFree) {
                    trashAction.setVisibility(View.GONE);
                    productPromotion.setVisibility(View.VISIBLE);
                    productPromotion.setText((String) item.getSupplementalData().get("ProductName"));
                    priceTextView.setText(price);
                    configureDiscountPrice(item);
                }else {
                    priceTextView.setText(price);
                    trashAction.setVisibility(View.VISIBLE);
                    productPromotion.setVisibility(View.GONE);
                    configureDiscountPrice(item);
                }
            }

            if (item.getSupplementalData().containsKey("promo_label")) {
                // The cast is unchecked, so the entry must hold a list of strings. Non-empty
                // labels replace any promotion text set above because this runs after the gift
                // branch; an empty list hides discountCollectionView with INVISIBLE, so the row
                // keeps its space.
                List<String> promoLabel = (List<String>) item.getSupplementalData().get("promo_label");
                if (!promoLabel.isEmpty()) {
                    configureDiscountCollectionView(promoLabel);
                    discountCollectionView.setVisibility(View.VISIBLE);
                } else {
                    discountCollectionView.setVisibility(View.INVISIBLE);
                }
            }

            String url = item.getImageUrl();

            // The image is loaded only when there is a URL and the context is still alive.
            if (!TextUtils.isEmpty(url) && contextRef.get() != null) {
                Ion.with(contextRef.get())
                        .load(url)
                        .intoImageView(imageViewRef.get());
            }

            idTextView.setText(id);
            nameTextView.setText(name);
            // Example: color "Blue" and size "32" give "Blue / 32"; only size "32" gives "32",
            // since the empty color adds nothing; with neither, the line is hidden.
            if (TextUtils.isEmpty(color) && TextUtils.isEmpty(size)) {
                variationTextView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
                variationTextView.setText(String.format("%s / %s", color, size));
            } else {
                variationTextView.setText(color + size);
            }

            quantityView.setText(item.getQuantityAsString());

            if (allowAction) {
                // index is captured at bind time, so a tap on the third item, for example, sends
                // {PARAM_CART_ITEM=2} when its BagItem carries index 2.
                trashAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onItemSelected(new HashMap<String, Object>() {{
                            put(PARAM_CART_ITEM, index);
                        }});
                    }
                });
            } else {
                trashAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the adjusted price only when it exists and ParentProduct reports the item on sale; the
     * original price is then struck through, e.g. "$50.00" struck and "$35.00" in the error color.
     * Every other case hides the adjusted price and clears the strike-through flag with a bitwise
     * AND-NOT, leaving the other paint flags as they were.
     */
    private void configureDiscountPrice(Cart.Item item) {
        if (item.getAdjustedPrice() == null) {
            discountedPriceTextView.setVisibility(View.GONE);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            boolean isProductOnSale = ParentProduct.isProductOnSale(item.getSupplementalData());
            Double discountedPrice = item.getAdjustedPrice();
            if (discountedPrice != null && isProductOnSale) {
                String formattedDiscountedPrice = FORMAT_DOLLAR.format(discountedPrice);
                discountedPriceTextView.setText(formattedDiscountedPrice);
                discountedPriceTextView.setVisibility(View.VISIBLE);
                priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountedPriceTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.errorColor));
            }else {
                discountedPriceTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.textPrimary));
                discountedPriceTextView.setVisibility(View.GONE);
                priceTextView.setPaintFlags(priceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }
    }

    /**
     * Writes the labels into productPromotion, one per line: ["20% off", "Free ship"] becomes "20%
     * off\nFree ship". With an empty list the view is shown with its text unchanged.
     */
    protected void configureDiscountCollectionView(List<String> labels) {
        productPromotion.setVisibility(View.VISIBLE);
        for (int i = 0; i < labels.size(); i++) {
            if (i == 0) {
                productPromotion.setText(labels.get(i));
            } else {
                productPromotion.append(String.format("\n%s", labels.get(i)));
            }
        }
    }

    public void allowAction(boolean allow) {
        allowAction = allow;
    }

}
