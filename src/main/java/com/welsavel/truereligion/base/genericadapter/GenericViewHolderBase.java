/*
 * Base holder that is both a RecyclerView.ViewHolder and a BindableViewHolder, so one holder type
 * can serve GenericAdapter rows and GenericViewPagerAdapter pages alike.
 */
package com.welsavel.truereligion.base.genericadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsavel.truereligion.base.BindableViewHolder;

public abstract class GenericViewHolderBase  extends RecyclerView.ViewHolder implements BindableViewHolder {
	public GenericViewHolderBase(View itemView) {
		super(itemView);
	}
}
