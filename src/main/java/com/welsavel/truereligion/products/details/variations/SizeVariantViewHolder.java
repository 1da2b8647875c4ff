/*
 * Binds one size cell. It shows the size name in bold and styles the border by availability. Taps
 * are reported to the callback as a map with the size and this holder. Unavailable sizes still
 * report taps, so the receiver decides whether to act. The receiver then calls setAsSelect or
 * setAsDeselected to change the look.
 */
package com.welsavel.truereligion.products.details.variations;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.genericadapter.AdapterItemSelectedCallback;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.widgets.FontViewHelper;

import java.util.HashMap;

public class SizeVariantViewHolder extends GenericViewHolderBase implements ProductVariantsAPI {

    protected static final String TAG = SizeVariantViewHolder.class.getCanonicalName();
    protected static final String ERROR_BIND_FAILURE = "Could not bind data to view. Please ensure data and views are present!";

    protected final TextView textView;
    protected final Context context;
    protected final ViewGroup container;
    protected final AdapterItemSelectedCallback callback;
    /**
     * A separate child view whose background shows the cell's state, while textView shows the size
     * name.
     */
    protected final View border;

    public SizeVariantViewHolder(Context context, View view, AdapterItemSelectedCallback callback) {
        super(view);
        this.context = context;
        this.callback = callback;
        this.container = (ViewGroup) view;

        this.border = view.findViewById(R.id.border);
        this.textView = (TextView) view.findViewById(R.id.text);
    }

    @Override
    public void bind(final Object dataSource) {

        if (!(dataSource instanceof ParentProduct.Size) && textView != null) {
            Log.e(TAG, ERROR_BIND_FAILURE);
            return;
        }

        final ParentProduct.Size size = (ParentProduct.Size) dataSource;
        final String sizeString = size.getName();
        textView.setText(sizeString);

        FontViewHelper.applyTypeface(textView, FontViewHelper.dinProBold);
        // Availability sets the starting look. Available sizes get a light border; unavailable
        // ones get a slashed light border and grey text.
        if(size.isAvailable()) {
            setAsDeselected();
        } else {
            setAsUnavailable();
        }

        // Unavailable sizes also get this listener, so the receiver must check isAvailable itself.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemSelected(new HashMap() {
                    {
                        put(PARAM_VARIANT_SIZE, dataSource);
                        put(PARAM_VARIANT_SIZE_VIEW, SizeVariantViewHolder.this);
                    }
                });
            }
        });
    }

    /**
     * Selected and deselected differ only in the border drawable; both use the primary text color.
     */
    public void setAsDeselected(){
        border.setBackground(context.getResources().getDrawable(R.drawable.border_light));
        textView.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
    }

    public void setAsSelect() {
        border.setBackground(context.getResources().getDrawable(R.drawable.border_dark));
        textView.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
    }

    public void setAsUnavailable() {
        border.setBackground(context.getResources().getDrawable(R.drawable.border_slash_light));
        textView.setTextColor(ContextCompat.getColor(context, R.color.borderLightGrey));
    }
}
