/*
 * Callbacks that WelsavelWebViewClient makes as pages load and as callback URLs arrive. The
 * ViewGroup arguments receive the WebView itself.
 */
package com.welsavel.truereligion.webview.base;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface WelsavelWebViewUrlHandler {
    void onPageLoadStart(ViewGroup viewGroup, String url);

    void onPageLoadStop(ViewGroup viewGroup, String url);

    void onSetCookieReceived(String url);

    void onDataStreamReceived(String url);

    void onDeepLinkReceived(WebView webView, String url);

    void onUrlIntercepted(WebView webView, String url);
}
