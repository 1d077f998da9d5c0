/*
 * Static helpers that supply device, package and random values to the reporting environment.
 * Persistent values such as campaign time and the client id are kept in SharedPrefs, reached
 * through the application singleton, so those methods need the application to exist first. Two
 * Random instances serve different callers: one is seeded at class load and read under its own
 * lock, and one is created lazily for percent and delay draws. Package lookups go through
 * PackageManager and turn failures into false, null or an empty string instead of throwing.
 */
package com.cm.infoc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.velberia.airpurifier.AirPurifierApp;

import java.util.Random;

public final class DeviceUtils {
    /**
     * Shared by every nextRandomDouble call, which draws while holding this object's lock.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static String cm_id = null;
    static Random sharedRandom = null;

    public static double nextRandomDouble(){
        double r = 0.0;
        synchronized(random){
            r = random.nextDouble();
        }

        return r;
    }
    private final static int UNKNOWN = -1;
    private final static int SPECIAL_VALUE_MAX = -2;


    public static int getCampaignTrackingSeconds(){
        int unknown = UNKNOWN;
        long actiontime = SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext()).getLong("CampaignTrackingTime", -1L);
        if(-1 == actiontime){
            unknown = UNKNOWN;
        } else {
            // Integer division truncates toward zero, so only an exact -1 means unset. -500 gives
            // 0, -1500 gives -1 and maps to SPECIAL_VALUE_MAX (-2), and 5000 gives 5.
            long seconds = actiontime / 1000;
            if(seconds < 0){
                unknown = SPECIAL_VALUE_MAX;
            } else if(seconds > Integer.MAX_VALUE){
                unknown = Integer.MAX_VALUE;
            } else {
                unknown = (int)seconds;
            }
        }
        return unknown;
    }

    public static boolean isSystemApp(Context context){
        boolean sys = false;
        String packageName = context.getPackageName();
        String source = getPublicSourceDir(context, packageName);
        if(TextUtils.isEmpty(source)){
            sys = false;
        } else {
            // Only an APK under /system/app/ counts; an empty or missing source directory gives
            // false.
            if( (source.startsWith("/system/app/"))) {
                sys = true;
            }
        }
        return sys;
    }

    /**
     * Returns the package's public APK path, or an empty string when the name is empty or the
     * package is not found.
     */
    private static String getPublicSourceDir(Context context, String packageName){
        String result = "";
        if(TextUtils.isEmpty(packageName)){
            result = "";
        } else {
            try{
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                result = info.publicSourceDir;
            } catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * Both this method and getZeroCount ignore their inputs and always return 0.
     */
    public static int getZeroValue(Context context){
        int value = 0;
        return value;
    }
    public static int getZeroCount(){
        int value = 0;
        return value;
    }
    /**
     * Returns a persistent positive client id and creates it on first use; the method is
     * synchronized so two concurrent first calls cannot store different ids.
     */
    public synchronized static String getCmid(){
        String cmid = "";
        SharedPrefs perf = SharedPrefs.getInstance(AirPurifierApp.getInstance().getApplicationContext());
        int cmid_val = perf.getInt("cmidcmidcmid");
        if(cmid_val <= 0){
            do {
                // nextRandomDouble is below 1.0, so the product truncates into 0 to
                // Integer.MAX_VALUE - 1. For example, 0.5 gives 1073741823, and a result of 0 is
                // drawn again.
                cmid_val = (int)(DeviceUtils.nextRandomDouble() * Integer.MAX_VALUE);
            } while(cmid_val == 0);
            perf.putInt("cmidcmidcmid", cmid_val);
        }
        cmid = Integer.toString(cmid_val);
        return cmid;
    }

    /**
     * True only when the first package is installed and the second package's info carries
     * FLAG_SYSTEM; a null context or a failed lookup gives false.
     */
    public static boolean isGoogleServicesSystemApp(Context context){
        boolean result = false;
        if(isPackageInstalled(context, "com.android.vending")){
            String disPkgName1 = "com.google.android.gsf";
            PackageInfo info = getPackageInfoOrNull(context, disPkgName1);
            if(info != null){
                int flag = info.applicationInfo.flags;
                if((flag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM){
                    result = true;
                }
            }
        }
        return result;
    }
    private static boolean isPackageInstalled(Context context, String packageName){
        boolean result = false;
        if(context != null){
            result = true;
            try{
                // Any failure of the lookup, not only NameNotFoundException, is taken to mean the
                // package is absent.
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            } catch(Exception e){
                result = false;
            }
        }

        return result;
    }
    private static PackageInfo getPackageInfoOrNull(Context context, String packageName){
        PackageInfo sRet = null;
        if(context != null){
           try{
               sRet = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            } catch(Exception e) {
            }
        }

        return sRet;
    }

    /**
     * Seeds sharedRandom on first use; the result runs from 0 to 99.
     */
    public static int getRandomPercent(){
        if(sharedRandom == null){
            sharedRandom = new Random(System.currentTimeMillis());
        }

        return sharedRandom.nextInt(100);
    }

    public static int getRandomDelaySeconds(){
       if(sharedRandom == null){
            sharedRandom = new Random(System.currentTimeMillis());
        }

        // Three hours plus up to just under two more: results run from 10800 to 17999 seconds.
        return 3 * 3600 + sharedRandom.nextInt(3600 * 2);
    }

    public static String getAndroidId(){
        String androidId = "";
        try {
            // An exception leaves the empty-string default, while a null returned for an absent
            // setting is passed back as is.
            androidId = Settings.System.getString(AirPurifierApp.getInstance().getContentResolver(),Settings.System.ANDROID_ID);
        } catch (Exception e){
        }

        return androidId;
    }

    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }
}
