/*
 * Common list-editing interface of both adapters; they meet notifyDataSetChanged through their
 * inherited adapter base classes.
 */
package com.welsavel.truereligion.base.genericadapter;

import java.util.List;

public interface HasItems {

	void addItem(Object item);
	void removeItem(Object item);
	void removeItem(int index);
	void addItems(List items);
	void updateItem(int index);
	int getCount();
	void notifyDataSetChanged();
}
