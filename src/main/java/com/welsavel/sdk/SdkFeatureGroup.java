package com.welsavel.sdk;

import java.util.Collection;

/**
 * Interface that supports the ability to provide a collection of {@link SdkFeature} objects to the {@link WelsavelSdk}.
 *
 */
@Deprecated
public interface SdkFeatureGroup {

    /** Returns a collection of {@link SdkFeature} objects this feature group is providing. **/
    Collection<? extends SdkFeature> getSdkFeatures();
}
