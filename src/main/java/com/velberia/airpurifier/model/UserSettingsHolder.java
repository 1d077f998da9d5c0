/*
 * Gives one shared UserSettings instance, created when this class is loaded.
 */
package com.velberia.airpurifier.model;

public final class UserSettingsHolder {
    public static final UserSettings DEFAULT = new UserSettings((byte) 0);
}
