/*
 * Shows web content inside a fragment: either a remote page given as a URL, or a raw HTML string,
 * passed in through the argument bundle by the factory methods. onCreateView wires a
 * WelsavelWebViewClient to an inner handler, so page start and finish events call startLoading and
 * stopLoading on Navigator.navigate(). Before a URL is loaded, session and info cookies are copied
 * into the WebView cookie store for the app host, so the first request carries them. goToSection
 * and goToHtmlView use the webView field set in onCreateView, so they work only after it has run.
 */
package com.welsavel.truereligion.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.ClientApp;
import com.welsavel.truereligion.DeepLinkingActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.webview.base.WelsavelWebViewClient;
import com.welsavel.truereligion.webview.base.WelsavelWebViewUrlHandlerBase;

public class WebViewFragment extends Fragment {

    public static final String TAG = WebViewFragment.class.getCanonicalName();
    private static final String BUDNDLE_ARGS_SECTION = ".Section";
    private static final String SECTION_TITLE = "title";
    private static final String HTML_KEY = "html";
    private static final String BASIC_AUTH_USER = "";
    private static final String BASICAUTH_PASSWORD = "";

    private WebView webView;
    private WebViewUrlHandler mWebViewUrlHandler;
    private WebViewClient mWebViewClient;

    private static final String USER_AGENT_STR = "2.0.0";
    /**
     * Inner class so that page-start events can reach the fragment's updatePageTitle; intercepted
     * resource requests are ignored.
     */
    private class WebViewUrlHandler extends WelsavelWebViewUrlHandlerBase {
        public WebViewUrlHandler(Context context, String urlAppHost, String urlAssetHost,
                                 String urlSiteHost, Class deepLinkHandler) {
            super(context, urlAppHost, urlAssetHost, urlSiteHost, deepLinkHandler);
        }

        @Override
        public void onPageLoadStart(ViewGroup viewGroup, String url) {
            Navigator.navigate().startLoading();
            updatePageTitle(url);
        }

        @Override
        public void onPageLoadStop(ViewGroup viewGroup, String url) {
            Navigator.navigate().stopLoading();
        }


        @Override
        public void onUrlIntercepted(WebView webView, String url) {

        }
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Section is the full URL later handed straight to loadUrl, and title becomes the toolbar
     * title. Only these two keys are set, so onCreateView takes the URL path.
     */
    public static WebViewFragment newInstance(String section, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(BUDNDLE_ARGS_SECTION, section);
        args.putString(SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the HTML key, so onCreateView renders the string and skips the URL path.
     */
    public static WebViewFragment newInstance(String html) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(HTML_KEY, html);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle state) {

        View view = inf.inflate(R.layout.web_view_layout, container, false);
        webView = (WebView) view.findViewById(R.id.mainWebView);

        setHasOptionsMenu(true);
        mWebViewUrlHandler = new WebViewUrlHandler(ClientApp.getAppContext(),
                                "https://app.shop.example/mobile",
                                "https://assets.shop.example", "https://www.shop.example/",
                                DeepLinkingActivity.class);
        mWebViewClient = new WelsavelWebViewClient(getActivity(), mWebViewUrlHandler, 275,
                                                    BASIC_AUTH_USER,
                                                    BASICAUTH_PASSWORD);
        webView.setWebViewClient(mWebViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends to the default agent string rather than replacing it, so the platform part stays
        // intact.
        settings.setUserAgentString(settings.getUserAgentString() + USER_AGENT_STR);
        // Arguments are null when the fragment is built with the bare constructor, and then
        // nothing is loaded. Both branches run if both keys are present, but the factory methods
        // set only one.
        if (getArguments() != null) {
            String htmlData = getArguments().getString(HTML_KEY);
            if (!TextUtils.isEmpty(htmlData)) {
                goToHtmlView(htmlData);
                // The cast requires the WebView's parent in the layout to be a LinearLayout. The
                // params are changed in place before the view is returned, so the margin on all
                // four sides applies on the first layout pass.
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) webView.getLayoutParams();
                int margin = (int) getActivity().getResources().getDimension(R.dimen.margin);
                lp.bottomMargin = margin;
                lp.topMargin = margin;
                lp.rightMargin = margin;
                lp.leftMargin = margin;
            }
            String section = getArguments().getString(BUDNDLE_ARGS_SECTION);
            if (!TextUtils.isEmpty(section)) {
                AppToolBarService.setTitle(getArguments().getString(SECTION_TITLE));
                goToSection(section);
            }
        }
        return view;
    }

    /**
     * Adds no items, so setHasOptionsMenu(true) leaves the menu as the activity built it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Cookies are written before loadUrl so the first request already carries the session and info
     * values. They are stored under the app host only, not under the host of the section URL.
     */
    public void goToSection(String section) {
        WebViewUrlHandler.addSessionCookies(ClientApp.getAppContext(), "https://app.shop.example/mobile");
        WebViewUrlHandler.addInfoCookie("https://app.shop.example/mobile");
        String webUrl = section;
        webView.loadUrl(webUrl);
    }

    public void goToHtmlView(String htmlData) {
        // With a null base URL, relative links and resources in the HTML have no host to resolve
        // against.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    public void updatePageTitle(String url) {

    }
}
