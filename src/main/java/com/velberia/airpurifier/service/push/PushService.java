/*
 * Runs as a background service that keeps a GoPush connection open for a user key and acts on
 * alarm-driven start commands. onCreate sets up preferences, receivers, two worker threads, the
 * alarms and install/update bookkeeping. onStartCommand then resolves the key, reconnects or sends
 * a heartbeat, and dispatches on bits of INTENT_TYPE to fetch rank or sleep data, show a saved
 * rank message or cancel a notification. Connection work is posted to the gopush thread, where
 * connect loads or fetches the last private message id before opening the connection.
 * handlePushMessage filters private messages by that id and turns "notice" payloads into a
 * notification.
 */
package com.velberia.airpurifier.service.push;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.app.Service;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.galbemex.gopush.GoPushConnection;
import com.galbemex.gopush.GoPushListener;
import com.galbemex.gopush.GoPushMessage;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.task.RankInfoTask;
import com.velberia.airpurifier.task.SleepRemindTask;
import com.velberia.airpurifier.prefs.AppInfoConfig;
import com.velberia.airpurifier.receiver.AlarmReceiver;
import com.velberia.airpurifier.util.ContextUtils;
import com.velberia.airpurifier.util.UpgradeOptHelper;
import com.xxx.framework.util.HttpUtil;
import com.xxx.framework.util.Logger2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PushService extends Service implements PushNotificationIds {
    private Handler uiHandler = new Handler();
    Handler messageHandler;
    Handler gopushHandler;
    Handler mainHandler;
    boolean destroyed;
    /**
     * Holds private message ids as Long values so offline copies of messages already handled are
     * dropped; it lives only in memory and starts empty on each creation.
     */
    List receivedMids;
    int pendingRankRequest;
    private long publicMid = 0L;
    /**
     * Highest private message id handled so far; loaded from and saved to the "private_mid"
     * preference and handed to GoPushConnection on connect.
     */
    long privateMid = 0L;
    AlarmScheduler alarmScheduler;
    GoPushConnection pushConnection;
    PushNotifier notificationHelper;
    private NotificationClickReceiver notificationClickReceiver;
    private PushReceiver userPresentReceiver;
    private GoPushListener pushListener = new PushListener(this);
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    KeyguardManager keyguardManager;
    String goPushKey;

    @Override
    public void onCreate() {
        destroyed = false;
        // Comes before every PushPreferences.getInstance use in this service, including the one at
        // the end of onCreate.
        PushPreferences.init(this);
        CmLogger.warn("PushService", " PushService onCreate");
        notificationHelper = new PushNotifier(this);
        userPresentReceiver = new PushReceiver();
        IntentFilter os = new IntentFilter();
        os.addAction("android.intent.action.USER_PRESENT");
        // Registered dynamically, so onDestroy must unregister it, as it does together with the
        // local click receiver.
        registerReceiver(userPresentReceiver, os);
        notificationClickReceiver = new NotificationClickReceiver();
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("com.galbemex.action.notification.click");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationClickReceiver, notificationFilter);
        receivedMids = new ArrayList();
        mainHandler = new Handler(Looper.getMainLooper());
        // Two loopers keep message work and connection work off the main thread; gopushHandler
        // must exist before onStartCommand, which can post connection work to it.
        HandlerThread msgThread = new HandlerThread("messageHandler", 5);
        msgThread.start();
        messageHandler = new Handler(msgThread.getLooper());
        HandlerThread thread = new ServiceHandlerThread(this, "gopushHandler");
        thread.start();
        gopushHandler = new Handler(thread.getLooper());
        // Started one second after creation through the handler built with the service, which runs
        // on the main thread.
        uiHandler.postDelayed(new DaemonStarter(this), 1000L);
        // Runs on every creation; re-registering equal PendingIntents replaces the earlier alarms
        // instead of adding more.
        alarmScheduler = new AlarmScheduler(this);
        //记录是新安装还是升级
        UpgradeOptHelper upgradeHelper = UpgradeOptHelper.getInstance(this);
        // Skipped once the helper has either flag set. A stored code of 0 means a new install, and
        // a higher current code means an update; an equal or lower code sets neither flag and
        // saves nothing. Example: stored 20 and current 21 calls onUpdate(20), records 20 as
        // last_version_code and stores 21.
        if (!upgradeHelper.isNewInstall && !upgradeHelper.isUpdate) {
            AppInfoConfig appInfoConfig = AppInfoConfig.getInstance(upgradeHelper.context);
            int currentVersionCode = ContextUtils.getVersionCode(upgradeHelper.context);
            int savedVersionCode = appInfoConfig.prefs.getInt("this_version_code", 0);
            if (savedVersionCode == 0) {
                try {
                    // A failing hook is only logged, and only in debug mode, so the version code
                    // is still saved and the hook is not run again on the next start.
                    UpgradeOptHelper.onNewInstall();
                } catch (Exception e1) {
                    if (UpgradeOptHelper.debug) {
                        CmLogger.debugFormatted("UpgradeOptHelper", "onNewInstall", e1);
                    }
                }
                upgradeHelper.isNewInstall = true;
                upgradeHelper.isUpdate = false;
                appInfoConfig.saveVersionCode(currentVersionCode);
            } else if (currentVersionCode > savedVersionCode) {
                try {
                    UpgradeOptHelper.onUpdate(savedVersionCode);
                } catch (Exception e1) {
                    if (UpgradeOptHelper.debug) {
                        CmLogger.debugFormatted("UpgradeOptHelper", "onUpdate", e1);
                    }
                }
                upgradeHelper.isNewInstall = false;
                upgradeHelper.isUpdate = true;
                SharedPreferences.Editor editor = appInfoConfig.prefs.edit();
                editor.putInt("last_version_code", savedVersionCode);
                editor.commit();
                appInfoConfig.saveVersionCode(currentVersionCode);
            }
            if (UpgradeOptHelper.debug) {
                CmLogger.debugFormatted("UpgradeOptHelper", "sIsNewInstall = %s | sIsUpdate = %s", Boolean.valueOf(upgradeHelper.isNewInstall),
                        Boolean.valueOf(upgradeHelper.isUpdate));
            }
        }
        AlarmReceiver.scheduleAlarm(this);
        powerManager = (PowerManager) getSystemService("power");
        // Level 1 is a partial wake lock; it is held only briefly around a heartbeat send.
        wakeLock = powerManager.newWakeLock(1, "wake");
        keyguardManager = (KeyguardManager) getSystemService("keyguard");
        CmLogger.warn("rank", "pushService onCreate rank info is empty? " + TextUtils.isEmpty(PushPreferences.getInstance().getString("rank_message_v2")));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work, including reconnecting.
        if(intent != null) {
            int type = intent.getIntExtra("INTENT_TYPE", 0);
            String uid = intent.getStringExtra("INTENT_UID");
            // The key changes when none is set yet or a non-empty uid differs from it. Example:
            // key null with uid empty loads the stored "go_push_key"; key "a" with uid "b" stores
            // and uses "b"; key "a" with uid empty keeps "a".
            if(goPushKey == null || !TextUtils.isEmpty(uid) && !goPushKey.equals(uid)) {
                if(TextUtils.isEmpty(uid)) {
                    uid = PushPreferences.getInstance().getString("go_push_key");
                } else {
                    PushPreferences.getInstance().putString2("go_push_key", uid);
                }
                goPushKey = uid;
            }

            // Any start reconnects a missing or closed connection, whatever its type. Only a pure
            // heartbeat (type exactly 1) on a live connection sends a beat, and the wake lock
            // times out after 200 ms so the CPU stays up for the send.
            if(pushConnection == null || pushConnection.closed) {
                connectWithKey(goPushKey);
            } else if(type == 1 && pushConnection.connected) {
                wakeLock.acquire(200L);
                pushConnection.sendHeartbeat();
            }

            CmLogger.warn("onStartCommand", this.getClass().getSimpleName() + " Source: " + intent.getStringExtra("INTENT_SOURCE") + " type: " + type);
            long currentTime = System.currentTimeMillis();
            Calendar curDate = Calendar.getInstance();
            curDate.setTimeInMillis(currentTime);
            // Hour and day must be read now, before curDate is reused below for the last fetch
            // times.
            int ocClock = curDate.get(Calendar.HOUR_OF_DAY);
            int yearOfDay = curDate.get(Calendar.DAY_OF_YEAR);
            // Bit 8 comes from the 07:00 alarm. Example: a last fetch yesterday at 23:30 with now
            // at 07:10 gives a different day and 7 h 40 min, so a fetch starts; a fetch earlier
            // today blocks any other until tomorrow.
            if ((type & 8) > 0) {
                //检查是否今天有rank信息没有取回来
                long rankLastGetTime = PushPreferences.getInstance().getLong("rank_message_get_time");
                curDate.setTimeInMillis(rankLastGetTime);
                int rankLastGetDayInYear = curDate.get(Calendar.DAY_OF_YEAR);
                CmLogger.warn("rank", this.getClass().getSimpleName() + "检查信息Rank获取时机 " + (currentTime - rankLastGetTime));
                if (ocClock >= 7 && ocClock < 24) {
                    //早上七点到第二天0点之间
                    if (yearOfDay != rankLastGetDayInYear && (currentTime - rankLastGetTime >= 25200000L)) {
                        //今天还没有获取过Rank信息,且距上次获取已超过7小时
                        CmLogger.warn("rank", this.getClass().getSimpleName() + "今天未获取过Rank信息 开始获取信息");
                        // an earlier day's saved message gives way to the one fetched now
                        PushPreferences.getInstance().putString2("rank_message_v2", null);
                        new Thread(new RankInfoTask(getApplicationContext(), goPushKey, new RankCallback(this, ocClock))).start();
                    }

                }
            }

            // Bit 16 shows the saved rank message once; clearing it afterwards, even when empty,
            // keeps the same message from being shown again.
            if ((type & 16) > 0) {
                String data = PushPreferences.getInstance().getString("rank_message_v2");
                CmLogger.warn("rank", this.getClass().getSimpleName() + "收到发送保存的信息请求" + " data empty? " + TextUtils.isEmpty(data));
                //获取push保存的数据并且显示
                if (!TextUtils.isEmpty(data)) {
                    CmLogger.warn("rank", this.getClass().getSimpleName() + "弹出保存的通知栏信息 ");
                    notificationHelper.showRankNotification(data);
                }
                PushPreferences.getInstance().putString2("rank_message_v2", null);
            }

            // Bit 32 comes from the 21:00 alarm, and only a start between 21:00 and 21:59 fetches.
            // Example: a last fetch yesterday at 21:30 with now at 21:10 gives 23 h 40 min, enough
            // to fetch; a start at 22:05 does nothing.
            if ((type & 32) > 0) {
                //检查是否今天有sleep信息没有取回来
                long lastGetTime = PushPreferences.getInstance().getLong("sleep_remind_time");
                curDate.setTimeInMillis(lastGetTime);
                int lastGetDayInYear = curDate.get(Calendar.DAY_OF_YEAR);
                CmLogger.warn("sleep", this.getClass().getSimpleName() + "检查睡眠报告获取时机 " + (currentTime - lastGetTime) + " o_clock: " + ocClock);
                if (ocClock >= 21 && ocClock < 22) {
                    //晚上九点到10点之间
                    if (yearOfDay != lastGetDayInYear && (currentTime - lastGetTime >= 82800000L)) {
                        //今天还没有获取过睡眠报告,且距上次获取已超过23小时
                        CmLogger.warn("sleep", this.getClass().getSimpleName() + "今天未获取过SleepReport 开始获取信息");
                        new Thread(new SleepRemindTask(getApplicationContext(), goPushKey, new SleepCallback(this))).start();
                    }

                }
            }

            // Bit 2 cancels the notification whose id is in the extra, or id 0 if the extra is
            // missing.
            if((type & 2) > 0) {
                int id = intent.getIntExtra("INTENT_NOTIFICATION_ID", 0);
                notificationHelper.cancelNotification(id);
            }
        }

        // 2 is START_NOT_STICKY: a killed service is not recreated unless new start intents are
        // pending, and the repeating alarms supply those.
        return 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger2.error(this.getClass(), "pushService onDestroy");
        goPushKey = null;
        destroyed = true;
        if(pushConnection != null) {
            pushConnection.close();
        }

        if(gopushHandler != null) {
            gopushHandler.removeCallbacksAndMessages((Object)null);
            gopushHandler.getLooper().quit();
            gopushHandler = null;
        }

        if(messageHandler != null) {
            messageHandler.removeCallbacksAndMessages((Object)null);
            messageHandler.getLooper().quit();
            messageHandler = null;
        }

        unregisterReceiver(userPresentReceiver);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(notificationClickReceiver);
    }

    /**
     * An empty key only logs; otherwise connection setup is posted to the gopush thread rather
     * than run on the caller's thread.
     */
    final void connectWithKey(String key) {
        if(TextUtils.isEmpty(key)) {
            CmLogger.warn("PushService", "--------------- key is null");
        } else {
            gopushHandler.post(new GoPushStarter(this, key));
        }
    }

    /**
     * Synchronized so two posted starts cannot build connections at the same time; initMid may
     * make a blocking HTTP call, so this belongs on a worker thread. Any old connection is closed
     * before the new one replaces it, and the key gets a "PUSHB_" prefix, e.g. "42" becomes
     * "PUSHB_42". publicMid stays 0 in this class.
     */
    final synchronized void connect(String key) {
        initMid();
        key = "PUSHB_" + key;
        CmLogger.warn("PushService", "--------------------- gopush key: " + key);
        if(pushConnection != null) {
            pushConnection.close();
            pushConnection = null;
        }

        pushConnection = new GoPushConnection("push.service.example", 8090, key, 900, privateMid, publicMid, pushListener, true);
    }

    /**
     * A stored id of 0 or less triggers a server fetch; a failed fetch stores -1, so the next
     * connect tries again.
     */
    final void initMid() {
        privateMid = PushPreferences.getInstance().getLong("private_mid");
        CmLogger.warn("PushService", "initMid Begin, PrivateMid：" + privateMid);
        if(privateMid <= 0L) {
            privateMid = fetchMidFromServer();
            PushPreferences.getInstance().putLong2("private_mid", privateMid);
        }

        CmLogger.warn("PushService", "initMid Complete,  PrivateMid：" + privateMid);
    }

    final void onGoPushOpened() {
        // Resets the counter each time the connection reports it has opened.
        pendingRankRequest = 0;
    }

    /**
     * Nothing in the app observes the push connection state, so the change is only logged.
     */
    final void notifySyncStateChanged() {
        CmLogger.warn("PushService", "sync state changed, connected: " + (pushConnection != null && pushConnection.connected));
    }

    /**
     * Expects a body like {"ret":0,"data":{"timeid":N}} from 1/time/get; a non-zero ret, bad JSON
     * or any network error returns -1.
     */
    private static long fetchMidFromServer() {
        try {
            String e = HttpUtil.get(HttpUtil.buildUrl("http", "push.service.example", Integer.valueOf(8090), "1/time/get"));
            JSONObject serverTime = new JSONObject(e);
            if (serverTime.getInt("ret") == 0) {
                serverTime = serverTime.getJSONObject("data");
                return serverTime.getLong("timeid");
            }
        } catch (Exception e1) {
            CmLogger.error("PushService", "getMidFromServer IOException " + e1.getMessage());
            e1.printStackTrace();
        }

        return -1L;
    }

    /**
     * Private messages (gid 0) received online are always handled. Offline ones are handled only
     * when the id is new in receivedMids and above privateMid, which then advances. Public
     * messages are only logged. Example: with privateMid 100, an offline mid 101 is handled and
     * privateMid becomes 101; a second offline 101 is dropped.
     */
    static void handlePushMessage(PushService service, GoPushMessage pushMessage, boolean isOnline) {
        boolean shouldHandle = false;
        CmLogger.warn("PushService", " pushMessage: " + pushMessage.gid + " mid: " + pushMessage.mid + " isOnline: " + isOnline);
        long mid = pushMessage.mid;
        //gid为0是私信,离线私信需要去重
        if (pushMessage.gid == 0L) {
            if (!isOnline) {
                // contains boxes mid to Long, matching the Long.valueOf entries added below.
                if (!service.receivedMids.contains(mid) && service.privateMid < mid) {
                    service.privateMid = mid;
                    shouldHandle = true;
                } else {
                    CmLogger.error("PushService", " 离线私信重复" + mid);
                }
            } else {
                shouldHandle = true;
            }
        } else {
            CmLogger.warn("PushService", " handleOnlineMsg 公信！！！");
        }
        if (shouldHandle) {
            // Handled private ids are remembered and persisted, so a later connect resumes from
            // the newest one; online messages update the stored id but not privateMid.
            if (pushMessage.gid == 0L && mid > 0L) {
                service.receivedMids.add(Long.valueOf(mid));
                PushPreferences.getInstance().putLong2("private_mid", mid);
            }
            try {
                String content = pushMessage.content;
                JSONObject message = new JSONObject(content);
                String msgType = message.optString("msgtype");
                if ("notice".equals(msgType)) {
                    String msgTime = message.optString("msgtime");
                    JSONObject data = message.getJSONObject("msgbody").getJSONObject("data");
                    CmLogger.debug("PushService",
                            "--------------- 解析pushMessage结果 time: " + msgTime + " data: " + data);
                    // Only "notice" messages with a push_type other than 1 produce a notification.
                    // Every field read below must be present, including "card". Otherwise the
                    // JSONException is caught and logged and nothing is shown.
                    if (data.getInt("push_type") != 1) {
                        PushNotifier notifier = service.notificationHelper;
                        int pushType = data.getInt("push_type");
                        int num = data.getInt("num");
                        int level = data.getInt("level");
                        data.getString("card");
                        String title = data.getString("title");
                        String text = data.getString("content");
                        String title2 = data.getString("title2");
                        String text2 = data.getString("content2");
                        //没有第二标题或内容时使用第一个
                        if (TextUtils.isEmpty(title2)) {
                            title2 = title;
                        }
                        if (TextUtils.isEmpty(text2)) {
                            text2 = text;
                        }
                        // The fixed PM_NOTIFICATION_ID serves as both request code and notify id,
                        // so each server notification replaces the previous one. 134217728 is
                        // FLAG_UPDATE_CURRENT, which refreshes the click intent's extras.
                        PendingIntent broadcast = PendingIntent.getBroadcast(notifier.context, PushNotifier.PM_NOTIFICATION_ID,
                                notifier.buildClickIntent(pushType, Integer.valueOf(num)), 134217728);
                        Notification notification = notifier.buildNotification(
                                notifier.buildRemoteViews(notifier.bgResourceIds[level - 1], 0, title2, text2, null), broadcast);
                        Logger2.debug(notifier.getClass(),
                                "-----------------sendServerPushNotification type: " + pushType + " " + text2
                                + "=========================");
                        notifier.notificationManager.notify(PushNotifier.PM_NOTIFICATION_ID, notification);
                        StatsReporter.reportNotification("sh", pushType, num);
                    }
                } else {
                    CmLogger.error("PushService", "--------------- 解析pushMessage错误 : type不正确 " + msgType);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                CmLogger.error("PushService", "--------------- 解析pushMessage结果 Error: " + e1.getMessage());
            }
        }
    }
}
