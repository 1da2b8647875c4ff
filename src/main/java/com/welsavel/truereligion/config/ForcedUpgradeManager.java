/*
 * Decides from the remote "config" entry whether the installed app is below the minimum version,
 * below the latest, or current, and shows an upgrade dialog to match. The constructor binds that
 * entry into Model. showOutOfDatePopup compares the installed version name with the minimum and
 * latest versions part by part. It then builds a forced dialog shown with the cancel flag false,
 * an optional dialog shown with it true, or none. The shown dialog is kept in a static field
 * shared by every instance, so safelyDismissDialog and restoreDialogState act on the dialog shown
 * most recently. Model getters supply the dialog text and fall back to string resources when a
 * field is empty.
 */
package com.welsavel.truereligion.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.welsavel.truereligion.ClientApp;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.dialog.CPADialogFactory;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForcedUpgradeManager {
    private static final String TAG = ForcedUpgradeManager.class.getCanonicalName();
    /**
     * CpaAppConfig.checkVersion passes this value, and with false a SUFFICIENT app still gets the
     * optional dialog.
     */
    public static final boolean BAIL_IF_SUFFICIENT = false;
    private CpaAppConfig config;
    private static Dialog forcedUpgradeDialog;
    /**
     * Stays SUFFICIENT until a check stores another value.
     */
    private AppState appState = AppState.SUFFICIENT;
    private boolean upgradeDialogVisible = false;

    public enum AppState {
        OUT_OF_DATE, SUFFICIENT, UP_TO_DATE
    }

    public ForcedUpgradeManager(CpaAppConfig config) {
        // getObjectByKey returns null when the config has no "config" entry, which leaves model
        // null; the version check then throws inside its try and reports UP_TO_DATE.
        model = (Model) config.getObjectByKey(Model.KEY, Model.class);
    }

    /**
     * A missing minimum, latest or installed version gives SUFFICIENT. Any exception inside the
     * try, such as a part like "2a" failing to parse or a null model, is logged and reported as
     * UP_TO_DATE, so no dialog appears.
     */
    private AppState isOutOfDateForVersion(Context context) {
        try {

            String minimumVersion = model.getMinimumAppVersion();
            String latestVersion = model.getLatestAppVersion();
            String compileVersionName =
                    ForcedUpgradeManager.getAppVersion(context);
            if (TextUtils.isEmpty(minimumVersion) || TextUtils.isEmpty(latestVersion)
                    || TextUtils.isEmpty(compileVersionName)) {
                return AppState.SUFFICIENT;
            }
            // split takes a regex, so the dot is escaped; "2..1" yields an empty middle part,
            // which the loop skips.
            String[] minimumVersionParts = minimumVersion.split("\\.");
            String[] latestVersionParts = latestVersion.split("\\.");
            String[] cVersionParts = compileVersionName.split("\\.");
            // pad the shorter part lists with "0" so the versions can be compared part by part.
            // Padding example: minimum "2.1" against app "2.1.3" and latest "2.2" becomes 2,1,0 and
            // 2,2,0 so every list has three parts.
            int size = Math.max(cVersionParts.length, Math.max(minimumVersionParts.length, latestVersionParts.length));
            ArrayList<String> minimumVersionAL = createArrayOfSize(minimumVersionParts, size);
            ArrayList<String> latestVersionAL = createArrayOfSize(latestVersionParts, size);
            ArrayList<String> compileVersionParts = createArrayOfSize(cVersionParts, size);

            // The first part that differs from the minimum tells whether the app is below it, and
            // the first part that differs from the latest whether a newer version exists. Example:
            // minimum 2.0.0, latest 2.3.0, app 2.1.0: at or above the minimum, below the latest,
            // so SUFFICIENT.
            int toMinimum = 0;
            int toLatest = 0;
            for (int x = 0; x < size; x++) {

                if (compileVersionParts.get(x).isEmpty() || latestVersionAL.get(x).isEmpty()
                        || minimumVersionAL.get(x).isEmpty()) {
                    // skip anything that doesn't have all parts
                    continue;
                }

                int compiled = Integer.parseInt(compileVersionParts.get(x));
                int latest = Integer.parseInt(latestVersionAL.get(x));
                int minimum = Integer.parseInt(minimumVersionAL.get(x));

                // Each comparison is only set while all earlier parts were equal, so a later part
                // can't override an earlier one. Example: app 3.0.0 against minimum 2.9.9 gives 1
                // at the first part and keeps it, even though 0 < 9 later.
                if (toMinimum == 0) {
                    toMinimum = Integer.compare(compiled, minimum);
                }
                if (toLatest == 0) {
                    toLatest = Integer.compare(compiled, latest);
                }
            }
            // Being below the minimum outranks everything else; an app equal to or above the
            // latest is UP_TO_DATE.
            if (toMinimum < 0) {
                return AppState.OUT_OF_DATE;
            } else if (toLatest < 0) {
                return AppState.SUFFICIENT;
            }
            return AppState.UP_TO_DATE;

        } catch (Exception e) {
            Log.e(TAG, "Exception while checking app version: " + e.getMessage());
        }
        return AppState.UP_TO_DATE;
    }

    /**
     * Copies numbers and pads with "0" up to size; callers pass the largest length, so no part is
     * cut off.
     */
    private ArrayList<String> createArrayOfSize(String[] numbers, int size) {
        ArrayList<String> numbersAL = new ArrayList<>();
        for (int x = 0; x < size; x++) {
            if (x < numbers.length) {
                numbersAL.add(numbers[x]);
            } else {
                numbersAL.add("0");
            }
        }
        return numbersAL;
    }


    /**
     * Returns the app version from the package manager, reduced to major.minor.revision when it matches
     *
     * @return the version name, or an empty string if it is unavailable
     */
    public static String getAppVersion(Context context) {
        // Example: versionName "4.12.3-debug" gives "4.12.3", while "4.12" has no three-part match
        // and is returned unchanged. A null context or package manager gives an empty string.
        String version = "";
        if (context != null && context.getPackageManager() != null) {
            try {
                PackageInfo pInfo =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;

                String verPattern = extractVersionNamePattern(version, "(\\d+)\\.(\\d+)\\.(\\d+)");
                if (verPattern != null) {
                    version = verPattern;
                }

            } catch (PackageManager.NameNotFoundException ex) {
                Log.d("app version error", ex.getMessage());
            }
        }
        return version;
    }



    /**
     * Returns the stored appState, which only the bail and up-to-date branches update, so when a
     * dialog is shown the value from before this call is returned. The positive listener opens
     * upgradeLink with ACTION_VIEW for both dialog kinds, and a failed launch, for example from a
     * null link, is only logged.
     */
    public AppState showOutOfDatePopup(final Context context, boolean bailIfSufficient) {
        AppState currentAppState;
        boolean allowDialogCancelation = false;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String uri = model.getUpgradeLink();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    context.startActivity(browserIntent);
                } catch (Exception e) {
                    Log.e(TAG, String.format("Error launching intent: %s", e.getMessage()));
                }
            }
        };

        CPADialogFactory.Builder builder =
                new CPADialogFactory.Builder(context);
        builder.positiveListener(onClickListener);

        currentAppState = isOutOfDateForVersion(context);

        // Only SUFFICIENT depends on the flag: OUT_OF_DATE always shows a dialog and UP_TO_DATE
        // never does.
        if (ForcedUpgradeManager.AppState.SUFFICIENT == currentAppState && bailIfSufficient) {
            //Do nothing app is good
            appState = currentAppState;
        } else if (ForcedUpgradeManager.AppState.SUFFICIENT == currentAppState) {
            //A newer version exists, offer an optional upgrade.
            allowDialogCancelation = true;

            // The optional dialog is shown with cancelling allowed and gets a negative button
            // whose listener does nothing itself.
            builder.title(model.getSoftTitle());
            builder.content(model.getSoftBody());
            builder.positiveText(model.getPositiveText());
            builder.negativeText(model.getNegativeText());
            builder.negativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ///intended Noop
                }
            });
        } else if (ForcedUpgradeManager.AppState.OUT_OF_DATE == currentAppState) {
            // The forced dialog has only a positive button, and its text falls back to the
            // forced-specific resources.
            builder.title(model.getForcedTitle());
            builder.content(model.getForcedBody());
            builder.positiveText(model.getPositiveText());
        } else {
            //appState is UP-TO-Date do not show dialog
            this.appState = currentAppState;
        }

        // Matches the two dialog branches above, so the builder is only built once it has a title
        // and content.
        if (ForcedUpgradeManager.AppState.OUT_OF_DATE == currentAppState || (ForcedUpgradeManager.AppState.SUFFICIENT == currentAppState && !bailIfSufficient)) {
            CPADialogFactory dialogFactory = builder.build();
            // Stored in the static field so the static dismiss method and restoreDialogState can
            // reach it later.
            forcedUpgradeDialog = dialogFactory.showDialog(allowDialogCancelation);
            this.upgradeDialogVisible = true;
        }

        return appState;
    }

    private void showUpgradeDialog(CPADialogFactory.Builder builder, boolean cancellable) {
        CPADialogFactory dialogFactory = builder.build();
        if (!model.isEmpty()) {
            forcedUpgradeDialog = dialogFactory.showDialog(cancellable);
        }
    }

    /**
     * Any Throwable from dismiss is logged and swallowed, so callers need not guard the call.
     */
    public static void safelyDismissDialog() {
        if (forcedUpgradeDialog != null) {
            try {
                forcedUpgradeDialog.dismiss();
            } catch (Throwable ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * With the pattern that getAppVersion passes, groupCount is 3 and the result is "a.b.c" from
     * the first match. A pattern with fewer groups is padded with ".0" parts, so a single group
     * matching "7" gives "7.0.0". No match returns null.
     */
    public static String extractVersionNamePattern(String version, String pattern) {
        String verCode = null;
        String patternString = pattern;
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(version);
        if (m.find()) {
            //TODO account for more than 3 versionCode
            String firstVersionCodePart;
            String secondVersionCodePart;
            String thirdVersionCodePart;

            int groupCount = m.groupCount();
            firstVersionCodePart = m.group(1);
            if (groupCount > 1) {
                secondVersionCodePart = m.group(2);
                verCode = firstVersionCodePart + "." + secondVersionCodePart;
            } else {
                verCode = firstVersionCodePart + ".0";
            }

            if(groupCount > 2){
                thirdVersionCodePart = m.group(3);
                verCode += "." + thirdVersionCodePart;
            } else {
                verCode += ".0";
            }
        }

        return verCode;
    }

    private final Model model;

    public class Model {
        public static final String KEY = "config";

        @SerializedName("latest_app_version")
        private String latestAppVersion;
        @SerializedName("minimum_app_version")
        private String minimumAppVersion;
        @SerializedName("force_upgrade_popup_title")
        private String title;
        @SerializedName("forced_upgrade_popup_body")
        private String body;
        @SerializedName("upgrade_popup_title")
        private String softTitle;
        @SerializedName("upgrade_popup_body")
        private String softBody;
        @SerializedName("upgrade_popup_button_title_accept")
        private String positiveText;
        @SerializedName("upgrade_popup_button_title_decline")
        private String negativeText;
        @SerializedName("upgrade_popup_link")
        private String upgradeLink;

        public String getUpgradeLink() {
            return upgradeLink;
        }

        public String getLatestAppVersion() {
            return latestAppVersion;
        }

        public String getMinimumAppVersion() {
            return minimumAppVersion;
        }

        public String getTitle(){
            return !TextUtils.isEmpty(title) ? title : getString(R.string.app_config_upgrade_title);
        }

        public String getBody(){
            return !TextUtils.isEmpty(body) ? body : getString(R.string.app_config_upgrade_body);
        }

        public String getSoftTitle(){
            return !TextUtils.isEmpty(softTitle) ? softTitle : getString(R.string.app_config_upgrade_title);
        }

        public String getSoftBody(){
            return !TextUtils.isEmpty(softBody) ? softBody : getString(R.string.app_config_upgrade_body);
        }

        public String getPositiveText(){
            return !TextUtils.isEmpty(positiveText) ? positiveText : getString(R.string.app_config_upgrade_accept);
        }

        public String getNegativeText(){
            return !TextUtils.isEmpty(negativeText) ? negativeText : getString(R.string.app_config_upgrade_decline);
        }

        /**
         * Shares the title field with getTitle but falls back to the forced-specific resource.
         */
        public String getForcedTitle() {
            return !TextUtils.isEmpty(title) ? title : getString(R.string.app_config_upgrade_title_forced);

        }

        public String getForcedBody() {
            return !TextUtils.isEmpty(body) ? body : getString(R.string.app_config_upgrade_body_forced);

        }

        /**
         * Returns empty text while no app context is available, so dialog text can be blank but is
         * never null from this path.
         */
        private String getString(@StringRes int stringResource) {
            String result = "";
            Context appContext = ClientApp.getAppContext();
            if (appContext != null) {
                result = appContext.getString(stringResource);
            }
            return result;
        }

        /**
         * True when minimum_app_version is missing or empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(minimumAppVersion);
        }
    }

    public AppState getAppState() {
        return appState;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    public void restoreDialogState() {
        // Re-shows the shared dialog only if this manager showed one and the dialog is now hidden;
        // a manager that never showed a dialog leaves it alone.
        if (this.upgradeDialogVisible && forcedUpgradeDialog != null && !forcedUpgradeDialog.isShowing()) {
            forcedUpgradeDialog.show();
        }
    }
}
