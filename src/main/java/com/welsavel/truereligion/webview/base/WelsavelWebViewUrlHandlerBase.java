/*
 * Handles the callbacks shared by app screens. set_cookie callbacks write cookies described in
 * JSON into the WebView cookie store, datastream callbacks are split into query pairs, and banner
 * callbacks start the deep-link activity. Static helpers copy cookies from Ion's HTTP client, and
 * a JSON info packet, into the WebView store before a page loads. Subclasses supply only the page
 * start, stop and intercept hooks. Duplicate deep links are suppressed using the last URL and
 * time, kept in instance fields.
 */
package com.welsavel.truereligion.webview.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.config.ConfigManager;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class WelsavelWebViewUrlHandlerBase implements WelsavelWebViewUrlHandler,
        WelsavelWebViewCallbackAware {
    private static final String TAG = WelsavelWebViewUrlHandlerBase.class.getCanonicalName();

    private String mUrlAppHost;
    private String mUrlSiteHost;
    private String mUrlAssetHost;
    /**
     * Starts at construction time. Because mLastOpenedUrl starts null, the first deep link never
     * matches and always opens.
     */
    private Date mLastLinkOpenedTimeStamp = new Date();
    private String mLastOpenedUrl;
    private Context mContext;
    private Class mDeepLinkClass;



    public WelsavelWebViewUrlHandlerBase(Context context, String urlAppHost, String urlAssetHost,
                                          String urlSiteHost, @Nullable Class deepLinkClass) {
        this.mUrlAppHost = urlAppHost;
        this.mUrlSiteHost = urlAssetHost;
        this.mUrlAssetHost = urlSiteHost;
        this.mContext = context;
        this.mDeepLinkClass = deepLinkClass;
    }

    @Override
    public void onSetCookieReceived(String url) {
        // Strips the scheme, set_cookie and data= prefix for any digits after gps. If the pattern
        // does not match, the whole URL is left and decoded as it is.
        String urlEncodedData = url.replaceFirst("^gps[0-9]*://set_cookie\\?data=", "");
        String decodedData = null;
        try {
            decodedData = URLDecoder.decode(urlEncodedData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Expects a JSON array of objects with string name and value. For example,
        // [{"name":"a","value":"b"}] becomes the header a=b; Any other shape makes the Gson calls
        // throw.
        if (!TextUtils.isEmpty(decodedData)) {
            JsonElement ele = new JsonParser().parse(decodedData);
            JsonArray jArr = ele.getAsJsonArray();
            int len = jArr.size();
            CookieManager wbCm = CookieManager.getInstance();
            for (int i = 0; i < len; i++) {
                JsonObject jObj = jArr.get(i).getAsJsonObject();
                String cName = jObj.get("name").getAsString();
                String cValue = jObj.get("value").getAsString();
                String setCookieHeader = String.format("%s=%s;", cName, cValue);
                // Each cookie is stored under both host fields, so pages and assets on either host
                // send it.
                wbCm.setCookie(mUrlSiteHost, setCookieHeader);
                wbCm.setCookie(mUrlAssetHost, setCookieHeader);
            }
            // createInstance must come before sync, which pushes the in-memory cookies to storage.
            CookieSyncManager.createInstance(mContext).sync();
        }
    }


    @Override
    public void onDataStreamReceived(String url) {
        String queryString = url.replaceFirst("^gps[0-9]*://datastream\\?", "");
        splitQuery(queryString);
    }

    @Override
    public void onDeepLinkReceived(WebView webView, String url) {
        if(mDeepLinkClass == null) {
            Log.e(TAG, "Deeplink handler was null. Did you pass it in the constructor?");
        } else {
            Date newDate = new Date();
            // A repeat of the same URL within 3000 ms is dropped, and its time is not recorded, so
            // the window counts from the last opened link. A different URL opens at once.
            if (newDate.getTime() - mLastLinkOpenedTimeStamp.getTime() < 3000 && url.equals(mLastOpenedUrl)) {
                // Ignore the same link opened again within 3 seconds
            } else {
                mLastLinkOpenedTimeStamp = newDate;
                mLastOpenedUrl = url;
                // The intent carries the full callback URL as its data for the deep-link activity
                // to read, and is started from the WebView's context.
                Intent deepLink = new Intent(webView.getContext(), mDeepLinkClass);
                deepLink.setData(Uri.parse(url));
                webView.getContext().startActivity(deepLink);
            }
        }
    }


    /**
     * We basically take the values in the info packet and create a new info packet and used that as
     * our cookie value
     */
    public static void addInfoCookie(String domain) {
        Map<String, Object> infoPacket = new HashMap<>();
        // Only three known keys are copied. Any other key is dropped, and a missing key is simply
        // absent from the JSON.
        for(Map.Entry entry : ConfigManager.getInstance().getInfoPacketMap().entrySet()) {
            if (entry.getKey().equals("os_version")) {
                infoPacket.put("os_version", entry.getValue());
            } else if(entry.getKey().equals("platform_id")) {
                infoPacket.put("platform_id", entry.getValue());
            } else if(entry.getKey().equals("release_id")) {
                infoPacket.put("release_id", entry.getValue());
            }
        }
        String infoPacketString = new Gson().toJson(infoPacket);
        try {
            // URL-encoded so that JSON punctuation such as quotes and commas does not break the
            // cookie header.
            infoPacketString = String.format("%s=%s;", "info", URLEncoder.encode(infoPacketString, "utf-8"));
        } catch(UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        CookieManager wbCm = CookieManager.getInstance();
        wbCm.setCookie(domain, infoPacketString);
    }

    public static void addSessionCookies(Context context, String domain) {

        // Reads every cookie held by Ion's default client for this context, whatever its domain.
        List<HttpCookie> list = Ion.getDefault(context).getCookieMiddleware().getCookieStore()
                .getCookies();
        if (list != null && !list.isEmpty()) {
            CookieManager wbCm = CookieManager.getInstance();
            for (HttpCookie cookie : list) {

                // Copies only JSESSIONID or session, in any letter case, keeping the original name
                // and value. All are written under the one domain given.
                if (CALLBACK_DATA_KEY_SESSIONID.equalsIgnoreCase(cookie.getName()) || "session".equalsIgnoreCase(cookie.getName())) {
                    String setCookieHeader =
                            String.format("%s=%s;", cookie.getName(), cookie.getValue());
                    Log.e(TAG, cookie.getName());
                    wbCm.setCookie(domain, setCookieHeader);
                }
            }

        } else {
            Log.e(TAG, "COOKIE LIST EMPTY!");
        }


    }

    /**
     * Splits on & and then on the first =, decoding keys and values. Keys map to lists, so a
     * repeated key keeps every value in order, and the TreeMap sorts keys. For a=1&b&a= the result
     * is a -> [1, null], b -> [null]. A pair with no =, or one starting with =, keeps the whole
     * raw pair as its key, and an empty value becomes null.
     */
    public static Map<String, List<String>> splitQuery(String query) {

        Map<String, List<String>> query_pairs = new TreeMap<String, List<String>>();
        try {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                String key =
                        idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                if (!query_pairs.containsKey(key)) {
                    query_pairs.put(key, new LinkedList<String>());
                }
                String value =
                        idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(
                                pair.substring(idx + 1), "UTF-8") : null;
                query_pairs.get(key).add(value);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query_pairs;
    }


}
