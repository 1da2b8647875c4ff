/*
 * Shows the account screen with the banner and the two contact cards but no greeting, and reuses
 * the title and inbox-icon helpers from BaseAccountFragment. On creation it copies the inbox items
 * saved in the current account's settings into InboxManager, before any view exists. onResume and
 * onPause toggle the navigator's inbox icon and app bar scrolling in matching pairs.
 */
package com.welsavel.truereligion.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.inbox.InboxManager;
import com.welsavel.truereligion.utils.CachedResourceManager;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.koushikdutta.ion.Ion;

public class AccountLoginFragment extends BaseAccountFragment {
    public static final String TAG = AccountLoginFragment.class.getSimpleName();

    private ImageView bannerView;
    private CardView emailButton;
    private CardView phoneButton;

    private View view;


    public static AccountLoginFragment newInstance() {
        AccountLoginFragment fragment = new AccountLoginFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per fragment creation, so the inbox reflects whichever account AccountService
        // holds at that moment.
        InboxManager.getInstance().setInboxItems(AccountService.getInstance().getInboxListItems());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because initUI looks its widgets up from it instead of
        // taking it as a parameter.
        view = inflater.inflate(R.layout.account_login_fragment, container, false);
        initUI();
        // Must come after initUI, which assigns the bannerView that Ion loads into.
        initBanner();
        return view;
    }

    private void initUI() {
        bannerView = (ImageView) view.findViewById(R.id.landingBanner);
        emailButton = (CardView) view.findViewById(R.id.landingEmailButton);
        emailButton.setOnClickListener(emailOnClick);
        phoneButton = (CardView) view.findViewById(R.id.landingPhoneButton);
        phoneButton.setOnClickListener(phoneOnClick);
    }

    /**
     * Opens the email draft or the dialer first, then records the Metrics event, as on the landing
     * screen.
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

    private void initBanner() {
        String bannerUrl = CachedResourceManager.getInstance().getBannerUrl("account");
        Ion.with(bannerView).load(bannerUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        showInboxIcon(true);
        Navigator.navigate().enableAppBarScroll(false);
        AppToolBarService.setTitle(getTitle());

        // Unlike the landing screen, resuming here logs no "Home" metrics section.
        Navigator.navigate().setAccountActive();
    }

    @Override
    public void onPause() {
        super.onPause();

        showInboxIcon(false);
        Navigator.navigate().enableAppBarScroll(true);

    }
}
