/*
 * Feeds a ListView with one row per product. setList copies the products in and signals the
 * change, getCount and getItem read that copy, and getView inflates or reuses a row, sets its
 * title and starts an Ion image load. The ViewHolder kept as each row's tag means the views are
 * looked up only once per inflated row, however often the list recycles it.
 */
package com.welsavel.truereligion.products.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the rows of the product search list: the product's image and title.
 */
public class SearchProductsListAdapter extends BaseAdapter {

    /**
     * View Holder finds the views once and keeps the instances as the view's tag to be used later
     */
    static class ViewHolder {
        public ImageView productImage;
        public TextView productName;
    }

    /**
     * Obtained once in the constructor and used only to inflate new rows in getView.
     */
    private LayoutInflater inf;

    /**
     * Holder of the list of products
     */
    private final List<Product> list = new ArrayList<>();

    /**
     * Kept for Ion, which takes a context to start each image load.
     */
    private Context context;

    public SearchProductsListAdapter(Context context) {
        this.inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Replaces the rows with the given products; the entries are copied, so later changes to the
     * given list do not show up. A null list throws.
     */
    public void setList(final ArrayList<Product> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item that moves to another position after setList
        // gets another id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means the list has no row to recycle, so a new one is inflated and given its
        // holder. With attachToRoot false the list adds the row itself.
        if (view == null) {
            view = inf.inflate(R.layout.product_search_list_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.productImage = (ImageView) view.findViewById(R.id.productImage);
            vh.productName = (TextView) view.findViewById(R.id.productName);
            view.setTag(vh);
        }

        final Product item = getItem(position);
        // A recycled row always carries the holder attached when it was first inflated.
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.productName.setText(item.getTitle());

        // A recycled row would otherwise keep the previous product's image.
        final String imageUrl = item.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // Ion runs the load asynchronously and places the image when it arrives.
            Ion.with(context).load(imageUrl).intoImageView(vh.productImage);
            vh.productImage.setVisibility(View.VISIBLE);
        } else {
            vh.productImage.setImageDrawable(null);
            vh.productImage.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
