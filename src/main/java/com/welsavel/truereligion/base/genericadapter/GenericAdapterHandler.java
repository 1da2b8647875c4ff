/*
 * Handler type both adapters take, combining a holder factory with an item-selection callback.
 */
package com.welsavel.truereligion.base.genericadapter;

public interface GenericAdapterHandler extends AdapterItemSelectedCallback, HasGenericViewHolder {
}
