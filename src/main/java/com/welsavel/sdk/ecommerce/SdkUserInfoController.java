/*
 * Stores a user name and password in a private preferences file named after this class. save
 * stores the values as given, while encryptAndSave encodes them through SdkEncrypter first. The
 * plaintext getters decode whatever is stored with the same encrypter, so they pair with
 * encryptAndSave. The Encrypted getters return the raw stored text.
 */
package com.welsavel.sdk.ecommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;
import com.welsavel.sdk.utility.SdkEncrypter;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Saves and restores user info in shared preferences, optionally encrypted
 */
@SuppressLint("ApplySharedPref")
public class SdkUserInfoController {

    private final SharedPreferences sharedPrefs;
    private final SdkEncrypter encrypter;
    private final JsonParser jsonParser = new JsonParser();

    public SdkUserInfoController(Context appContext) {
        if (appContext == null) {
            // A null context is rejected up front because the preferences below need it.
            throw new IllegalStateException("");
        }
        this.encrypter  = SdkEncrypter.fetchSdkEncrypter();
        this.sharedPrefs = appContext.getSharedPreferences(getClass().getCanonicalName(), Context.MODE_PRIVATE);
    }

    public void clear(){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("user");
        editor.remove("pass");
        // commit writes synchronously, so both keys are gone when clear returns.
        editor.commit();
    }

    public void encryptAndSave(String userName, String pass) throws BadPaddingException, IllegalBlockSizeException {
        String encodedLogin = encrypter.getEncodedString(userName);
        String encodedPass = encrypter.getEncodedString(pass);

        // Both values are encoded before either is stored, so an encryption exception leaves the
        // stored pair unchanged.
        put("user", encodedLogin);
        put("pass", encodedPass);
    }

    protected String get(String key){
        // Returns null when the key was never stored or has been cleared.
        return sharedPrefs.getString(key, null);
    }
    protected String getDecrypted(String key) throws BadPaddingException, IllegalBlockSizeException {
        String value = get(key);
        value = encrypter.getDecodedString(value);
        return value;
    }

    public String getPassEncrypted(){ return get("pass"); }

    public String getPassPlaintext() throws BadPaddingException, IllegalBlockSizeException {

        return getDecrypted("pass");
    }
    public String getUserEncrypted(){
        return get("user");
    }
    public String getUserPlaintext() throws BadPaddingException, IllegalBlockSizeException {
        return getDecrypted("user");
    }

    protected void put(String key, String value){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void save(String userName, String pass){
        // The values go through as given, without the encrypter.
        put("user", userName);
        put("pass", pass);
    }
}
