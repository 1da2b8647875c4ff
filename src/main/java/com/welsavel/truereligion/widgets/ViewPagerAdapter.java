/*
 * Turns plain views into pager pages: instantiateItem asks the subclass for a page, attaches it to
 * the pager and returns the view itself as the page key, destroyItem detaches that same view, and
 * isViewFromObject matches the two by identity.
 */
package com.welsavel.truereligion.widgets;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are plain views: subclasses build each page in getView and this class
 * adds it to the pager and removes it again. The page object is the view itself.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    /**
     * Builds the page shown at the given position. The view must not have a parent yet.
     */
    public abstract View getView(int position, ViewPager viewPager);

    /**
     * The container is always the ViewPager this adapter is set on.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast throws ClassCastException if any other container is passed.
        View view = getView(position, (ViewPager) container);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes that add.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is treated as changed, so notifyDataSetChanged rebuilds all the pages from
     * getView.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
