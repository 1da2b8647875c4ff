package com.welsavel.truereligion.base;

/**
 * An interface for a collection view holder for business objects
 */

public interface BindableViewHolder {
    /**
     * Fills the holder's views from one business object.
     */
    void bind(Object data);
}
