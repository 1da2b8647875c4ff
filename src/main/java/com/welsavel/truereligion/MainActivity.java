/*
 * Hosts the app's drawer-and-toolbar shell. onCreate inflates the drawer layout, builds the
 * Navigator, adds the home fragment on a fresh start, refreshes login, and then routes any
 * script_type/script_value extras on the launching intent. Those extras go through
 * handleIncomingNotification, which records metrics and dispatches by type to the Navigator; the
 * product case first loads the product over the network. Back presses and search queries are
 * passed to attached fragments through the two nested callback interfaces. Static showDialog
 * overloads build dialogs from one shared layout, and the class also keeps beacon visit
 * bookkeeping and handles barcode scan results.
 */
package com.welsavel.truereligion;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.beacons.UserBeaconData;
import com.welsavel.truereligion.config.CpaAppConfig;
import com.welsavel.truereligion.home.HomeFragment;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.products.details.network.ParentProductRequest;
import com.welsavel.truereligion.utils.GpsAppUtility;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.network.SimpleNetworkRequest;
import com.welsavel.truereligion.widgets.FontViewHelper;
import com.welsavel.truereligion.widgets.LoadingView;
import com.welsavel.truereligion.widgets.TrFontTextView;

import java.lang.reflect.Field;
import java.util.List;

import org.codechimp.apprater.AppRater;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Request code that onActivityResult checks to send a result to onScanResult; the scanner has
     * to be started with this same code or its result falls through to the default handling.
     */
    public static final int SCANNER_REQUEST_CODE = 9834;
    /**
     * Overlay found in setLoadingOverlay; startLoading and stopLoading post work that touches it,
     * so it must be assigned before either is called.
     */
    protected LoadingView loadingView;

    /**
     * Accepted script_type values, compared against the lower-cased type in the five-argument
     * handleIncomingNotification; any other non-empty type takes the default branch and goes home.
     */
    private static final String ACTION_TYPE_NA = "na";
    private static final String ACTION_TYPE_URL = "url";
    private static final String ACTION_TYPE_PRODUCT = "product";
    private static final String ACTION_TYPE_SECTION = "section";
    private static final String ACTION_TYPE_SEARCH = "search";

    /**
     * Shared account instance used for the login refresh, the drawer's account state and the
     * stored beacon data read and written by isItTimeToNotifySomeone.
     */
    protected AccountService accountService = AccountService.getInstance();

    /**
     * Assigned in setupNavigator, which both onCreate and onResume call, so a new Navigator is
     * built on every resume; all screen changes here go through it.
     */
    protected Navigator navigator;

    protected WebView webView;

    /**
     * Becomes true after the first onResume applies the title font, so the reflective lookup runs
     * only once per activity instance.
     */
    protected boolean isTitleFontSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance through a static field on ClientApp so other code can reach the
        // running activity.
        ClientApp.mainActivity = this;

        setContentView(R.layout.app_drawer_layout);
        // Must run before anything calls startLoading or stopLoading, which use loadingView.
        setLoadingOverlay();

        setupNavigator();

        // Only on a fresh start: after recreation the fragment manager restores its own fragments,
        // and adding again would stack a second HomeFragment.
        if (savedInstanceState == null) {
            addInitialFragment();
        }
        configureSession();

        LinearLayout layout = (LinearLayout) findViewById(R.id.nav_drawer_body);
        GpsAppUtility.displayDebugInfo(this, layout);

        Intent intent = getIntent();
        if (intent != null) {
            // The false flags mark this as neither a banner nor an inbox notification, so a push
            // metric is recorded and a search result shows the query itself as its title.
            handleIncomingNotification(intent, false, false);
        }
        startAppRater();
        // Also called in onResume, so the version-check dialog state is restored on both creation
        // and every return to the foreground.
        CpaAppConfig.INSTANCE.restoreVersionCheckDialogState();
    }

    protected void setLoadingOverlay() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    protected void setupNavigator() {
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.Toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

        // The toolbar has to be the support action bar before the Navigator and toolbar service
        // are built around it.
        setSupportActionBar(mainToolbar);

        // Build the navigator for the toolbar and drawer
        navigator = Navigator.buildNavigator(this, mainToolbar, drawerLayout, R.id.DrawerLayout, R.id.Content);
        Navigator.setIsActivityPaused(false);

        // Start up the toolbar service
        AppToolBarService.initService(this, getString(R.string.app_name));
        // Syncs drawer items with the current login state; because this also runs on every resume,
        // login changes made on other screens show up on return.
        navigator.updateMenuWithAccountStatus();
    }

    /*
     * Calls to Service Layers with service logic for Ui run here
     */
    protected void configureSession() {
        // Starts a login refresh on the shared account service each time the activity is created.
        accountService.startRefreshLogin();
    }

    protected void startAppRater() {
        // Initialize app rater
        AppRater.app_launched(this);
    }


    protected void addInitialFragment() {
        // Add initial fragment
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Uses the same R.id.Content container the Navigator was given, so later navigation
        // replaces content in that spot.
        trx.add(R.id.Content, HomeFragment.newInstance());
        trx.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isTitleFontSet) {
            Toolbar mToolBar = (Toolbar) findViewById(R.id.Toolbar);
            applyToolBarTitleFont(mToolBar, FontViewHelper.dinProMedium);
            isTitleFontSet = true;
        }
        Navigator.setIsActivityPaused(false);
        // Rebuilds the Navigator and toolbar service on each resume, after the paused flag has
        // been cleared.
        setupNavigator();
        CpaAppConfig.INSTANCE.restoreVersionCheckDialogState();
    }

    /**
     * Sets a typeface on the toolbar title by reading the toolbar's private mTitleTextView field
     * through reflection. A null view is skipped, and any exception is logged so the title keeps
     * its current font.
     */
    public static void applyToolBarTitleFont(Toolbar mToolBar, String font) {
        try {
            // getDeclaredField searches only the runtime class itself, so a Toolbar subclass that
            // does not declare this field throws NoSuchFieldException, which is caught below.
            Field field = mToolBar.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            TextView titleTextView = (TextView) field.get(mToolBar);
            if (titleTextView != null) {
                FontViewHelper.applyTypeface(titleTextView, font);
            }
        } catch (Exception e) {
            Log.e(TAG, " exception while applying toolbar title font: ", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks the activity as paused for Navigator code that checks this flag.
        Navigator.setIsActivityPaused(true);
    }

    /**
     * Offers the back press to every attached fragment that implements OnBackPressedListener. The
     * action bar is restored and default back handling runs only when none of them returns true.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList;
        boolean consumedBackPress = false;

        fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof OnBackPressedListener) {
                    // The fragment call sits left of the ||, so it is never short-circuited and
                    // every listener runs even after an earlier one consumed the press.
                    consumedBackPress = ((OnBackPressedListener) fragment).onBackPressed() || consumedBackPress;
                }
            }

        }

        // default behavior
        if (!consumedBackPress) {
            AppToolBarService.restoreActionBar();
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Replaces the stored intent so later getIntent calls see the new extras instead of
            // the ones the activity was first started with.
            setIntent(intent);
            handleIncomingNotification(intent, false, false);
        }

        // A search action passes its query to every fragment implementing
        // VoiceSearchQueryReceiver; if none is attached, the query is dropped.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            List<Fragment> fragmentList;
            fragmentList = getSupportFragmentManager().getFragments();

            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof VoiceSearchQueryReceiver) {
                        ((VoiceSearchQueryReceiver) fragment).onVoiceQueryReceived(query);
                    }
                }

            }
        }
    }

    /**
     * Implemented by fragments that want to receive the query from a search intent delivered to
     * this activity.
     */
    public interface VoiceSearchQueryReceiver {
        void onVoiceQueryReceived(String query);
    }

    /**
     * Wraps a script type and value in a PendingIntent that relaunches this activity, with
     * CLEAR_TOP removing any activities above it. Every call uses request code 0 and the same
     * target, so all calls share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras
     * with the latest pair.
     */
    public PendingIntent createIntent(String script_type, String script_value) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("script_type", script_type);
        intent.putExtra("script_value", script_value);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;

    }

    /**
     * Reads notification extras from an intent, records a push metric unless the notification came
     * from the inbox, and then hands off to the five-argument overload. The metric includes the
     * script value only when both type and value are non-empty; a type without a value sends the
     * shorter event, and no type sends nothing. A missing message id defaults to 0.
     */
    public void handleIncomingNotification(Intent i, Boolean isNotificationFromBanner, boolean isNotificationFromInbox) {
        String scriptType = i.getStringExtra("script_type");
        String scriptValue = i.getStringExtra("script_value");
        String notificationTitle = i.getStringExtra("notification_title");
        String notificationMessage = i.getStringExtra("notification_message");
        long messageId = i.getLongExtra("extra_pn_message_id", 0);


        boolean isScriptTypeExist = (!TextUtils.isEmpty(scriptType)) ? true : false;
        boolean isScriptValueExist = (!TextUtils.isEmpty(scriptValue)) ? true : false;

        if (!isNotificationFromInbox) {
            if (isScriptTypeExist && isScriptValueExist) {
                Metrics.trackSection("Push Notification", notificationTitle, scriptType, scriptValue, String.valueOf(messageId));
            } else if (isScriptTypeExist) {
                Metrics.trackSection("Push Notification", notificationTitle, scriptType, String.valueOf(messageId));
            }
        }
        handleIncomingNotification(scriptType, scriptValue, notificationTitle, notificationMessage, isNotificationFromBanner);
    }

    /**
     * Routes an in-app action that has no notification text; the false banner flag makes a search
     * show its query as the title.
     */
    public void handleIncomingNotification(String scriptType, String scriptValue) {
        handleIncomingNotification(scriptType, scriptValue, "", "", false);
    }

    public void handleIncomingNotification(final String scriptType, final String scriptValue ,final String notificationTitle, final String notificationMessage, final Boolean notification) {
        if (!TextUtils.isEmpty(scriptType) && !TextUtils.isEmpty(scriptValue)) {

            Log.e("", String.format("type: %s val: %s", scriptType, scriptValue));
            switch (scriptType.toLowerCase()) {
                case ACTION_TYPE_NA:
                    navigator.toHome();
                    Metrics.trackSection("Home");
                    break;
                case ACTION_TYPE_URL:
                    Uri uri;
                    if (scriptValue.startsWith("https://") || scriptValue.startsWith("http://")) {
                        uri = Uri.parse(scriptValue);
                    } else {
                        uri = Uri.parse("https://" + scriptValue);
                    }
                    navigator.toWebView(uri.toString(), getString(R.string.app_name));
                    break;
                case ACTION_TYPE_PRODUCT:
                    // Starts an asynchronous lookup; navigation happens later, in the request's
                    // callback.
                    getProductFromGrpid(scriptValue);
                    break;
                case ACTION_TYPE_SECTION:
                    navigator.toSection(this, scriptValue);
                    break;
                case ACTION_TYPE_SEARCH:
                    String titleToDisplay = scriptValue;
                    // Banner notifications show the notification title on the results screen
                    // instead of the raw search text.
                    if(notification){
                        titleToDisplay = notificationTitle;
                    }
                    // automatically search
                    navigator.toProductList(scriptValue, titleToDisplay, "");
                    break;
                default:
                    // Unknown types are logged and treated like "na": go home and track the Home
                    // section.
                    Log.e(TAG, String.format("No action logic found for action: type: %s val: %s", scriptType, scriptValue));
                    navigator.toHome();
                    Metrics.trackSection("Home");
                    break;
            }
        }
    }

    /**
     * Shows the loading overlay, fetches the parent product for a group id, and hides the overlay
     * in the callback. A null response falls back to the shop section; otherwise the product goes
     * to the detail screen as the PARAM_PRODUCT parcelable. The overlay stays up until onComplete
     * runs.
     */
    public void getProductFromGrpid(String grpid) {
        startLoading();
        ParentProductRequest req = new ParentProductRequest(grpid) {
            @Override
            public void onComplete(ParentProduct resp) {
                MainActivity.this.stopLoading();
                if (resp == null) {
                    MainActivity.this.navigator.toSection(MainActivity.this, R.id.shop);
                } else {
                    Bundle extras = new Bundle();
                    extras.putParcelable("PARAM_PRODUCT", resp);
                    MainActivity.this.navigator.toProductDetailActivity(extras);
                }
            }
        };

        req.make();
    }

    /**
     * Posts a local notification for a campaign; tapping it relaunches this activity with the
     * campaign's script type and value. The fixed id 1 means a new campaign replaces one still
     * showing, and auto-cancel removes it once tapped.
     */
    private void buildAndFireNotification(Campaign c) {

        PendingIntent pIntent = createIntent(c.getScriptType(), c.getScriptValue());

        // Build notification
        NotificationCompat.Builder n = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.menu_home_inactive)
                .setContentTitle(c.getTitle())
                .setContentText(c.getMessage())
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(1, n.build());
    }

    /**
     * Decides whether a store sighting should notify the user, and records the store as a side
     * effect. It returns false when the user is not logged in, the email is empty or the store id
     * is 0. It returns true on the first stored sighting, and false for the same store while
     * hasWaitTimePassed is false. It returns true for a different store, or once the wait has
     * passed. For example, store 12 seen twice before its wait passes gives true then false, and
     * store 34 right after gives true.
     */
    protected boolean isItTimeToNotifySomeone(long beaconStoreId) {

        String userEmail = accountService.getCurrentAccount().getEmail();

        if (!accountService.isLoggedIn()
                || TextUtils.isEmpty(userEmail)
                || beaconStoreId == 0) {
            return false;
        }

        UserBeaconData savedBeaconData = accountService.getUserBeaconData();

        if (savedBeaconData == null) {
            accountService.saveUserBeaconData(new UserBeaconData(userEmail, beaconStoreId));
            return true;
        } else {
            if (beaconStoreId == savedBeaconData.getStoreId() && !savedBeaconData.hasWaitTimePassed()) {
                // Both branches save the record with the current store id, so the stored store
                // always reflects the latest sighting.
                updateAndSaveBeaconData(savedBeaconData, beaconStoreId);
                return false;
            } else {
                updateAndSaveBeaconData(savedBeaconData, beaconStoreId);
                return true;
            }
        }
    }

    private void updateAndSaveBeaconData(UserBeaconData savedBeaconData, long beaconStoreId) {
        savedBeaconData.setStoreId(beaconStoreId);
        accountService.saveUserBeaconData(savedBeaconData);
    }

    protected void notifyCustomerInStore(final Long storeID, final String userEmail) {
        // The store id and email are added in the anonymous subclass's instance initializer, which
        // runs during construction and so before make sends the request; storeID must be non-null
        // because toString is called on it.
        SimpleNetworkRequest req = new SimpleNetworkRequest("notify_customer_in_store") {
            {
                addElement("store_id", storeID.toString());
                addElement("email", userEmail);
            }

            @Override
            public void onComplete(JsonObject resp) {
                super.onComplete(resp);
            }
        };
        req.make();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only scanner results are handled here; every other request code goes to the default
        // handling.
        if (requestCode == SCANNER_REQUEST_CODE) {
            onScanResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success the scanned contents become a product-list search with an empty title, and the
     * contents and format are tracked. Any other result code, including a cancel, is tracked as a
     * failure, and data is read only on RESULT_OK.
     */
    private void onScanResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String contents = data.getStringExtra("barcodeContents");
            String format = data.getStringExtra("barcodeFormat");

            this.navigator.toProductList(contents, "", "");
            Metrics.trackSection("Barcode Scanner", "Success", contents, format);
        } else {
            // handle cancel
            Metrics.trackSection("Barcode Scanner", "Failure");
        }
    }

    /**
     * Both loading methods queue the overlay change with Navigator.post rather than applying it
     * directly, which is how getProductFromGrpid's request callback can call stopLoading.
     */
    public void startLoading() {
        Navigator.post(new Runnable() {
            @Override
            public void run() {
                loadingView.startLoading();
            }
        });
    }

    public void stopLoading() {
        Navigator.post(new Runnable() {
            @Override
            public void run() {
                loadingView.stopLoading();
            }
        });
    }

    /**
     * Wraps a plain message in a TrFontTextView and shows it with no listeners, which hides the
     * cancel button so only the positive button closes the dialog.
     */
    public static void showDialog(Context context, String title, String message) {
        TrFontTextView messageTextView = new TrFontTextView(context);
        messageTextView.setText(message);
        showDialog(context, title, messageTextView, null, null);
    }

    /**
     * Builds a dialog from dialog_layout; each button dismisses the dialog before running its
     * optional listener. The title is always shown, even when empty, and cancel is hidden only
     * when neither listener is given. contentView is added with addView, so it must not already
     * have a parent or an IllegalStateException is thrown.
     */
    public static void showDialog(Context context, String title, final View contentView, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);

        View cancel = dialog.findViewById(R.id.dialogNegative);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });

        View okButton = dialog.findViewById(R.id.dialogPositive);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });

        // Set title
        TextView titleTV = (TextView) dialog.findViewById(R.id.dialogTitle);
        titleTV.setText(title);
        titleTV.setVisibility(View.VISIBLE);

        // Set content
        ViewGroup contentContainerView = (ViewGroup) dialog.findViewById(R.id.dialogContent);
        contentContainerView.addView(contentView);
        contentContainerView.setVisibility(View.VISIBLE);

        /* No listeners are given: hide the cancel button */
        if (negativeListener == null && positiveListener == null) {
            cancel.setVisibility(View.GONE);
        }

        dialog.show();
    }


    /**
     * Variant with custom button labels and a button-row orientation given as a LinearLayout
     * orientation constant. It forces both buttons and the action row visible, hides the
     * separator, and hides the title when it is null or empty; cancel is still hidden when both
     * listeners are null.
     */
    public static void showDialog(Context context, String title, final View contentView, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, @NonNull String positiveText, @NonNull String negativeText, int orientation) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);

        TextView cancel = (TextView) dialog.findViewById(R.id.dialogNegative);
        cancel.setText(negativeText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
        cancel.setVisibility(View.VISIBLE);


        TextView okButton = (TextView) dialog.findViewById(R.id.dialogPositive);
        okButton.setText(positiveText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        okButton.setVisibility(View.VISIBLE);

        // Set title
        TextView titleTV = (TextView) dialog.findViewById(R.id.dialogTitle);
        if (TextUtils.isEmpty(title)) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title);
            titleTV.setVisibility(View.VISIBLE);
        }

        // Set content
        ViewGroup contentContainerView = (ViewGroup) dialog.findViewById(R.id.dialogContent);
        contentContainerView.addView(contentView);
        contentContainerView.setVisibility(View.VISIBLE);

        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.actionContainer);
        ll.setOrientation(orientation);
        ll.setVisibility(View.VISIBLE);

        View view = dialog.findViewById(R.id.dialog_separator);
        view.setVisibility(View.GONE);

        /* No listeners are given: hide the cancel button */

        if (negativeListener == null && positiveListener == null) {
            cancel.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Variant with an optional window-action icon, which is shown only when its listener is given
     * and dismisses the dialog before calling it. Unlike the first overload, empty titles are
     * hidden, and the cancel button is set visible or gone explicitly.
     */
    public static void showDialog(Context context, String title, final View contentView, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, @Nullable final View.OnClickListener windowActionListener) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);

        View cancel = dialog.findViewById(R.id.dialogNegative);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });

        View okButton = dialog.findViewById(R.id.dialogPositive);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });

        View windowActionView = dialog.findViewById(R.id.windowActionIcon);

        if (windowActionListener != null) {
            windowActionView.setVisibility(View.VISIBLE);
            windowActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    windowActionListener.onClick(view);
                }
            });
        }
        // Set title
        TextView titleTV = (TextView) dialog.findViewById(R.id.dialogTitle);
        if (TextUtils.isEmpty(title)) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title);
            titleTV.setVisibility(View.VISIBLE);
        }

        // Set content
        ViewGroup contentContainerView = (ViewGroup) dialog.findViewById(R.id.dialogContent);
        contentContainerView.addView(contentView);
        contentContainerView.setVisibility(View.VISIBLE);

        /* No listeners are given: hide the cancel button */
        if (negativeListener == null && positiveListener == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }


    /**
     * Implemented by fragments that want first refusal of a back press; returning true stops the
     * activity's default back handling.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }
}
