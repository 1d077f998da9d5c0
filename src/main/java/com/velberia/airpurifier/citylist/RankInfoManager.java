/*
 * Caches rank data per device and decides when to fetch it again from the server. A fetch is
 * skipped before 7:00 local time, and also skipped when data was already fetched today unless
 * forced. Results arrive through RankInfoCallback, which posts RankInfoParser and the caller's
 * runnable to the main-thread handler. The parser fills rankInfos and sets lastUpdateTime before
 * the runnable runs. init must be called before getInstance.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.task.RankInfoTask;
import com.velberia.airpurifier.service.AirPurifierService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * RankInfo管理
 */
public class RankInfoManager {
    /**
     * Shared log tag; RankInfo, RankInfoParser and RankInfoCallback also log under it.
     */
    static final String tag = RankInfoManager.class.getSimpleName();
    private static RankInfoManager instance;
    /**
     * Starts true, so the first request always fetches. It is set by a forced update and cleared
     * on a successful response.
     */
    boolean needUpdate;
    public String firstDeviceId;
    public Map rankInfos;
    /**
     * Set by RankInfoParser only when a response has a non-empty body.
     */
    long lastUpdateTime = 0L;
    /**
     * Bound to the main looper, so parsing and callbacks that touch rankInfos run on the main
     * thread.
     */
    Handler mainHandler;
    private Context context;

    private RankInfoManager(Context context) {
        this.context = context;
        rankInfos = new HashMap();
        needUpdate = true;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each call replaces the instance and drops all cached data. Until the first call, getInstance
     * returns null.
     */
    public static void init(Context context) {
        instance = new RankInfoManager(context);
    }

    public static boolean isOutdated(long time) {
        return isDifferentDay(time);
    }

    public static RankInfoManager getInstance() {
        return instance;
    }

    public final void updateRankInfo(String uid, Runnable runnable, boolean forceUpdate) {
        // An empty uid falls back to the stored "accountPassport". If that is also empty, the
        // request still goes ahead after the error is logged.
        if (TextUtils.isEmpty(uid)) {
            uid = SettingsStore.getInstance().getString("accountPassport", "");
        }
        if (TextUtils.isEmpty(uid)) {
            CmLogger.error(tag, "请求updateRankInfo uid为空");
        }
        CmLogger.debug(tag, (new StringBuilder("请求updateRankInfo uid: ")).append(uid).toString());
        // When skipping, the runnable runs right away on the caller's thread. When fetching, it
        // runs later on the main thread.
        if (!isCorrectTime()) {
            CmLogger.debug(tag, "非正确时间");
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // forceUpdate skips the once-a-day check, so a fetch happens even when today's data is
        // present.
        if (forceUpdate) {
            needUpdate = true;
        } else if (!needUpdate && !isDifferentDay(lastUpdateTime)) {
            CmLogger.debug(tag, "updateRankInfo 今天已获取过");
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        AirPurifierService.runTask(new RankInfoTask(context, uid, new RankInfoCallback(this, runnable)));
    }

    /**
     * Replaces any existing entry for the same device id.
     */
    public final RankInfo putRankInfo(String did, String rankJson) {
        RankInfo rankInfo = new RankInfo(did, rankJson, (byte) 0);
        rankInfos.put(did, rankInfo);
        return rankInfo;
    }

    /**
     * Returns null before 7:00, and when the last fetch was on another day. For example, at 8:00
     * with lastUpdateTime from yesterday it returns null and starts no fetch. Only a missing entry
     * within the valid window starts a non-forced update, and that call still returns null.
     */
    public final RankInfo getRankInfo(String did) {
        boolean isCorrectTime = isCorrectTime();
        boolean isDifferentDay = isDifferentDay(lastUpdateTime);
        RankInfo rankinfo = null;
        if (!isCorrectTime || isDifferentDay) {
            CmLogger.debug(tag, (new StringBuilder("getRankInfo isCorrectTime: ")).append(isCorrectTime).append(" isOutdated: ").append(isDifferentDay).toString());
        } else {
            rankinfo = (RankInfo) rankInfos.get(did);
            if (rankinfo == null) {
                updateRankInfo(null, null, false);
                CmLogger.error(tag, "getRankInfo 在正确的时间未获取到数据 不应该出现");
            }
        }
        return rankinfo;
    }

    /**
     * Calendar field 6 is DAY_OF_YEAR, and only that field is compared; the year is not checked.
     */
    private static boolean isDifferentDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int i = calendar.get(6);
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(6) != i;
    }

    /**
     * Field 11 is HOUR_OF_DAY, so 6:59 gives false and 7:00 gives true.
     */
    private static boolean isCorrectTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(11) >= 7;
    }
}
