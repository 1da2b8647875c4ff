/*
 * RecyclerView adapter that keeps its own copy of an item list and fills each row by asking the
 * handler for a holder, then binding the item at that position. The HasItems methods edit the copy
 * and then tell RecyclerView what changed. Index removal, updates and bulk adds send item-level
 * notices, while adding or removing a single item by value sends a full refresh.
 */
package com.welsavel.truereligion.base.genericadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welsavel.truereligion.base.BindableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GenericAdapter<VH extends RecyclerView.ViewHolder & BindableViewHolder>
		extends RecyclerView.Adapter<VH> implements HasItems  {

	protected final List list = new ArrayList();
	protected final GenericAdapterHandler handler;

	public GenericAdapter(List list, GenericAdapterHandler handler) {
		this.handler = handler;
		this.list.addAll(list);
	}

	@Override
	@SuppressWarnings("unchecked")
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so all rows share one holder kind, and the unchecked cast requires
		// the handler's holder to be of type VH.
		return (VH) handler.getHolder();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(VH holder, int position) {
		((BindableViewHolder)holder).bind(list.get(position));
	}

	@Override
	public void removeItem(int position) {
		// An int argument picks this index overload, while removeItem(Object) drops the first
		// equal item instead.
		list.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public void updateItem(int position) {
		notifyItemChanged(position);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}


	@Override
	public int getCount(){
		return list.size();
	}

	@Override
	public void addItems(List items){
		// Example: with 3 items and 2 new ones, the insert notice covers 2 items starting at
		// position 3; an empty list starts at 0.
		int itemsPrevCount = 0;
		if (list != null && !list.isEmpty()) {
			itemsPrevCount = list.size();
		}
		this.list.addAll(items);
		notifyItemRangeInserted(itemsPrevCount, items.size());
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
}
