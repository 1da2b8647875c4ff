/*
 * Binds one color swatch cell. It loads the swatch image from a URL into the cell's ImageView.
 * Taps are reported to the callback as a map holding the color and this holder. When the bound
 * color's id matches the color preselected at construction, bind reports a selection right away,
 * so the owner can highlight it without a tap. select and deselect change only the image
 * background.
 */
package com.welsavel.truereligion.products.details.variations;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.genericadapter.AdapterItemSelectedCallback;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.products.search.filter.ProductColor;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ColorVariantViewHolder extends GenericViewHolderBase implements ProductVariantsAPI {

    protected static final String TAG = ColorVariantViewHolder.class.getCanonicalName();
    protected static final String ERROR_BIND_FAILURE = "Could not bind data to view. Please ensure data and views are present!";

    protected ViewGroup container;
    protected Context context;
    protected AdapterItemSelectedCallback callback;
    /**
     * The image load callback and select/deselect reach the ImageView through this reference; the
     * load callback skips the update once it is cleared.
     */
    protected WeakReference<ImageView> imageViewRef;
    private ProductColor selectedColor;

    public ColorVariantViewHolder(Context context, View itemView, AdapterItemSelectedCallback callback, ProductColor selectedColor) {
        super(itemView);
        this.context = context;
        this.container = (ViewGroup) itemView;
        this.callback = callback;
        this.selectedColor = selectedColor;

        imageViewRef = new WeakReference<>((ImageView) container.findViewById(R.id.productImage));
    }

    @Override
    public void bind(final Object dataSource) {
        // A String source is used directly as the image URL. Any other type is logged and leaves
        // the cell without a click listener.
        String url;
        if (dataSource instanceof ProductColor) {
            url = ((ProductColor) dataSource).getSwatch();
        } else if (dataSource instanceof String) {
            url = (String) dataSource;
        } else {
            Log.e(TAG, ERROR_BIND_FAILURE);
            return;
        }

        // A null or empty URL skips the load and leaves the image as it was.
        if (!TextUtils.isEmpty(url)) {
            Ion.with(context)
                    .load(url)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // The reference may have been cleared by the time the load finishes,
                            // hence the null check.
                            ImageView imageView = imageViewRef.get();
                            if (imageView != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
        }

        // If we have a color to be preselected, then trigger a callback to let ProductVariationView know.
        if (selectedColor != null && dataSource instanceof ProductColor && selectedColor.getId().equals(((ProductColor) dataSource).getId())) {
            // Only ProductColor sources can match, with ids compared by equals. The map carries
            // the same keys a tap sends, so the owner handles both alike.
            callback.onItemSelected(new HashMap() {
                {
                    put(PARAM_VARIANT_COLOR, dataSource);
                    put(PARAM_VARIANT_COLOR_VIEW, ColorVariantViewHolder.this);
                }
            });
        }


        // Each bind replaces the listener, so a reused cell reports the data it was last bound to.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemSelected(new HashMap() {
                    {
                        put(PARAM_VARIANT_COLOR, dataSource);
                        put(PARAM_VARIANT_COLOR_VIEW, ColorVariantViewHolder.this);
                    }
                });
            }
        });
    }

    public void deselect() {
        // Resource id 0 removes the background, dropping the selection border.
        imageViewRef.get().setBackgroundResource(0);
    }

    public void select() {
        imageViewRef.get().setBackground(context.getResources().getDrawable(R.drawable.border_dark));
    }
}
