package com.welsavel.truereligion.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.ECommerceManager;
import com.welsavel.sdk.network.GpCallback;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.truereligion.ClientApp;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.beacons.UserBeaconData;
import com.welsavel.truereligion.inbox.InboxItem;
import com.welsavel.truereligion.utils.ApiError;
import com.welsavel.truereligion.utils.PreferencesRepository;
import com.welsavel.truereligion.utils.SharedPrefUtils;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.network.SimpleNetworkRequest;
import com.koushikdutta.ion.Ion;

import java.util.List;

/**
 * Single-instance account holder built on an enum constant; it keeps the current Account in memory
 * and saves it to preferences under the user's email.
 */
public enum AccountService {
    INSTANCE;

    private final String TAG = AccountService.class.getCanonicalName();

    private Context context;
    private Account account;

    /**
     * Key for the default account used when nobody is signed in; it is never stored as the last
     * user.
     */
    public final String DEVICE = "DEVICE";

    private final String PREF_FILE = "prefs";
    private final String LAST_USER_KEY = "LAST_USER";


    /**
     * Guards reads and replacements of the account field, and writes of the last-user key.
     */
    private final Object uID_Lock = new Object();

    //Call getInstance of this class.
    AccountService() {
        // Loads the account saved for the last user at first access, so getCurrentAccount is never
        // null afterwards.
        this.context = ClientApp.getAppContext();

        String lastUserEmail = getLastUserLoggedIn();
        getSavedAccountData(lastUserEmail); //load the last user's saved account.

    }

    public static AccountService getInstance() {
        return INSTANCE;
    }

    /**
     *
     * @return the email address of the last user that logged in.
     */
    public String getLastUserLoggedIn() {
        // Falls back to DEVICE when no last user has been saved, which includes after
        // clearSavedCredentails.
        return SharedPrefUtils.getString(LAST_USER_KEY, DEVICE);
    }

    /**
     *
     * @return the last user that logged in's account information
     */
    public Account getLastUserLoggedInAccount() {
        String email = getLastUserLoggedIn();
        return getSavedAccountData(email);
    }

    /**
     * Sets the settings on the current account and saves the account data.
     * @param settings the new settings
     */
    public void saveAccountSettings(Settings settings) {
        this.account.setSettings(settings);
        saveCurrentAccountData();
    }

    /**
     * Saves under the current account's email; the device account's email must therefore be
     * non-null, or equalsIgnoreCase below will throw.
     */
    public void saveCurrentAccountData() {
        saveCurrentAccountData(this.account.getEmail());
    }

    /**
     * Saves the current account data under the username passed in.
     * @param email username used as a key for storing.
     */
    public void saveCurrentAccountData(String email) {
        synchronized(uID_Lock) {
            // The comparison ignores case, so a user whose email differs from DEVICE only in case
            // would never be stored as the last user.
            if(!email.equalsIgnoreCase(DEVICE)) { //only remember as last user if it isnt the default device account.
                SharedPrefUtils.storeString(LAST_USER_KEY, email);
            }
            PreferencesRepository.setData(ClientApp.getAppContext(), Account.class, PREF_FILE, email, this.account);
        }
    }

    /**
     * Gets the user saved account settings. If it doesnt exist, then a new default account is returned.
     * @param email username used as a key for loading.
     * @return returns user account with settings set.
     */
    public Account getSavedAccountData(String email) {
        synchronized(uID_Lock) {
            account = PreferencesRepository.getData(context, Account.class, PREF_FILE, email);
            if (account == null) {
                account = new Account(); //set defaults.
            }
        }
        return account;
    }

    public Account getCurrentAccount() {
        return this.account;
    }

    /**
     * Limited to currently saved account info.
     * This method is used to determine if a user is logged in by checking if there is a user_id value attached to the user account.
     *
     * @return true if the current account has a user_id value.
     */
    public boolean isLoggedIn() {
        synchronized (uID_Lock) {
            // A user id of -1 means signed out; it is read under the lock so the check cannot see
            // an account that is only half replaced.
            return (account.getUserID() != -1);
        }
    }

    /**
     * Opens a server session for the stored user id. With retry true, one failure triggers a
     * single second attempt; a second failure goes home.
     */
    public void logInSavedUser(final boolean retry) {
        if(!isLoggedIn()) { //safety check to make sure user is still logged in.
            Navigator.navigate().stopLoading();
        } else {
            Navigator.navigate().updateMenuWithAccountStatus();

            SimpleNetworkRequest req = new SimpleNetworkRequest("session") {
                {
                    addElement("user_id", account.getUserID());
                }

                @Override
                public void onComplete(JsonObject resp) {
                    super.onComplete(resp);

                    Navigator.navigate().stopLoading();
                }

                @Override
                public void onError(int responseCode, String responseMessage, Exception e) {
                    super.onError(responseCode, responseMessage, e);

                    Navigator.navigate().stopLoading();

                    if (retry) {
                        logInSavedUser(false);
                    }else{
                        Navigator.navigate().toHome();
                    }
                }
            };
            req.make();
        }
    }

    /**
     * Starts with a logout request; on success it fetches the cart, then gets a device session and
     * tries the saved login, which stops the loading indicator.
     */
    public void startRefreshLogin() {
        Navigator.navigate().startLoading();
        SimpleNetworkRequest req = new SimpleNetworkRequest("logout") {
            @Override
            public void onComplete(JsonObject resp) {
                super.onComplete(resp);

                Utility.fetchCart(context);
                doDeviceSessionForRefreshLogin();
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                super.onError(responseCode, responseMessage, e);

                Navigator.navigate().stopLoading();
            }
        };
        req.make();
    }

    private void doRefreshLogin() {
        //pull the last user's saved credentials and log them in if present.
        getLastUserLoggedInAccount();
        String email = account.getEmail();
        String pass = account.getEncryptedPassword();
        // The saved login is attempted only when both the email and the password are saved; the
        // device account has no password.
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(pass)) {
            Navigator.navigate().stopLoading();

            //can go ahead and set it to defaults.
            getSavedAccountData(DEVICE);

        } else {
            ECommerceManager.getInstance().doLoginAsyncEncryptBoth(email, pass, new BaseAccountCallback() {
                @Override
                public void onSuccess(JsonObject resp) {
                    logInSavedUser(true);

                    Metrics.trackSection("Account", "Sign In", "Success");
                }

                @Override
                public void onFailure(ApiError apiError) {
                    Navigator.navigate().stopLoading();

                    //login failed, fall back to the device account
                    getSavedAccountData(DEVICE);

                    Metrics.trackSection("Account", "Sign In", "Failure");
                }

                @Override
                public void onError() {
                    Navigator.navigate().stopLoading();

                    //login failed, fall back to the device account
                    getSavedAccountData(DEVICE);

                    Metrics.trackSection("Account", "Sign In", "Failure");
                }
            });
        }
    }

    private void clearCookie() {
        // Clears the stored cookies so the device session request below starts without any earlier
        // session cookie.
        Ion.getDefault(context).getCookieMiddleware().clear();
    }

    public void doDeviceSession(){
        clearCookie();
        SimpleNetworkRequest req = new SimpleNetworkRequest("device_session");
        req.make();
    }

    /**
     * Chain of steps: clear cookies, get a device session, then try the saved login. If the
     * session request fails, the chain stops.
     */
    private void doDeviceSessionForRefreshLogin(){
        clearCookie();
        SimpleNetworkRequest req = new SimpleNetworkRequest("device_session") {
            @Override
            public void onComplete(JsonObject resp) {
                super.onComplete(resp);

                doRefreshLogin();
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                super.onError(responseCode, responseMessage, e);
                Log.e(TAG, "Fatal Error retrieving device session!", e);

                Navigator.navigate().stopLoading();
            }
        };
        req.make();
    }

    public void logOut() {

        Metrics.trackSection("More", "Logout");

        // Settings are written under the user's email before the account is replaced, so a later
        // sign-in gets them back.
        if (account.rememberMe()) { //remember account settings, and restore on logout.
            saveCurrentAccountData();
        }

        // Forget the last user after the settings are saved, so a restart loads the device account.
        clearSavedCredentails();

        //use defaults
        getSavedAccountData(DEVICE);

        // Navigation and the loading indicator change at once; the server logout finishes later,
        // in the callback.
        Navigator.navigate().toHome();
        Navigator.navigate().startLoading();

        GpCallback<JsonObject> callback = new GpCallback<JsonObject>(JsonObject.class) {
            @Override
            public void onComplete(JsonObject resp) {
                Navigator.navigate().stopLoading();
                Navigator.navigate().updateMenuWithAccountStatus();

                Utility.fetchCart(context);
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                Navigator.navigate().stopLoading();
            }
        };
        ECommerceManager.getInstance().doLogoutAsync(callback);

    }

    //---------ASSORTED SMALL METHODS------------------------------------------------------

    public boolean isBeaconsEnabled() {
        return account.getSettings().isBeaconsActive();
    }

    /**
     * Set the user's favorite store and save data
     * @param store Store object
     */
    public void saveFavoriteStore(Store store) {
        account.getSettings().setFavoriteStore(store);
        saveCurrentAccountData();
    }

    /**
     * Get the user's favorite store
     */
    public Store getFavoriteStore() {
        return account.getSettings().getFavoriteStore();
    }

    /**
     * Saves all the inbox items for the current account.
     */
    public void saveInbox(List<InboxItem> inboxItems) {
        account.getSettings().setInboxItems(inboxItems);
        saveCurrentAccountData();
    }

    /**
     * Retrieves all the inbox items for the current account.
     */
    public List<InboxItem> getInboxListItems() {
        return account.getSettings().getInboxItems();
    }

    /**
     * saves the user's beacon data
     */
    public void saveUserBeaconData(UserBeaconData userBeaconData) {
        account.getSettings().setUserBeaconData(userBeaconData);
        saveCurrentAccountData();
    }

    /**
     * Gets the userBeaconData
     */
    public UserBeaconData getUserBeaconData() {
        return account.getSettings().getUserBeaconData();
    }

    /**
     * Clears the preferences of last account email stored. Used for Logging out.
     */
    public void clearSavedCredentails() {
        SharedPrefUtils.storeString(LAST_USER_KEY, null);
    }
}
