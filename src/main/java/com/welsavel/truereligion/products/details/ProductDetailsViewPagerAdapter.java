/*
 * Pager adapter over a list of image URLs. For each page it asks the handler for a new holder,
 * binds the URL at that position and returns the holder's item view, so each request builds a new
 * view.
 */
package com.welsavel.truereligion.products.details;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.NavigableView;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.widgets.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsViewPagerAdapter extends ViewPagerAdapter implements NavigableView {
    private final GenericAdapterHandler handler;
    /**
     * A private copy of the URLs, so later changes to the caller's list do not change the page
     * count.
     */
    private final List<String> list = new ArrayList<>();

    public ProductDetailsViewPagerAdapter(ArrayList<String> listOfImagesUrl, GenericAdapterHandler handler) {
        this.handler = handler;
        this.list.addAll(listOfImagesUrl);
    }

    @Override
    public View getView(int position, ViewPager viewPager) {
        GenericViewHolderBase holder = handler.getHolder();
        holder.bind(list.get(position));
        return holder.itemView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the image URL itself.
        return list.get(position);
    }

    // views will be created by the adapter
    @Override
    public int getLayoutId() {
        return 0;
    }

    // views will be created by the adapter
    @Override
    public View inflate(Context context) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getIconId() {
        // Returns the same drawable for every page, whatever its position.
        return R.drawable.circle;
    }

    @Override
    public void onActive() {}

    @Override
    public void onInactive() {}
}
