/*
 * Declares one no-argument callback, onAction, for implementers to run when triggered.
 */
package com.velberia.airpurifier.activity.adddevice;

public interface ActionCallback {

    void onAction();
}
