/*
 * Declares a runtime-retained annotation whose value lists SdkFeature classes, so reflection can
 * read them at run time.
 */
package com.welsavel.sdk.concurrent;

import com.welsavel.sdk.SdkFeature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
@Retention(RetentionPolicy.RUNTIME)
public @interface DependsOnFeatures {
    Class<? extends SdkFeature>[] value();
}
