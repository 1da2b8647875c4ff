/*
 * Hosts a WebView as this fragment's view. Each onCreateView destroys any earlier WebView and
 * builds a new one, pause and resume are passed on to it, and onDestroy releases it. The
 * webViewReady flag tracks whether a view currently exists, so getWebView returns null after
 * onDestroyView even while the WebView object is still held.
 */
package com.welsavel.sdk.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

@TargetApi(11)
public class WebViewFragment extends Fragment {

    private WebView webView;
    private boolean webViewReady;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Destroying the old instance before replacing it releases the WebView from an earlier
        // view.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(getActivity());
        webViewReady = true;
        return webView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The WebView stays alive until onDestroy but is hidden from callers.
        webViewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView!= null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     *
     * @return a valid instance of the managed {@link WebView} if this fragment's view has been created.
     */
    public WebView getWebView() {
        return webViewReady ? webView : null;
    }
}
