/*
 * Static helpers that each build a query-style string and send it to ReportTracker under an event
 * name. In each string, uptime is the current time in seconds.
 */
package com.velberia.airpurifier.citylist;

import com.galbemex.device.core.SettingsStore;
import com.cm.kinfoc.ReportTracker;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;

public final class StatsReporter {
    /**
     * Sends only when "user_data_upload" is true, which is the default when unset. Arguments map
     * in order to addamount, addlan, otherlan, lantime and neterror.
     */
    public static void reportDeviceAmount(int added, int addedInLanBefore, int addedInLanLater, int lanRefreshTime, int lanRefreshError) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&addamount=%d&addlan=%d&otherlan=%d&lantime=%d&neterror=%d",
                    new Object[]{uptime, Integer.valueOf(added), Integer.valueOf(addedInLanBefore), Integer.valueOf(addedInLanLater), Integer.valueOf(lanRefreshTime), Integer.valueOf(lanRefreshError)});
            ReportTracker.getInstance().report("lbap_devamount", msg);
        }
    }

    /**
     * result and responsetime are always sent as 0. deviceId is inserted as text.
     */
    public static void reportAppControl(int isWifiSettings, int switch_off_on, String deviceId, int devicePid) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&wifi=%d&command=%d&result=0&responsetime=0&deviceid=%s&pid=%d",
                    new Object[]{uptime, Integer.valueOf(isWifiSettings), Integer.valueOf(switch_off_on), deviceId, Integer.valueOf(devicePid)});
            ReportTracker.getInstance().report("lbap_appctrl", msg);
        }
    }

    /**
     * For example, clickType 3 at uptime 100 gives "uptime=100&click=3".
     */
    public static void reportUiClick(int clickType) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&click=%d",
                    new Object[]{uptime, Integer.valueOf(clickType)});
            ReportTracker.getInstance().report("lbap_uiclick", msg);
        }
    }

    /**
     * The wifi field is 1 when the network state is WIFI and 0 otherwise. This event uses
     * reportImmediately rather than report.
     */
    public static void reportUpgrade(int netType, int operationType) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&wifi=%d&upgradetype=%d&operation=%d",
                    uptime, NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI ? 1 : 0, netType, operationType);
            ReportTracker.getInstance().reportImmediately("lbap_upgrade", msg);
        }
    }

    /**
     * Uses the same wifi flag as reportUpgrade. upgradeType is sent as "download" and errorType as
     * "error".
     */
    public static void reportUpgradeResult(int upgradeType, int errorType) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&wifi=%d&download=%d&error=%d",
                    uptime, NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI ? 1 : 0, upgradeType, errorType);
            ReportTracker.getInstance().reportImmediately("lbap_upresult", msg);
        }
    }

    /**
     * isRealTimeClean is sent as mode and switch_off_on as message. filter_type is always 0.
     */
    public static void reportSetting(int isRealTimeClean, int switch_off_on, int isAutoPowerOff, int isAutoChildLock, String deviceId, int devicePid) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&mode=%d&message=%d&autopower=%d&child=%d&deviceid=%s&pid=%d&filter_type=0",
                    uptime, isRealTimeClean, switch_off_on, isAutoPowerOff, isAutoChildLock, deviceId, devicePid);
            ReportTracker.getInstance().reportImmediately("lbap_setting", msg);
        }
    }

    /**
     * mFrom is sent as operation and isDeleted as status.
     */
    public static void reportDeleteDevice(int mFrom, int isDeleted) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&operation=%d&status=%d",
                    uptime, mFrom, isDeleted);
            ReportTracker.getInstance().reportImmediately("lbap_deletedev", msg);
        }
    }

    /**
     * Sends without checking "user_data_upload".
     */
    public static void reportStatic(int operation) {
        long uptime = System.currentTimeMillis() / 1000L;
        String msg = String.format("uptime=%d&operation=%d",
                uptime, operation);
        ReportTracker.getInstance().report("lbap_static", msg);
    }

    /**
     * Also sends without the upload check. pm25 goes through %s, so it appears as its decimal
     * text.
     */
    public static void reportNotification(String notificationData, int operation, int pm25) {
        long uptime = System.currentTimeMillis() / 1000L;
        String msg = String.format("uptime=%d&func=%s&bartype=%d&pm25=%s",
                uptime, notificationData, operation, pm25);
        ReportTracker.getInstance().report("lbap_notification", msg);
    }

    /**
     * operation is sent as the "preversion" field, formatted as a string.
     */
    public static void reportInstall(int operation) {
        if (SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            long uptime = System.currentTimeMillis() / 1000L;
            String msg = String.format("uptime=%d&preversion=%s",
                    uptime, String.valueOf(operation));
            ReportTracker.getInstance().reportImmediately("lbap_install", msg);
        }
    }

    /**
     * Sends without the upload check. operation, isErrorSign and type go to pagesource, pageid and
     * operation. freshId goes to setting_id, and filter_index is always 0.
     */
    public static void reportChangeFilter(int operation, int isErrorSign, int type, int freshId, String currentDeviceId, String oldtime, int consumeDate) {
        long uptime = System.currentTimeMillis() / 1000L;
        String msg = String.format("uptime=%d&pagesource=%s&pageid=%s&operation=%s&setting_id=%d&deviceid=%s&filter_index=%s&time_left=%s&runcounts=%d",
                new Object[]{uptime, String.valueOf(operation), String.valueOf(isErrorSign), String.valueOf(type), Integer.valueOf(freshId), currentDeviceId, Integer.valueOf(0), oldtime, Integer.valueOf(consumeDate)});
        ReportTracker.getInstance().report("lbap_change_filter", msg);
    }

    /**
     * Sends without the upload check. The fields fill in order: action→cleanTime, 0→oncepm,
     * before_clean→indoor, now→outdoor, 0→hours, timing→accpm, react→action, 1→popup,
     * value→poptype, hetao→pagesource.
     */
    public static void reportTurnOff(int action, int before_clean, int now, int timing, int react, int value, int hetao) {
        long uptime = System.currentTimeMillis() / 1000L;
        String msg = String.format("uptime=%d&cleanTime=%d&oncepm=%d&indoor=%d&outdoor=%d&hours=%d&accpm=%d&action=%d&popup=%d&poptype=%d&pagesource=%d",
                new Object[]{uptime, Integer.valueOf(action), Integer.valueOf(0), Integer.valueOf(before_clean), Integer.valueOf(now), Integer.valueOf(0), Integer.valueOf(timing), Integer.valueOf(react), Integer.valueOf(1), Integer.valueOf(value), Integer.valueOf(hetao)});
        ReportTracker.getInstance().report("lbap_turnoff", msg);
    }

    /**
     * Always sent, with no uptime and no upload check. 2 comes from MiuiGuideAction and 3 from
     * SpecialSettingsGuideAction.
     */
    public static void reportAutoStart(int action) {
        String msg = String.format("action=%d", action);
        ReportTracker.getInstance().reportImmediately("lbap_autostart", msg);
    }
}
