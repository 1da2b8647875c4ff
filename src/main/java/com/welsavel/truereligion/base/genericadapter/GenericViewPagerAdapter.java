/*
 * Pager adapter over its own copy of an item list that builds each page from a newly requested
 * holder. Every HasItems change, updateItem included, ends in notifyDataSetChanged, so the pager
 * refreshes as a whole.
 */
package com.welsavel.truereligion.base.genericadapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welsavel.truereligion.widgets.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GenericViewPagerAdapter extends ViewPagerAdapter implements HasItems{

	protected final List list = new ArrayList();
	protected final GenericAdapterHandler handler;

	public GenericViewPagerAdapter(List list, GenericAdapterHandler handler) {
		this.handler = handler;
		this.list.addAll(list);
	}

	@Override
	public View getView(int position, ViewPager viewPager) {
		// A new holder is made for each page request, and only its itemView is returned.
		GenericViewHolderBase holderBase = handler.getHolder();
		holderBase.bind(list.get(position));

		return holderBase.itemView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles come from each item's toString(), so the items must be non-null.
		return list.get(position).toString();
	}

	@Override
	public void addItem(Object item) {
		list.add(item);
		notifyDataSetChanged();
	}

	@Override
	public void removeItem(Object item) {
		list.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public void removeItem(int index) {
		list.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public void addItems(List items) {
		list.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void updateItem(int index) {
		notifyDataSetChanged();
	}
}
