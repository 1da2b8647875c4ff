/*
 * Runs one SdkFeature through an async task's lifecycle: the feature chooses whether to start,
 * does its work off the main thread, and gets its result back on the main thread. An exception
 * thrown by the work is handed over to the main-thread callback instead of escaping.
 */
package com.welsavel.sdk;

import com.welsavel.sdk.concurrent.SdkPriorityAsyncTask;

/**
 * Starts one {@link SdkFeature}: its onPreExecute and onPostExecute / onCancelled run on the main
 * thread, its doInBackground on the SDK's executor once the tasks it depends on are complete, and
 * the outcome goes to the feature's init listener.
 */
class InitTask<R> extends SdkPriorityAsyncTask<Void, Void, R> {

    private final SdkFeature<R> feature;
    /**
     * Set on the background thread when the feature's work throws, then checked in onPostExecute
     * to choose between the error path and the success path.
     */
    private Exception error;

    InitTask(SdkFeature<R> feature) {
        this.feature = feature;
    }

    @Override
    protected void onPreExecute() {
        // A feature that declines to start is cancelled; its init listener is not told.
        if (!feature.onPreExecute()) {
            cancel(false);
        }
    }

    @Override
    protected R doInBackground(Void... params) {
        try {
            return feature.doInBackground();
        } catch (Exception e) {
            // Kept rather than rethrown, so that onPostExecute still runs and can report it; the
            // null result is ignored then.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        SdkFeatureInitListener<R> listener = feature.initListener;
        if (error != null) {
            WelsavelSdk.getLogger().e("InitTask", "Failed to initialize " + feature.getIdentifier(), error);
            if (listener != null) {
                listener.initError(error);
            }
        } else {
            // The feature sees the result only on success, and before its listener does.
            feature.onPostExecute(result);
            if (listener != null) {
                listener.initSuccessful(result);
            }
        }
    }

    @Override
    protected void onCancelled(R result) {
        feature.onCancelled(result);
    }
}
