package com.galbemex.account;

/**
 * The signed-in account's settings (UserSettings).
 */
public interface AccountSettings {
}
