package com.welsavel.sdk.banners.base;

import android.content.Context;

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
}
