/*
 * Shared constants for the callback URLs that pages send back to the app, and the session cookie
 * name copied into the WebView.
 */
package com.welsavel.truereligion.webview.base;

public interface WelsavelWebViewCallbackAware {
    String CALLBACK_DATA_KEY_SESSIONID = "JSESSIONID";
    String CALLBACK_QUERY_STRING_DEST = "dest";

    String CALLBACK_SETCOOKIE = "://set_cookie";
    String CALLBACK_DATASTREAM = "://datastream";
    String CALLBACK_DEEPLINK = "://banner";
    String PROTOCOL_GPS = "gps";
    String PROTOCOL_FORMAT = "%s://%s?";
}
