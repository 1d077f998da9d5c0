// Stand-in for the kinfoc reporting SDK: the environment the app gives the SDK (ids, prefs, device facts).
package com.cm.kinfoc.base;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.InputStream;

public abstract class InfocEnvironmentBase {
    public abstract Application getApplication();
    public abstract boolean isSslException();
    public abstract void setSslException(boolean value);
    public abstract long getLastBatchReportTime();
    public abstract void setLastBatchReportTime(long value);
    public abstract File getDataDir();
    public abstract String hash(File file);
    public abstract String hash(InputStream input);
    public abstract boolean isDebug();
    public abstract String getProductId();
    public abstract String getProductCode();
    public abstract String getProductName();
    public abstract boolean isReportAllowed();
    public abstract long getFirstInstallTime();
    public abstract void putPublicData(String key, String value);
    public abstract String getPublicData(String key);
    public abstract int getStoredVersionCode();
    public abstract int getVersionCode();
    public abstract void setStoredVersionCode(int versionCode);
    public abstract long getReportTime(String adFlow);
    public abstract void setReportTime(String adFlow, long timeStamp);
    public abstract void setCrashSoReported();
    public abstract boolean isCrashSoReported();
    public abstract double getRandom();
    public abstract int getCampaignTrackingSeconds();
    public abstract boolean isSystemApp(Context context);
    public abstract int getZeroValue(Context context);
    public abstract int getZeroCount();
    public abstract String getCmid();
    public abstract boolean isGoogleServicesSystemApp();
    public abstract int getRandomPercent();
    public abstract int getRandomDelaySeconds();
    public abstract String getAndroidId();
    public abstract String getDeviceTag();
    public abstract String getModel();
    public abstract int getSdkVersion();
    public abstract String getUserTag();
    public abstract boolean isTodayFirstReport();
    public abstract double getScreenInches();
    public abstract int getScreenWidth();
    public abstract int getScreenHeight();
    public abstract String getAccountPassport();
}
