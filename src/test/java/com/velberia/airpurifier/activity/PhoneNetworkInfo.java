/*
 * A Robolectric shadow that answers NetworkInfo.getTypeName from the real object's type, so code
 * that compares type names sees WIFI, ETHERNET or MOBILE.
 */
package com.velberia.airpurifier.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A phone names its networks ("WIFI", "MOBILE"); Robolectric's network infos carry no name, so
 * this shadow gives them the name of their type.
 */
@Implements(NetworkInfo.class)
public class PhoneNetworkInfo extends ShadowNetworkInfo {
    @RealObject
    NetworkInfo real;

    @Implementation
    protected String getTypeName() {
        switch (real.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return "WIFI";
        case ConnectivityManager.TYPE_ETHERNET:
            return "ETHERNET";
        // Every other type, TYPE_MOBILE included, reads as MOBILE.
        default:
            return "MOBILE";
        }
    }
}
