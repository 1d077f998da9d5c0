package com.velberia.airpurifier.util;

/**
 * Receives the result of the check for whether the Taobao client is installed.
 */
public interface TaobaoCheckCallback {

    void onResult(boolean isInstalled);
}
