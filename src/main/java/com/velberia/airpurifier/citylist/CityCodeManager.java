/*
 * Keeps the user's list of city codes, where the entry "--" stands for the city found by location.
 * The constructor loads the list from SettingsStore, falling back to single keys, and registers
 * for application signals. When the location code changes through signal 10018, listeners get a
 * copy in which "--" is replaced by that code. After notifying, the list is saved. One lock guards
 * the listener list, both for registration and for notification.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;
import android.text.TextUtils;

import com.galbemex.device.core.SettingsStore;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CityCodeManager implements SignalReceiver {
    public static CityCodeManager instance;
    public List cityCodes;
    private Context context;
    private List listeners;
    private String locationCode;

    /**
     * The context must be a BaseApplication, or the cast throws ClassCastException.
     */
    public CityCodeManager(Context context) {
        this.context = context;
        ((BaseApplication) context).addListener(this);
        listeners = new ArrayList();
        cityCodes = SettingsStore.getInstance().getCityCodes();
        locationCode = SettingsStore.getInstance().getString("location_cc", null);
        String s;
        // With no saved list, reads keys "city0", "city1" and "city2", skipping empty values and
        // "+". For example, values "101", "+" and "" give ["101"].
        if (cityCodes == null) {
            cityCodes = new ArrayList();
            for (int i = 0; i < 3; i++) {
                s = SettingsStore.getInstance().getString((new StringBuilder("city")).append(i).toString(), null);
                if (!TextUtils.isEmpty(s) && !s.equals("+")) {
                    cityCodes.add(s);
                }
            }

        }
        // An empty list becomes ["--"], so the location entry is always there to fall back on.
        if (cityCodes.size() == 0) {
            cityCodes.add("--");
        }
        // Saved before "--" is moved to the front, so this save keeps its original position;
        // notifyListeners later saves the reordered list.
        SettingsStore.getInstance().saveCityCodes(cityCodes);
        // Moves "--" to index 0: [a,--,b] becomes [--,a,b].
        if (cityCodes.contains("--")) {
            cityCodes.remove("--");
            cityCodes.add(0, "--");
        }
    }

    /**
     * Returns null whenever "--" is absent. It may also return null when "--" is present but no
     * location code has been stored.
     */
    public String getLocationCode() {
        if (containsCity("--")) {
            return locationCode;
        } else {
            return null;
        }
    }

    /**
     * Returns a copy, so callers cannot change cityCodes. With cityCodes ["--","101"] and
     * locationCode "202", the result is ["202","101"]. Only the first "--" is replaced.
     */
    public List getCityCodes() {
        List list = new ArrayList(cityCodes.size());
        list.addAll(cityCodes);
        if (list.size() > 0 && !TextUtils.isEmpty(locationCode)) {
            int i = list.indexOf("--");
            if (i != -1) {
                list.set(i, locationCode);
            }
        }
        return list;
    }

    /**
     * A null argument returns false. The location code counts as contained only while "--" is in
     * the list.
     */
    public boolean containsCity(String s) {
        if (s != null) {
            if (cityCodes.contains(s)) {
                return true;
            }
            if (cityCodes.contains("--") && s.equals(locationCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is ignored and duplicates are allowed. It takes the same lock as notifyListeners, so it
     * waits for any notification in progress.
     */
    public void addListener(AlertListener alertlistener) {
        if (alertlistener != null) {
            synchronized (this) {
                listeners.add(alertlistener);
            }
        }
    }

    public void removeListener(AlertListener alertlistener) {
        if (alertlistener != null) {
            synchronized (this) {
                listeners.remove(alertlistener);
            }
        }
    }

    @Override
    public void onSignal(Signal signal) {
        switch (signal.code) {
            // Acts only when the stored location changed to a non-empty value. Listeners are
            // notified only when the list uses "--".
            case 10018:
                String cc = SettingsStore.getInstance().getString("location_cc", null);
                if (!TextUtils.isEmpty(cc) && !cc.equals(locationCode)) {
                    locationCode = cc;
                    if (cityCodes.size() > 0 && cityCodes.contains("--")) {
                        notifyListeners();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each listener gets its own fresh copy from getCityCodes. A listener that calls addListener
     * or removeListener inside onAlertsLoaded would change the list during iteration and cause a
     * ConcurrentModificationException.
     */
    public void notifyListeners() {
        synchronized (this) {
            AlertListener alertlistener;
            for (Iterator iterator = listeners.iterator();
                 iterator.hasNext();
                 alertlistener.onAlertsLoaded(getCityCodes())) {
                alertlistener = (AlertListener) iterator.next();
            }
        }

        // Runs outside the lock, after all listeners have been called.
        SettingsStore.getInstance().saveCityCodes(cityCodes);
        Logger2.info(getClass(), (new StringBuilder(" mUserCityCodeList count: ")).append(cityCodes.size()).toString());
    }
}
