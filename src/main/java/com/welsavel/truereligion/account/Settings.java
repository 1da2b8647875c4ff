/*
 * Holds the per-account preferences that AccountService saves with each Account: beacon, push and
 * remember-me switches, a favorite store, beacon user data and saved inbox items. A new instance
 * starts with beacons and push on, remember-me off, no store or beacon data, and an empty inbox
 * list.
 */
package com.welsavel.truereligion.account;

import com.welsavel.sdk.stores.request.Store;
import com.welsavel.truereligion.beacons.UserBeaconData;
import com.welsavel.truereligion.inbox.InboxItem;

import java.util.ArrayList;
import java.util.List;

public class Settings {

    //Account settings
    private boolean beaconsActive = true;
    private boolean pushNotificationsActive = true;
    private boolean rememberMeActive = false;

    //Favorite Store information
    private Store favoriteStore = null;

    //Beacon user data
    private UserBeaconData userBeaconData = null;

    //Saved inbox items for user.
    private List<InboxItem> inboxItems = new ArrayList<>();

    public Settings() {
    }

    public boolean isBeaconsActive() {
        return beaconsActive;
    }

    public void setBeaconsActive(boolean beaconsActive) {
        this.beaconsActive = beaconsActive;
    }

    public boolean isPushNotificationsActive() {
        return pushNotificationsActive;
    }

    public void setPushNotificationsActive(boolean pushNotificationsActive) {
        this.pushNotificationsActive = pushNotificationsActive;
    }

    public boolean isRememberMeActive() {
        return rememberMeActive;
    }

    public void setRememberMeActive(boolean rememberMeActive) {
        this.rememberMeActive = rememberMeActive;
    }

    public Store getFavoriteStore() {
        return favoriteStore;
    }

    public void setFavoriteStore(Store favoriteStore) {
        this.favoriteStore = favoriteStore;
    }

    public UserBeaconData getUserBeaconData() {
        return userBeaconData;
    }

    public void setUserBeaconData(UserBeaconData userBeaconData) {
        this.userBeaconData = userBeaconData;
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change these settings directly.
     */
    public List<InboxItem> getInboxItems() {
        return inboxItems;
    }

    /**
     * Copies into the existing list instead of keeping the argument, so later changes to the
     * caller's list do not reach these settings; a null argument makes addAll throw after the list
     * has already been cleared.
     */
    public void setInboxItems(List<InboxItem> inboxItems) {
        this.inboxItems.clear();
        this.inboxItems.addAll(inboxItems);
    }
}
