package com.welsavel.sdk;

/** Callback interface that is used to receive events when initialization of an {@link SdkFeature} is complete. **/
public interface SdkFeatureInitListener<T> {

    /** Invoked when initialization of an {@link SdkFeature} completes successfully. **/
    void initSuccessful(final T data);

    /** Invoked when initialization of an {@link SdkFeature} fails. **/
    void initError(final Exception e);

    /** Simple dummy implementation of the {@link SdkFeatureInitListener}. **/
    class DummyListener implements SdkFeatureInitListener<Object> {
        /**
         * Ignores both outcomes, for callers that need no notification.
         */
        @Override
        public void initSuccessful(Object data) { }

        @Override
        public void initError(Exception e) { }
    }

    /** Instance of the {@link DummyListener}. **/
    SdkFeatureInitListener DUMMY = new DummyListener();
}
