package com.welsavel.sdk.beacons.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.BeaconResources;
import com.welsavel.sdk.beacons.SdkBeacons;
import com.welsavel.sdk.beacons.SdkBeaconsConfig;
import com.welsavel.sdk.ui.SdkActivity;

/**
 * Activity that makes the user answer the beacon opt-in prompt. It ends only through the yes or no
 * buttons, because back is ignored.
 */
public class OptInActivity extends SdkActivity
{
    public static final String TAG = "OptInActivity";
    public static final String BEACON_OPTIN_MESSAGE = "extra_beacon_optin_message";
    public static final String EXTRA_LEARN_MORE_URL = "extra_learn_more_url";
    public static final String EXTRA_UI_CONFIG = "extra_ui_config";
    public static final String BEACON_RESOURCES = "extra_beacon_resources";

    SdkUiOptIn optInView;
    String optInMessage;
    String learnMoreUrl;

    SdkBeacons beacons;
    BeaconResources beaconResources;

    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before dispatch, so a tap on any view carrying this listener marks the activity
            // as clicked, even when the id matches none of the three buttons.
            clicked = true;

            int id = v.getId();

            // Ids are compared against beaconResources, which onCreate always sets to a non-null
            // value before any view gets this listener.
            if (id == beaconResources.getIdOptInYesButton()) {
                acceptOptIn();
            }
            else if (id == beaconResources.getIdOptInNoButton()) {
                declineOptIn();
            }
            else if (id == beaconResources.getIdOptInLearnMoreUrl()) {
                openLearnMoreUrl();
            }
        }
    };

    boolean clicked = false;

    void openLearnMoreUrl()
    {
        // A null or empty URL does nothing rather than starting a browser intent that could not
        // resolve.
        if (!TextUtils.isEmpty(learnMoreUrl))
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreUrl));
            startActivity(browserIntent);
        }
    }

    /**
     * Given a layout id, attempts to bind opt-in functionality to the opt-in view control
     * dynamically loaded into the activity. We first look for the caller-provided resource,
     * then fall back to the SDK implementation's resource ID. If neither exists, we raise an
     * exception.
     *
     * @param optInViewId The ID of the <i>included</i> library view, not the activity's layout.
     */
    void bindOptInView(int optInViewId)
    {
        // Check that the optInView is pointing to an SdkUiOptIn subclass. Try the optInViewId first
        // and if none found, it's assumed the caller is binding a custom layout with some overridden
        // includes.
        optInView = (SdkUiOptIn) findViewById(optInViewId);
        // The fallback lets a custom layout that keeps the SDK's own include id still bind when
        // the id from the config is absent.
        if (optInView == null) optInView = (SdkUiOptIn) findViewById(beaconResources.getIdOptInView());

        if (optInView == null)
        {
            // The entry name is only for the error message; it stays empty when the id has no
            // resource name, and the message then shows "N/A".
            String entryName = "";

            try {
                entryName = getResources().getResourceEntryName(optInViewId);
            } catch (Resources.NotFoundException e) {
                WelsavelSdk.getLogger().w(TAG, "Caught while trying to get resource entry name for ID "
                        + optInViewId + ": " + e.getMessage(), e);
            }

            throw new IllegalStateException("Could not find valid SdkUiOptIn in the content view using ID: "
                    + (TextUtils.isEmpty(entryName) ? "N/A" : entryName));
        }

        // The message and URL are pushed before the listener, and all three run only after a
        // non-null SdkUiOptIn is found.
        optInView.setOptInMessaging(optInMessage);
        optInView.setOptInLearnMoreUrl(learnMoreUrl);
        optInView.setOptInViewsOnClickListener(clickListener);
    }

    /**
     * Attempts to bind the activity to the given opt-in configuration.
     */
    void bindConfig(SdkBeaconsConfig.OptInUiConfig config)
    {
        // The content view has to be set first, because bindOptInView searches it with
        // findViewById.
        setContentView(config.getOptInLayoutId());
        bindOptInView(config.getOptInViewId());
    }

    /**
     * Fetches SdkBeacons lazily. Any failure is logged and leaves beacons null, so the callers
     * skip the preference update but still finish.
     */
    void ensureBeacons()
    {
        if (beacons == null)
        {
            try
            {
                beacons = SdkBeacons.getInstance();
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(TAG, "Could not get SdkBeacons since it's not yet declared in the SDK object.");
            }
        }
    }

    void acceptOptIn()
    {
        ensureBeacons();
        if (beacons != null)
        {
            beacons.updateOptinPreference(true);
        }
        // Finish runs whether or not the preference was saved, so the user is never stuck on this
        // screen.
        finish();
    }

    void declineOptIn()
    {
        ensureBeacons();
        if (beacons != null)
        {
            beacons.updateOptinPreference(false);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Do not allow the user to dismiss this activity unless they choose an option.
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SdkBeaconsConfig.OptInUiConfig uiConfig = null;

        Intent intent = getIntent();

        if (intent != null)
        {
            Bundle extras = intent.getExtras();

            // Each extra is read separately. A missing bundle leaves the config, message and URL
            // all null, and the default layout path is then used.
            uiConfig = extras != null ? (SdkBeaconsConfig.OptInUiConfig) extras.getParcelable(EXTRA_UI_CONFIG) : null;
            optInMessage = extras != null ? extras.getString(BEACON_OPTIN_MESSAGE) : null;
            learnMoreUrl = extras != null ? extras.getString(EXTRA_LEARN_MORE_URL) : null;
            beaconResources = (BeaconResources) intent.getSerializableExtra(BEACON_RESOURCES);
        }

        // Default resources are used when the caller sent none, so the click handler and view
        // lookups never dereference null.
        if (beaconResources == null)
        {
            beaconResources = new BeaconResources();
        }

        if (uiConfig != null) {
            bindConfig(uiConfig);
        }
        else
        {
            // Bind the included view.
            setContentView(beaconResources.getLayoutActivityOptIn());
            bindOptInView(beaconResources.getIdOptInView());
        }
    }
}
