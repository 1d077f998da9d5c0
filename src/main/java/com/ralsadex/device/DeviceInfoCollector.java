/*
 * Gathers device, telephony, network, screen, app-version and location details into public static
 * string fields that other code reads after init runs. init stores the context, may start a
 * location lookup through requestLocation, and closes any open DeviceDiscovery socket and listen
 * thread. It then fills the telephony fields, including the stored ID from readTsdkId, which needs
 * ContextHolder.context set first. After that it fills the network type, OS version, screen
 * metrics and app version. Unknown values are held as a single space rather than null, and each
 * group of steps catches its own failures so the rest of init still runs.
 */
package com.ralsadex.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralsadex.app.context.ContextHolder;
import com.ralsadex.udp.discovery.DeviceDiscovery;
import com.ralsadex.device.callback.DoneCallback;
import com.ralsadex.device.manager.ReportLogger;

import java.io.File;
import java.io.FileInputStream;

public final class DeviceInfoCollector {
    /**
     * Name of the app's private file whose whole content becomes tsdkId.
     */
    private static String tsdkIdFile = "tsdkid";
    /**
     * Pixel dimensions stored by init; they are also the fallback for screenSize when display
     * metrics cannot be read, giving "0*0" before any successful read.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static DoneCallback appContext = null;
    public static String sdkLoginOtherAction = "com.ralsadex.sdk_login.other";
    public static String notifyReceiverAction = "com.ralsadex.netpush.NOTIFY_RECEIVER";
    public static String deviceChangedAction = "com.ralsadex.netpush.DEVICE_CHANGED";
    public static String deviceResetAction = "com.ralsadex.netpush.DEVICE_RESET";
    public static String timerChangedAction = "com.ralsadex.netpush.timer.changed";
    /**
     * A single-space value marks a field as unknown until init fills it.
     */
    public static String appVersion = " ";
    public static String clientType = "2";//客户端类型
    public static String tsdkId = " ";//TSDK ID
    public static String deviceId = " ";//Device IMEI
    public static String subscriberId = " ";//Subscriber ID
    public static String phoneNumber = " ";//phone number
    public static String deviceModel = " ";//device model
    public static String carrierCode =" ";//Carrier code
    public static String networkType = " ";// "W" or "G", the type of network: "W" Wifi, "G" mobile
    public static String operatorName = " ";//运营商名称
    public static String networkTypeName= " ";//网络类型
    public static String osVersion = " ";//OS VERSION
    public static String screenSize = " ";//Screen size
    public static String platformCode = "A";//Operating System code
    public static String cellId           = " ";//cell id
    public static String locationAreaCode = " ";//location area code
    public static String mobileCountryCode = " ";//mobile country code
    public static String mobileNetworkCode  = " ";//mobile network code
    public static String longitude  = " ";//经度
    public static String latitude = " ";//纬度
    public static String extraInfoA = " ";
    public static String extraInfoB = " ";

    /**
     * Must run before the fields are read; calling it again refreshes them, but the location
     * branch below uses the networkType left by the previous call.
     */
    public static void init(Context context) {
        ContextHolder.context = context;
        LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // networkType is assigned only further down, so this test sees the value from an earlier
        // call; on the first call it is still a space and the network-provider branch runs. "G"
        // checks GPS, and anything else checks the network provider.
        if (networkType.equals("G")) {
            boolean available = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(available){
                System.out.println("SDKGPS模块正常");
                requestLocation(context);

            }else {
                // With the chosen provider disabled, the coordinates are reset to unknown instead
                // of keeping an old fix.
                System.out.println("SDKGPS不模块正常");
                latitude = " ";
                longitude = " ";
            }
        }
        else{
            boolean available = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(available){
                System.out.println("SDKGPS模块正常");
                requestLocation(context);

            }else {
                System.out.println("SDKGPS不模块正常");
                latitude = " ";
                longitude = " ";
            }
        }

        ContextHolder.context = context;
        // Report logs are based in the app's private files directory.
        ReportLogger.basePath = context.getFilesDir().getPath();

        // stop any running device discovery
        DeviceDiscovery discovery = DeviceDiscovery.getInstance();
        // Closing the socket and interrupting the thread, then nulling both fields, leaves
        // discovery stopped; exceptions here are swallowed so the device info is still collected.
        try {
            if (discovery.socket != null) {
                discovery.socket.close();
                discovery.socket = null;
            }
            if (discovery.listenThread != null) {
                discovery.listenThread.interrupt();
                discovery.listenThread = null;
            }
        } catch (Exception e) {
            // ignored
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);

            // readTsdkId relies on ContextHolder.context, which is assigned at the start of init.
            tsdkId = readTsdkId();
            // Each getter result that is null becomes a space; for the line number, an empty
            // string is also mapped to a space.
            deviceId = telephonyManager.getDeviceId() == null ?
                    " " : telephonyManager.getDeviceId();
            subscriberId = telephonyManager.getSubscriberId() == null ?
                    " " : telephonyManager.getSubscriberId();
            phoneNumber = telephonyManager.getLine1Number() == null ||
                    telephonyManager.getLine1Number().equals("") ?
                    " " : telephonyManager.getLine1Number();
            operatorName = telephonyManager.getNetworkOperatorName() == null ?
                    " " : telephonyManager.getNetworkOperatorName();
            // Only these seven 2G/3G types get a name; any other value, such as LTE, leaves
            // networkTypeName as a space.
            int networkType1 = telephonyManager.getNetworkType();
            String CacheNetworkTypeName = " ";
            if(networkType1 == TelephonyManager.NETWORK_TYPE_GPRS){
                CacheNetworkTypeName = "GPRS";
            }else if(networkType1 == TelephonyManager.NETWORK_TYPE_EDGE){
                CacheNetworkTypeName = "EDGE";
            }else if(networkType1 == TelephonyManager.NETWORK_TYPE_UMTS){
                CacheNetworkTypeName = "UMTS";
            }else if(networkType1 == TelephonyManager.NETWORK_TYPE_CDMA){
                CacheNetworkTypeName = "CDMA";
            }else if(networkType1 == TelephonyManager.NETWORK_TYPE_EVDO_0){
                CacheNetworkTypeName = "EVDO_0";
            }else if(networkType1 == TelephonyManager.NETWORK_TYPE_EVDO_A){
                CacheNetworkTypeName = "EVDO_A";
            }else if(networkType1 == TelephonyManager.NETWORK_TYPE_1xRTT){
                CacheNetworkTypeName = "1xRTT";
            }
            networkTypeName = CacheNetworkTypeName;


      	    // Cell and area codes are reset to unknown on every call, and nothing here fills them.
      	    cellId = " ";
            locationAreaCode = " ";

            // The operator string is the three-digit country code followed by the network code, so
            // "31026" gives mobileCountryCode "310" and mobileNetworkCode "26".
            String operator = String.valueOf(telephonyManager.getNetworkOperator());
            if(operator != null && !operator.trim().equals("")){
                mobileCountryCode = operator.substring(0,3);
                mobileNetworkCode = operator.substring(3);
            }else{
                mobileCountryCode = " ";
                mobileNetworkCode = " ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceModel = Build.MODEL;
        // NetworkTypeHelper returns "wifi" only for Wi-Fi; everything else, including "" when
        // offline, is recorded as "G".
        networkType = NetworkTypeHelper.getNetworkType(context).equals("wifi")?"W":"G";

        osVersion = Build.VERSION.RELEASE;

        try{
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // For example, 1080 by 1920 pixels gives "1080*1920".
            screenSize = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the last stored dimensions, which are 0 and 0 if metrics were never
            // read.
            screenSize = screenWidth + "*" + screenHeight;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, appVersion keeps its prior value.
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a space when the file is missing or empty, or when reading fails after the file is
     * found; otherwise it returns the bytes decoded with the default charset.
     */
    private static String readTsdkId() {
        String tsdkId = " ";
        File file = ContextHolder.context.getFileStreamPath(tsdkIdFile);
        if (!file.exists()) {
            System.out.println("file.exists()=="+file.exists());
            return tsdkId;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            // available() sizes the buffer, so the whole local file is read with one call.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();

            tsdkId = new String(bytes).equals("") ?  " " : new String(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tsdkId;
    }

    /**
     * One shared listener instance, so repeated requestLocation calls register the same object.
     */
    static LocationListener locationListener = new GpsStatusListener();
    /**
     * Criteria pick the best enabled provider (fine accuracy, low power, cost allowed) for ongoing
     * updates, while the immediate coordinates come from the network provider's last known fix.
     */
    private static void requestLocation(Context context){
         LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
         Criteria criteria = new Criteria();
         criteria.setAccuracy(Criteria.ACCURACY_FINE);
         criteria.setAltitudeRequired(false);
         criteria.setBearingRequired(false);
         criteria.setCostAllowed(true);
         criteria.setPowerRequirement(Criteria.POWER_LOW);
         String provider = locationManager.getBestProvider(criteria, true);
         Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

          // Without a cached fix, latitude and longitude keep whatever they held before.
          if (location != null) {
             latitude = Double.toString(location.getLatitude());
             longitude = Double.toString(location.getLongitude());
             System.out.println("SDKGPS location.getLatitude(); =="+location.getLatitude() );
             System.out.println("SDKGPS location.getLatitude(); =="+location.getLongitude() );
         }
         // Updates come no more often than every 100000 ms and 500 m of movement; the listener
         // only prints, so these updates change no field.
         locationManager.requestLocationUpdates(provider, 100000, 500, locationListener);

     }

     private static String bindlistCmd = "bindlist";
     private static String devicebindCmd = "devicebind";
     private static String devrenameCmd = "devrename";
     private static String cmdUploadCmd = "cmdupload";
     private static String deviceunbindCmd = "deviceunbind";
     private static String devicecontrolCmd = "devicecontrol";
     private static String devicestatusCmd = "devicestatus";
     private static String areadataCmd = "areadata";
     private static String weatherCmd = "weather";
     private static String devicetasklistCmd = "devicetasklist";
     private static String deviceaddtaskCmd = "deviceaddtask";


}
