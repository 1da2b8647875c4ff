/*
 * Starts a WelsavelSdk for a test, waits until it is ready, and supplies a callback that turns a
 * request's answer into something a test can block on. start brings up StubBackend, builds and
 * registers the SDK with the given features, and runs the main looper until the SDK reports it is
 * initialized.
 */
package com.welsavel.testsupport;

import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.SdkPermissionsListener;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

import org.robolectric.RuntimeEnvironment;

/**
 * A test as the SDK's caller: starts its own WelsavelSdk (client 13, whose app config the
 * stand-in serves) with the features a job needs, and waits on request callbacks.
 */
public final class SdkCaller {

    private SdkCaller() {
    }

    public static WelsavelSdk start(SdkFeature<?>... features) {
        return start(null, features);
    }

    /** The same, with the caller's permissions listener where it gives one. */
    public static WelsavelSdk start(SdkPermissionsListener listener, SdkFeature<?>... features) {
        // The backend is started before the SDK is built, so any request made during startup
        // already finds it.
        StubBackend.start();
        WelsavelSdk.Builder builder = new WelsavelSdk.Builder(RuntimeEnvironment.getApplication())
                .clientId(13).clientName("caller").clientKey("key")
                .features(features);
        if (listener != null) {
            builder.setSdkPermissionsListener(listener);
        }
        WelsavelSdk sdk = builder.build();
        WelsavelSdk.setSdkInstance(sdk);
        // Waits up to 60 s. An SDK that fails to initialize stops the test here rather than in a
        // later call.
        if (!Idle.until(() -> WelsavelSdk.isInitialized(), 60000)) {
            throw new IllegalStateException("SDK did not start");
        }
        return sdk;
    }

    /** Keeps what a request delivers: its response, or its error code and message. */
    public static final class Result<R extends SdkResponse> implements SdkRequestCallback<R> {
        public volatile R response;
        public volatile String error;
        /**
         * Set last in each callback, after response or error, so await sees that field filled once
         * done is true.
         */
        private volatile boolean done;

        /** The response, after running the main looper until the request finished. */
        public R await() {
            if (!Idle.until(() -> done, 30000)) {
                throw new IllegalStateException("no answer");
            }
            // After an error this is null, and the error field holds the code and summary instead.
            return response;
        }

        @Override
        public void onComplete(R r) {
            response = r;
            done = true;
        }

        @Override
        public void onError(int code, String summary) {
            error = code + " " + summary;
            done = true;
        }

        @Override
        public void onError(int code, String summary, Exception e) {
            onError(code, summary);
        }

        @Override
        public void onFatalError(Exception e) {
            // A fatal error is kept as code -1 with the exception's text.
            onError(-1, String.valueOf(e));
        }
    }
}
