/*
 * Shows the account home screen: a banner image loaded by URL, a greeting built from the current
 * account's first name, and two cards that open an email draft or a phone dialer for the contact
 * resources. onCreateView inflates the layout, then initViews wires the widgets and listeners
 * before initBanner loads into the banner view it found. onResume and onPause change the shared
 * navigator state in pairs: the inbox icon is shown and app bar scrolling turned off on resume,
 * and both are reversed on pause.
 */
package com.welsavel.truereligion.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.CachedResourceManager;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.koushikdutta.ion.Ion;

public class AccountLandingFragment extends Fragment
{
    public static final String TAG = AccountLandingFragment.class.getSimpleName();

    private ImageView bannerView;
    private TextView landingName;
    private CardView emailButton;
    private CardView phoneButton;

    public static AccountLandingFragment newInstance()
    {
        return new AccountLandingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.account_landing_fragment, container, false);
        initViews(view);
        // Must run after initViews, since it loads into bannerView, which stays null until
        // initViews looks it up.
        initBanner();
        return view;
    }

    private void initViews(View view) {
        bannerView = (ImageView) view.findViewById(R.id.landingBanner);

        landingName = (TextView) view.findViewById(R.id.landingUserGreeting);
        String greet = getString(R.string.greetLanding);
        String firstName = AccountService.getInstance().getCurrentAccount().getFirstName();
        // The whole formatted greeting is uppercased, so both the greetLanding text and the name
        // appear in capitals; it is set only here, so a later name change shows only once the view
        // is recreated.
        landingName.setText(String.format(greet, firstName).toUpperCase());

        emailButton = (CardView) view.findViewById(R.id.landingEmailButton);
        emailButton.setOnClickListener(emailOnClick);

        phoneButton = (CardView) view.findViewById(R.id.landingPhoneButton);
        phoneButton.setOnClickListener(phoneOnClick);
    }


    private void initBanner() {
        String bannerUrl = CachedResourceManager.getInstance().getBannerUrl("account");
        Ion.with(bannerView).load(bannerUrl);
    }

    /**
     * The listener fields are initialized when the fragment is constructed, before onCreateView,
     * so initViews can attach them; each click opens the contact channel first and then logs a
     * Metrics event under "My Account" / "Contact Us".
     */
    final View.OnClickListener emailOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            SdkUtils.composeEmail(getContext(), getString(R.string.contactEmail));
            Metrics.trackSection("My Account", "Contact Us", "Email");
        }
    };

    final View.OnClickListener phoneOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            SdkUtils.dialPhoneNumber(getContext(), getString(R.string.contactPhone));
            Metrics.trackSection("My Account", "Contact Us", "Call");
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Paired with showInboxIcon(false) in onPause, so the inbox icon is visible only while
        // this fragment is resumed.
        showInboxIcon(true);

        Navigator.navigate().enableAppBarScroll(false);
        AppToolBarService.setTitle(getTitle());

        Navigator.navigate().setAccountActive();

        Metrics.trackSection("My Account", "Home");
    }

    @Override
    public void onPause() {
        super.onPause();

        showInboxIcon(false);
        Navigator.navigate().enableAppBarScroll(true);
    }

    /**
     * Finds the inbox icon through the navigator and switches it between VISIBLE and GONE; GONE
     * also frees its layout space, unlike INVISIBLE.
     */
    public void showInboxIcon(boolean showIcon) {
        int visibility = (showIcon) ? View.VISIBLE : View.GONE;
        Navigator.navigate().getIcon(R.id.inboxMenuIcon).setVisibility(visibility);
    }

    private String getTitle() {
        return getString(R.string.accountTitle);
    }
}
