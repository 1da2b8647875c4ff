/*
 * Binds one image URL to a pager page. The bitmap is fetched asynchronously with Ion and is set on
 * the ImageView only if that view is still reachable through a weak reference. Tapping the page
 * reports the URL to the callback under PARAM_PRODUCT_IMAGE_URL.
 */
package com.welsavel.truereligion.products.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.genericadapter.AdapterItemSelectedCallback;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holder for displaying a product image.
 */
public class ProductDetailViewHolder extends GenericViewHolderBase implements ProductDetailAPI {

    protected final Context context;
    protected final AdapterItemSelectedCallback callback;

    protected ViewGroup container;
    /**
     * Held weakly so that a pending download does not keep the image view alive; if the view has
     * been collected, the loaded bitmap is simply dropped.
     */
    protected WeakReference<ImageView> imageViewRef;

    public ProductDetailViewHolder(Context context, View itemView, AdapterItemSelectedCallback callback) {
        super(itemView);
        this.context = context;
        this.callback = callback;
        this.container = (ViewGroup) itemView;
        this.imageViewRef = new WeakReference<>((ImageView) itemView.findViewById(R.id.productImage));
    }

    @Override
    public void bind(Object object) {
        final String imageUrl = (String) object;

        // A null or empty URL starts no load, but the click listener below is still attached.
        if (!TextUtils.isEmpty(imageUrl)) {
            Ion.with(context)
                    .load(imageUrl)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            ImageView imageView = imageViewRef.get();
                            if (imageView != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous HashMap subclass stores the single entry in its initializer block.
                // ProductDetailView's handler ignores this map and opens the zoom screen for the
                // whole product instead.
                callback.onItemSelected(new HashMap() {
                    {

                        put("PARAM_PRODUCT_IMAGE_URL", imageUrl);
                    }
                });
            }
        });
    }
}
