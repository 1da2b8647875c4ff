/*
 * Binds one product to a recycled list cell and reports taps on it to the collection view. bind
 * pulls the title, colors, prices, promo labels and image from the product's supplemental data map
 * and fills the cell's views. setPrices and its helpers choose between the regular, sale and
 * promotional price, striking through the regular price when a lower one is shown. Selection state
 * is kept as a view tag on the cell container, reset on each bind, and flipped on each click
 * before the product and its new state go to onItemSelected.
 */
package com.welsavel.truereligion.products.collection;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.checkout.order.OrderAPI;
import com.welsavel.truereligion.products.search.filter.FilteredSearchEntry;
import com.welsavel.truereligion.products.search.filter.ProductColor;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    /**
     * Key for the selection tag on the container; View.setTag(int, Object) needs a resource id as
     * key, so a string resource id is used.
     */
    protected static final int VIEW_TAG_KEY_SELECTED = R.string.product_search_selected_view_tag;

    protected final Context context;

    protected final ProductCollectionView productCollectionView;
    protected ViewGroup container;
    protected ImageView productImage;
    protected TextView productName;
    protected TextView productColor;
    protected TextView productPromotion;
    protected TextView productPrice;
    protected TextView productPriceAdjusted;

    public ProductViewHolder(Context context, ProductCollectionView productCollectionView, View itemView) {
        super(itemView);
        this.context = context;
        this.productCollectionView = productCollectionView;

        container = (ViewGroup) itemView;
        productImage = (ImageView) itemView.findViewById(R.id.productImage);
        productName = (TextView) itemView.findViewById(R.id.productName);
        productColor = (TextView) itemView.findViewById(R.id.productColor);
        productPromotion = (TextView) itemView.findViewById(R.id.productPromotion);
        productPrice = (TextView) itemView.findViewById(R.id.productPrice);
        productPriceAdjusted = (TextView) itemView.findViewById(R.id.productPriceAdjusted);
    }

    public void bind(Product product) {

        // Every text starts as the title: setPrices always replaces productPrice and
        // productPriceAdjusted, while productPromotion is replaced only when promo_label holds
        // items.
        productName.setText(product.getTitle());
        productPromotion.setText(product.getTitle());
        productPrice.setText(product.getTitle());
        productPriceAdjusted.setText(product.getTitle());

        // Starts empty so the color parse yields an empty list when the colors entry is missing or
        // not a map; exceptions from the lookup are printed and the empty map is kept.
        LinkedTreeMap colors = new LinkedTreeMap();

        try {
            if (product.getSupplementalData().get("colors") instanceof LinkedTreeMap)
                colors = (LinkedTreeMap)product.getSupplementalData().get("colors");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        List<ProductColor> productColors = parseColorsFromSupplemental(colors);

        // Only the first color's name is shown; with no colors the color text is not changed here.
        if (productColors.size() > 0 && productColors.get(0) != null)
            productColor.setText(productColors.get(0).getName());

        setPrices(product);

        // Without a promo_label key, the promotion text and visibility are left as set above.
        if(product.getSupplementalData().containsKey("promo_label")) {
            List promoList = (List) product.getSupplementalData().get("promo_label");
            if (!promoList.isEmpty() ) {
                configureProductPromotion(promoList);
                productPromotion.setVisibility(View.VISIBLE);
            } else {
                productPromotion.setVisibility(View.INVISIBLE);
            }
        }

        final String imageUrl = product.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // Ion loads the image in the background and puts it into productImage when it arrives.
            Ion.with(context).load(imageUrl).intoImageView(productImage);
            productImage.setVisibility(View.VISIBLE);
        } else {
            productImage.setVisibility(View.GONE);
        }

        // The listener captures this product, so each bind replaces the one from the previous
        // product shown in a recycled cell. The selection tag is cleared for the same reason.
        container.setTag(VIEW_TAG_KEY_SELECTED, null);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // in this class we'll use a view tag to keep track of the selected/not state of this view element.
                Boolean selected = (Boolean) v.getTag(VIEW_TAG_KEY_SELECTED);
                // A null tag, as right after bind, counts as not selected, so the first click
                // selects.
                if (selected != null && selected) {
                    // if currently selected, this click represents a de-selection!
                    v.setTag(VIEW_TAG_KEY_SELECTED, false);
                    selected = false;
                } else {
                    // otherwise a click means we're being selected!
                    v.setTag(VIEW_TAG_KEY_SELECTED, true);
                    selected = true;
                }

                // The product and the new state are passed on together, so the collection view
                // receives each selection and deselection as it happens.
                productCollectionView.onItemSelected(product, selected);
            }
        });
    }


    private void configureProductPromotion(List<String> discountMessages)
    {
        // Joins the messages with newlines: the first replaces the text and each later one is
        // appended, so ["A", "B"] shows as "A\nB".
        for(int i = 0; i < discountMessages.size(); i++) {
            if(i == 0){
                productPromotion.setText(discountMessages.get(i));
            } else {
                productPromotion.append(String.format("\n%s",discountMessages.get(i)));
            }
        }
    }

    /**
     * Returns whether the supplemental data marks the product as on sale.
     */
    public boolean isProductOnSale(Map<String, Object> supplementalData) {
        boolean isSale = false;

        // A null map or a missing is_sale key gives false.
        if (supplementalData != null && supplementalData.containsKey("is_sale")) {
            isSale = (Boolean) supplementalData.get("is_sale");
        }

        return isSale;
    }


    /**
     * Sets the regular price and decides whether a discount price is shown. A discount appears
     * only when is_sale is true and a positive sale or promotional price exists.
     */
    private void setPrices(Product product) {

        Double regularPrice = null;
        Double salePrice = null;
        Double promoPrice = getPromoPrice(product);
        Map<String, Object> supplementalData = product.getSupplementalData();

        if (supplementalData != null) {
            regularPrice = (Double) supplementalData.get("regular_price");
            salePrice = (Double) supplementalData.get("sale_price");
        }

        String regularPriceStr = OrderAPI.FORMAT_DOLLAR.format(regularPrice);

        productPrice.setText(regularPriceStr);

        String saleStr = null;
        // Zero or negative prices are treated as absent, so they never become the shown discount.
        if (salePrice != null && 0d < salePrice) {
            saleStr = OrderAPI.FORMAT_DOLLAR.format(salePrice);
        }

        String promoStr = null;
        if (promoPrice != null && 0d < promoPrice) {
            promoStr = OrderAPI.FORMAT_DOLLAR.format(promoPrice);
        }

        boolean isOnSale = isProductOnSale(product.getSupplementalData());

        if (isOnSale) {
            if (saleStr != null && promoStr != null) {
                // The lower price wins: sale 40.0 and promo 35.0 shows the promo. On a tie the
                // comparison is false, so the promo string is used.
                if (salePrice < promoPrice) {
                    setSalePrice(saleStr);
                } else {
                    setSalePrice(promoStr);
                }
            } else if (saleStr != null) {
                setSalePrice(saleStr);
            } else if (promoStr != null) {
                setSalePrice(promoStr);
            } else {
                hideDiscountPrice();
            }
        } else {
            hideDiscountPrice();
        }
    }

    private void hideDiscountPrice() {
        productPriceAdjusted.setText(null);
        productPriceAdjusted.setVisibility(View.GONE);
        // Clears only the strike-through bit and keeps any other paint flags.
        productPrice.setPaintFlags(productPrice.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
    }


    /**
     * Sets sale price and makes regular price strike through.
     */
    private void setSalePrice(String sale) {
        productPriceAdjusted.setVisibility(View.VISIBLE);
        productPriceAdjusted.setText(sale);
        // Sets the paint flags to strike-through alone, replacing any other flags rather than
        // adding to them.
        productPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Reads promotional_price from the first entry of the product_promotions list. A missing map,
     * list or entry gives null, and any cast failure is logged and also gives null.
     */
    private Double getPromoPrice(Product product) {
        Double promoPrice = null;
        Map<String, Object> supplementalData = null;

        try {
            supplementalData = product.getSupplementalData();
            if (supplementalData != null) {
                List promosList = (List) supplementalData.get("product_promotions");
                if (promosList != null && 0 < promosList.size()) {
                    Map<String, Object> promosMap = (Map<String, Object>) promosList.get(0);
                    if (promosMap != null) {
                        promoPrice = (Double) promosMap.get("promotional_price");
                    }
                }
            }
        } catch (Exception e){
            Log.e(ProductViewHolder.class.getSimpleName(), e.getLocalizedMessage(), e);
        }

        return promoPrice;
    }

    private ArrayList<ProductColor> parseColorsFromSupplemental(LinkedTreeMap colors){

        ArrayList<ProductColor> productColors = new ArrayList<ProductColor>();

        // Each key is a color id and each value is a generic map. The value is written to JSON and
        // read back with Gson to turn it into a typed ProductColor. The id is then set from the
        // key. Entries are visited in the map's key order.
        for(Object object:colors.keySet()) {
            LinkedTreeMap<String, ArrayList<String>> value = (LinkedTreeMap<String, ArrayList<String>>) colors.get(object);
            String json = new Gson().toJson(value);
            ProductColor productColor = new Gson().fromJson(json, ProductColor.class);
            productColor.setId((String)object);
            productColors.add(productColor);
        }

        return productColors;
    }

    /**
     * Clears the promotional price and text.
     */
    private void hidePromotionalData() {
        productPriceAdjusted.setText(null);
        productPriceAdjusted.setVisibility(View.GONE);
        productPrice.setPaintFlags(productPrice.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);

        displayPromotionalText(null);
    }

    private void displayPromotionalText(String promotionalText){
        if (promotionalText == null) {
            productPromotion.setText(null);
            productPromotion.setVisibility(View.GONE);
        } else {
            // The text is rendered as HTML, so markup in the callout is shown formatted.
            productPromotion.setText(Html.fromHtml(promotionalText));
            productPromotion.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the promotional price string and callout from a search entry, striking through the
     * regular price, or clears them all when no price string exists.
     */
    private void parsePromotionalData(FilteredSearchEntry product) {
        FilteredSearchEntry.ProductPromotion promotionalData = product.getProductPromotion();

        if (promotionalData != null && promotionalData.getPromotionalPriceString() != null) {
            String promotionalPrice = promotionalData.getPromotionalPriceString();

            productPriceAdjusted.setText(promotionalPrice);
            productPriceAdjusted.setVisibility(View.VISIBLE);
            // ORs in strike-through, keeping the existing paint flags.
            productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            String promotionalText = promotionalData.getPromotionalCallout();
            displayPromotionalText(promotionalText);
        } else {
            hidePromotionalData();
        }
    }
}
