/*
 * Mutable bean with no logic beyond rememberMe. Every field has a getter and a setter except
 * lastName, which has only a setter. Settings starts as an empty Settings object, but setSettings
 * accepts null, and rememberMe reads null as not remembering.
 */
package com.welsavel.truereligion.account;

/**
 * The user's account as kept in memory by AccountService and saved to preferences with Gson under
 * its email. A new account is the signed-out device account: no user id and the DEVICE key as
 * email, so saving it never records it as the last user.
 */
public class Account {

    /**
     * -1 means nobody is signed in; AccountService.isLoggedIn tests for it.
     */
    private long userID = -1;

    /**
     * Never null: AccountService compares it with equalsIgnoreCase and uses it as the storage key.
     */
    private String email = "DEVICE";

    private String firstName;
    private String lastName;

    /**
     * Holds the password as the user typed it; Utility.getEncryptedValue encrypts it per request.
     */
    private String encryptedPassword;

    /**
     * Created up front, so a new account has non-null settings until setSettings replaces them.
     */
    private Settings settings = new Settings();

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * True when the settings ask for this account's data to be kept after logging out.
     */
    public boolean rememberMe() {
        // The null check covers settings that were set to null through setSettings.
        return settings != null && settings.isRememberMeActive();
    }
}
