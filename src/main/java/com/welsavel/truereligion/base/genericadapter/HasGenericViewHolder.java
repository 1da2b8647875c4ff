/*
 * Factory hook the adapters call to get a holder for a row or a page.
 */
package com.welsavel.truereligion.base.genericadapter;

public interface HasGenericViewHolder {

	GenericViewHolderBase getHolder();

}
