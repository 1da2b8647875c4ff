package com.welsavel.sdk.banners.base;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SyncResult;

import java.util.ArrayList;

@Deprecated
public abstract class AbsBannerContext<T> {
    /**
     * Held for the lifetime of the banner context; subclasses only see it through this
     * constructor.
     */
    private final Context context;

    public AbsBannerContext(Context context) {
        this.context = context;
    }

    /** Builds the content provider operations that store the given data. **/
    public abstract ArrayList<ContentProviderOperation> buildOperations(SyncResult syncResult, T... outData);
}
