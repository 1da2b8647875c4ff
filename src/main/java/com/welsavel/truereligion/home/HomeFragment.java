/*
 * Forwards each lifecycle call to a SupportAsyncBannerUiManager created in onCreate, and answers
 * that manager's listener calls. Those calls ask which positions to load and whether banners need
 * an image, and report when a loaded map arrives and when a download starts. A loaded map is
 * stored in CachedResourceManager, and its "home" entry is shown in the single BannerView; a
 * download status clears that view first. Taps on a banner or child banner become MainActivity
 * script handling, and a voice query becomes a product-list search.
 */
package com.welsavel.truereligion.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.sdk.banners.request.Banner;
import com.welsavel.sdk.banners.request.ChildBanner;
import com.welsavel.sdk.banners.ui_manager.async.AsyncBannerStoreListener;
import com.welsavel.sdk.banners.ui_manager.async.SupportAsyncBannerUiManager;
import com.welsavel.sdk.banners.widget.BannerView;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.CachedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The home screen, shown first by MainActivity and again by Navigator.toHome. It loads the synced
 * banners of its positions through the SDK's banner UI manager, shows the "home" banner, caches
 * the whole map under "BANNERS" for the shop and account screens, and runs a tapped banner's
 * script through MainActivity.
 */
public class HomeFragment extends Fragment implements AsyncBannerStoreListener, BannerView.OnBannerClickListener,
        MainActivity.VoiceSearchQueryReceiver {
    public static final String TAG = HomeFragment.class.getSimpleName();

    private SupportAsyncBannerUiManager bannerUiManager;
    private BannerView homeBanner;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the manager exists before any of the lifecycle calls forwarded
        // to it below.
        bannerUiManager = new SupportAsyncBannerUiManager(this, this);
        bannerUiManager.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        homeBanner = (BannerView) view.findViewById(R.id.homeBanner);
        homeBanner.setOnBannerClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerUiManager.onResume();

        // Set on every resume, as screens shown before this one leave their own title and drawer
        // row behind.
        AppToolBarService.setTitle(R.string.app_name);
        Navigator.navigate().setHomeActive();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerUiManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerUiManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        bannerUiManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public ArrayList<String> getDesiredBannerPositions() {
        // Returns a new list on each call, copied from the home_banner_positions string array.
        // Arrays.asList on its own would give a fixed-size list.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.home_banner_positions)));
    }

    @Override
    public boolean mustHaveImage() {
        return true;
    }

    @Override
    public void onBannerMapDataLoaded(HashMap<String, ArrayList<Banner>> bannerMap) {
        // Cached before the view check, so the shop and account screens still get the banners when
        // this fragment's view is already gone.
        CachedResourceManager.getInstance().putResource("BANNERS", bannerMap);
        if (homeBanner != null) {
            // bannerMap.get returns null when nothing was loaded for "home", and that null is
            // passed to refreshBanner as is.
            homeBanner.refreshBanner(bannerMap.get("home"), true, View.GONE);
        }
    }

    @Override
    public void flushBannerUiState() {
        if (homeBanner != null) {
            homeBanner.flushBannerState();
        }
    }

    @Override
    public void onStatusChanged(String status, Exception throwable) {
        if ("downloading".equals(status)) {
            // Only the "downloading" status clears the view, so old banners are not left up while
            // new ones load. Every other status, and the exception, is ignored.
            flushBannerUiState();
        }
    }

    @Override
    public void onBannerClick(View view, Banner banner, boolean fromUser) {
        ((MainActivity) getActivity()).handleIncomingNotification(banner.getScriptType(),
                banner.getScriptValue(), banner.getLabel(), "", true);
    }

    @Override
    public void onChildBannerClick(View view, ChildBanner childBanner, boolean fromUser) {
        ((MainActivity) getActivity()).handleIncomingNotification(childBanner.getScriptType(),
                childBanner.getScriptValue(), childBanner.getLabel(), "", true);
    }

    @Override
    public void onVoiceQueryReceived(String query) {
        // The spoken query is passed as both of the first two arguments, with an empty third one.
        Navigator.navigate().toProductList(query, query, "");
    }
}
