/*
 * Keeps one account's id, location, session token, refresh interval, temperature unit and state
 * behind synchronized accessors, so a value written on one thread is seen by reads on another. The
 * refresh interval and temperature unit start from the account library's defaults until they are
 * set.
 */
package com.velberia.airpurifier.model;

import com.galbemex.account.AccountSettings;
import com.galbemex.account.AccountStore;
import com.galbemex.account.TemperatureUnit;

public final class UserSettings implements AccountSettings {
    private String accountId;
    private String location;
    private String sessionToken;
    private int refreshInterval = AccountStore.DEFAULT_REFRESH_INTERVAL;
    private int temperatureUnit = TemperatureUnit.DEFAULT;
    private int accountState;

    /**
     * The byte argument is ignored; it lets code in this package, such as UserSettingsHolder,
     * create an instance while the no-argument constructor stays private.
     */
    UserSettings(byte unused) {
        this();
    }

    private UserSettings() {
    }

    @Deprecated
    public synchronized void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * All three values are set under one lock, so no other synchronized call on this object runs
     * partway through the update.
     */
    public synchronized void setAccount(String accountId, String location, String sessionToken) {
        this.accountId = accountId;
        this.location = location;
        this.sessionToken = sessionToken;
    }

    public synchronized void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public synchronized String getUserId() {
        return accountId;
    }

    public synchronized String getLocation() {
        return location;
    }

    public synchronized String getSessionToken() {
        return sessionToken;
    }
}
