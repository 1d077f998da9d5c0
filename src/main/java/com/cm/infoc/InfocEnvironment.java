/*
 * Supplies the reporting base class with what it needs from the host application: the Application
 * object, stored flags and timestamps, device and screen facts, hashing and product identity.
 * Stored values go through SharedPrefs, looked up from the application singleton on each call, and
 * a stated default is returned when a key is absent. Most device queries delegate to DeviceUtils
 * and ScreenUtils. The object holds no fields, so every getter reflects the value currently
 * stored.
 */
package com.cm.infoc;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.cm.config.BuildFlags;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public final class InfocEnvironment extends com.cm.kinfoc.base.InfocEnvironmentBase {
    @Override
    public final Application getApplication() {
        return AirPurifierApp.getInstance();
    }

    @Override
    public final boolean isSslException() {
        // All settings go through SharedPrefs using fixed key strings. Renaming a key loses
        // the values already stored under it.
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getBoolean("cm_infoc_ssl_exception", false);
    }

    @Override
    public final void setSslException(boolean value) {
        SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).putBoolean("cm_infoc_ssl_exception", value);
    }

    @Override
    public final long getLastBatchReportTime() {
        // Returns 0 until setLastBatchReportTime has stored a value.
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getLong("last_batch_report_time", 0L);
    }

    @Override
    public final void setLastBatchReportTime(long value) {
        SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).putLong("last_batch_report_time", value);
    }

    @Override
    public final File getDataDir() {
        return InfocFiles.getDataDir(AirPurifierApp.getInstance().getApplicationContext());
    }

    @Override
    public final String hash(File file) {
        // Both hash overloads delegate to Md5Util, one for a file and one for a stream.
        return Md5Util.fileMd5(file);
    }

    @Override
    public final String hash(InputStream input) {
        return Md5Util.streamMd5(input);
    }

    @Override
    public final boolean isDebug() {
        return BuildFlags.DEBUG;
    }

    @Override
    public final String getProductId() {
        return "kcmutil";
    }

    @Override
    public final String getProductCode() {
        // ProductInfo is built from the same id that getProductId returns, and the code is its
        // code field passed through its format method.
        ProductInfo iu = new ProductInfo("kcmutil");
        return iu.format(iu.code);
    }

    @Override
    public final String getProductName() {
        ProductInfo iu = new ProductInfo("kcmutil");
        return iu.name;
    }

    @Override
    public final boolean isReportAllowed() {
        // Defaults to true, so reporting stays allowed until the stored flag is set to false.
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getBoolean("isAllowedReportInfo", true);
    }

    @Override
    public final long getFirstInstallTime() {
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getLong("cm_first_install_time", 0L);
    }


    @Override
    public final void putPublicData(String key, String value) {
        SharedPrefs perf = SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext());
        // An empty key, or a null or empty value, is ignored and leaves any earlier value in
        // place; stored entries get the ifcpds_ prefix, and getPublicData returns an empty string
        // for a key never stored.
        if (!key.equals(""))
            if (value != null)
                if (!value.equals("")) {
                    perf.putString("ifcpds_" + key, value);
                }
    }

    @Override
    public final String getPublicData(String key) {
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getString("ifcpds_" + key, "");
    }

    @Override
    public final int getStoredVersionCode() {
        // Paired with setStoredVersionCode under the same key, whereas getVersionCode reports the
        // running build's code.
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getInt("AppVersionCode");
    }

    @Override
    public final int getVersionCode() {
        return AirPurifierApp.getInstance().getVersionCode();
    }

    @Override
    public final void setStoredVersionCode(int versionCode) {
        SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).putInt("AppVersionCode", versionCode);
    }

    @Override
    public final long getReportTime(String adFlow) {
        // Each ad flow keeps its own timestamp under ra_ plus the flow name, and 0 means none is
        // stored.
        return SharedPrefs.getInstance(
                AirPurifierApp.getInstance().getApplicationContext())
                .getLong("ra_" + adFlow, 0L);
    }

    @Override
    public final void setReportTime(String adFlow, long timeStamp) {
        SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).putLong("ra_" + adFlow, timeStamp);
    }

    @Override
    public final void setCrashSoReported() {
        // A one-way flag: this class sets it to true and never clears it.
        SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).putBoolean("crash_so_reported", true);
    }

    @Override
    public final boolean isCrashSoReported() {
        return SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getBoolean("crash_so_reported", false);
    }

    @Override
    public final double getRandom() {
        // This and the following getters delegate to DeviceUtils, where their ranges and failure
        // values are set.
        return DeviceUtils.nextRandomDouble();
    }

    @Override
    public final int getCampaignTrackingSeconds() {
        return DeviceUtils.getCampaignTrackingSeconds();
    }

    @Override
    public final boolean isSystemApp(Context context) {
        return DeviceUtils.isSystemApp(context);
    }

    @Override
    public final int getZeroValue(Context context) {
        return DeviceUtils.getZeroValue(context);
    }

    @Override
    public final int getZeroCount() {
        return DeviceUtils.getZeroCount();
    }

    @Override
    public final String getCmid() {
        return DeviceUtils.getCmid();
    }

    @Override
    public final boolean isGoogleServicesSystemApp() {
        return DeviceUtils.isGoogleServicesSystemApp(AirPurifierApp.getInstance().getApplicationContext());
    }

    @Override
    public final int getRandomPercent() {
        return DeviceUtils.getRandomPercent();
    }

    @Override
    public final int getRandomDelaySeconds() {
        return DeviceUtils.getRandomDelaySeconds();
    }

    @Override
    public final String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }


    @Override
    public final String getDeviceTag() {
        // The device tag and the user tag are always empty strings here.
        return "";
    }

    @Override
    public final String getModel() {
        return Build.MODEL;
    }

    @Override
    public final int getSdkVersion() {
        return DeviceUtils.getSdkVersion();
    }

    @Override
    public final String getUserTag() {
        return "";
    }

    @Override
    public final boolean isTodayFirstReport() {
        // Has a side effect: when it returns true it records the current time, so a second call on
        // the same day returns false. Dates compare year, month and day in the default time zone.
        // A stored 0 is the epoch date and so counts as a new day.
        Context context = AirPurifierApp.getInstance().getApplicationContext();
        long t = SharedPrefs.getInstance(context).getLong("isTodayFirstReport__", 0L);
        Date last = new Date(t);
        Date today = new Date();
        boolean result = true;

        if(last.getYear() == today.getYear() && last.getMonth() == today.getMonth() &&
           last.getDate() == today.getDate()){
            result = false;
        }

        if(result){
            SharedPrefs.getInstance(context).putLong("isTodayFirstReport__", System.currentTimeMillis());
        }

        return result;
    }

    @Override
    public final double getScreenInches(){
        // The screen values come from ScreenUtils, which reads display metrics captured when that
        // class loads.
        return ScreenUtils.getScreenDiagonalInches();
    }

    @Override
    public final int getScreenWidth(){
        return ScreenUtils.getWidthPixels();
    }

    @Override
    public final int getScreenHeight(){
        return ScreenUtils.getHeightPixels();
    }

    @Override
    public final String getAccountPassport(){
        // Reads from SettingsStore rather than SharedPrefs, with a fixed default when nothing is
        // stored.
        return SettingsStore.getInstance().getString("accountPassport", "00000000000000000000000000000000");
    }
}
