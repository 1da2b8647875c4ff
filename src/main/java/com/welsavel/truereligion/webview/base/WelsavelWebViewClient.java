/*
 * Forwards a WebView's navigation events to a WelsavelWebViewUrlHandler. Page start and finish
 * pass straight through. Each URL load is matched against callback markers, some prefixed with a
 * scheme built from ctid, and is either sent to the handler or loaded in the same view. HTTP auth
 * challenges get the credentials given at construction, and every resource request is reported
 * before loading goes on unchanged.
 */
package com.welsavel.truereligion.webview.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WelsavelWebViewClient extends WebViewClient implements WelsavelWebViewCallbackAware {

    protected Activity activity;
    protected String basicAuthPass;
    protected String basicAuthUser;
    protected WelsavelWebViewUrlHandler welsavelWebViewUrlHandler;
    protected String gpsUrlScheme;

    public WelsavelWebViewClient(Activity activity,
                                  WelsavelWebViewUrlHandler welsavelWebViewUrlHandler,
                                  int ctid, String user, String pass) {

        this.welsavelWebViewUrlHandler = welsavelWebViewUrlHandler;
        this.activity = activity;
        this.basicAuthUser = user;
        this.basicAuthPass = pass;
        // The scheme is PROTOCOL_GPS followed by ctid's decimal digits, so ctid 42 yields
        // PROTOCOL_GPS + "42"; URLs carrying another ctid miss both scheme-prefixed branches
        // below.
        this.gpsUrlScheme = PROTOCOL_GPS + String.valueOf(ctid);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        welsavelWebViewUrlHandler.onPageLoadStart(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        welsavelWebViewUrlHandler.onPageLoadStop(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // These are substring tests taken in order. A set-cookie URL never reaches the later
        // branches, even when the host check drops it, and the deep-link test needs no scheme
        // prefix.
        if (url.contains(gpsUrlScheme + CALLBACK_SETCOOKIE)) {
            // Only a page of the site the app opened in this web view sets cookies, not one a link
            // led to.
            WebBackForwardList history = webView.copyBackForwardList();
            // With empty history or no current URL the callback is silently skipped;
            // TextUtils.equals counts two null hosts as equal.
            if (history.getSize() > 0 && webView.getUrl() != null && TextUtils.equals(Uri.parse(webView.getUrl()).getHost(),
                    Uri.parse(history.getItemAtIndex(0).getUrl()).getHost())) {
                welsavelWebViewUrlHandler.onSetCookieReceived(url);
            }
        } else if (url.contains(gpsUrlScheme + CALLBACK_DATASTREAM)) {
            welsavelWebViewUrlHandler.onDataStreamReceived(url);
        } else if (url.contains(CALLBACK_DEEPLINK)) {
            welsavelWebViewUrlHandler.onDeepLinkReceived(webView, url);
        } else {
            // Returning true below keeps WebView from handling the URL itself, so this explicit
            // load is the only navigation.
            webView.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {

        // Every host and realm gets the same user and password.
        handler.proceed(this.basicAuthUser, this.basicAuthPass);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // should return null so rest of bhv happens
        welsavelWebViewUrlHandler.onUrlIntercepted(view, url);
        // WebView calls this off the UI thread, so onUrlIntercepted runs there too.
        return null;
    }
}
