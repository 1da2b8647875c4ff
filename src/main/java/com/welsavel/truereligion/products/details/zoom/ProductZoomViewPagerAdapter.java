/*
 * Pager adapter that creates one zoomable TouchImageView for each URL in the list and loads the
 * image with Ion. The view itself is the page object, which is why isViewFromObject compares by
 * identity. It keeps the list it is given, so getCount follows that list's size. Of the
 * NavigableView members, only the circle icon returns a real value; the others return null or 0,
 * or do nothing.
 */
package com.welsavel.truereligion.products.details.zoom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.NavigableView;
import com.welsavel.truereligion.widgets.TouchImageView;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class ProductZoomViewPagerAdapter extends PagerAdapter implements NavigableView
{
    private final ArrayList<String> list;
    private final Context context;

    public ProductZoomViewPagerAdapter(Context context, ArrayList<String> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public TouchImageView instantiateItem(ViewGroup container, int position)
    {
        TouchImageView imageView = new TouchImageView(context);

        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);

        // A null or empty URL leaves the page blank. Any other URL is trimmed of surrounding
        // whitespace before it is loaded.
        String url = list.get(position);

        if (!TextUtils.isEmpty(url))
        {
            Ion.with(imageView)
                    .smartSize(true)
                    .load(url.trim());
        }

        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // removes the same view.
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((TouchImageView) object);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public int getIconId()
    {
        return R.drawable.circle;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getLayoutId()
    {
        return 0;
    }

    @Override
    public View inflate(Context context)
    {
        return null;
    }

    @Override
    public void onActive()
    {

    }

    @Override
    public void onInactive()
    {

    }
}
