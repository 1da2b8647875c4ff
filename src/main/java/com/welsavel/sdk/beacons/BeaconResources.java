package com.welsavel.sdk.beacons;

import java.io.Serializable;

/**
 * Singleton enabling access to resources for the beacon module.
 * <p>
 * Integrating applications that want to override the resources being used may extend
 * BeaconResources and pass that implementation to {@link #setInstance(BeaconResources)}.
 */
@SuppressWarnings("WeakerAccess")
public class BeaconResources implements Serializable {

    /**
     * Created eagerly, so res() never returns null; setInstance ignores null to keep that true.
     */
    private static BeaconResources instance = new BeaconResources();

    /**
     * Singleton implementation to provide a standard module instance of resources.
     *
     * @return the module resources being managed
     */
    public static synchronized BeaconResources res() {
        return instance;
    }

    /**
     * Set the instance of resources to be used by the library to manage required resources.
     * This call overrides any existing BeaconResources in use; a null value is ignored.
     *
     * @param value an instance of BeaconResources to manage resources for the module.
     */
    public synchronized void setInstance(BeaconResources value) {
        if (value != null) {
            instance = value;
        }
    }

    //<editor-fold desc="Layout Resources">
    public int getLayoutActivityOptIn() {
        return R.layout.gps_sdk_beacons__activity_optin;
    }

    public int getLayoutOptInViewDefault() {
        return R.layout.gps_sdk_beacons__optinview_default;
    }
    //</editor-fold>

    //<editor-fold desc="String Resources">
    public int getStringResIdMissingContentBody() {
        return R.string.gps_sdk_beacons__missingContentBodyView;
    }

    public int getStringResIdMissingYesButton() {
        return R.string.gps_sdk_beacons__missingYesButtonView;
    }

    public int getStringResIdMissingNoButton() {
        return R.string.gps_sdk_beacons__missingNoButtonView;
    }
    //</editor-fold>

    //<editor-fold desc="Styleable Resources">
    public int[] getStyleableOptInView() {
        return R.styleable.gps_sdk_beacons_OptInView;
    }

    public int getStyleableYesButtonStyle() {
        return R.styleable.gps_sdk_beacons_OptInView_gps_sdk_beacons_yesButtonStyle;
    }

    public int getStyleableNoButtonStyle() {
        return R.styleable.gps_sdk_beacons_OptInView_gps_sdk_beacons_noButtonStyle;
    }
    //</editor-fold>

    //<editor-fold desc="Attribute Resources">
    public int getAttrOptInViewStyle() {
        return R.attr.gps_sdk_beacons_optinViewStyle;
    }
    //</editor-fold>

    //<editor-fold desc="ID Resources">
    public int getIdOptInLearnMoreUrl() {
        return R.id.gps_sdk_beacons__optin_learn_more_url;
    }
    public int getIdOptInNoButton() {
        return R.id.gps_sdk_beacons__optin_no_button;
    }
    public int getIdOptInView() {
        return R.id.gps_sdk_beacons__optin_view;
    }
    public int getIdOptInWebView() {
        return R.id.gps_sdk_beacons__optin_webview;
    }
    public int getIdOptInYesButton() {
        return R.id.gps_sdk_beacons__optin_yes_button;
    }
    //</editor-fold>


    //<editor-fold desc="Platform Manifest Entries">

    public int getStringResIdPermissionEntryMissing() {
        return R.string.welsavel_sdk_permission_entry_missing;
    }

    public int getStringResIdReceiverEntryMissing() {
        return R.string.welsavel_sdk_receiver_entry_missing;
    }

    public int getStringResIdReceiverEntryMissingWithIntentFilter() {
        return R.string.welsavel_sdk_receiver_entry_missing_with_intent_filter;
    }

    public int getStringResIdServiceEntryIntentFilterAction() {
        return R.string.welsavel_sdk_service_entry_intent_filter_action;
    }

    //</editor-fold>


}
