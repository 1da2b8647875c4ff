/*
 * Extends the generic row handler with a removal callback that gets the row's arguments as a map.
 */
package com.welsavel.truereligion.inbox;

import android.support.annotation.Nullable;

import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;

import java.util.Map;

public interface InboxAdapterHandler extends GenericAdapterHandler
{
    void onItemRemoved(@Nullable Map args);
}
