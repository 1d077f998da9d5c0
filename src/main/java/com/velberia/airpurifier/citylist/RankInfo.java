/*
 * One device's rank data plus the time its rank was last shown. showTime is read back from the
 * device's "rank_info" preference as JSON and written there again by saveShowTime.
 */
package com.velberia.airpurifier.citylist;

import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.galbemex.device.core.DeviceSettingsRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankInfo {
    public String deviceId;
    public String rankInfo;
    public long showTime;

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    public RankInfo(String did, String rankJson, byte unused) {
        this(did, rankJson);
    }

    private RankInfo(String did, String rankJson) {
        deviceId = did;
        rankInfo = rankJson;
        String s1 = DeviceSettingsRegistry.getSettings(did).prefs.getString("rank_info", null);
        // With no stored JSON, showTime stays at its default of 0.
        if (!TextUtils.isEmpty(s1)) {
            try {
                // A stored value without "show_time" throws JSONException, which is logged and
                // leaves showTime at 0.
                showTime = ((JSONObject) (new JSONObject(s1))).getLong("show_time");
                CmLogger.debug(RankInfoManager.tag, (new StringBuilder("RankInfo 读出设备信息 mShowTime： ")).append(showTime).toString());
            } catch (JSONException jsonexception) {
                CmLogger.errorWithThrowable(RankInfoManager.tag, "RankInfo json 初始化 解析失败 不可能出现", jsonexception);
                jsonexception.printStackTrace();
            }
        } else {
            CmLogger.debug(RankInfoManager.tag, (new StringBuilder("RankInfo json 暂未存入该设备相关信息 showTime: ")).append(0).toString());
        }
    }

    /**
     * Overwrites "rank_info" with only the current time. For example, showTime 5000 is stored as
     * {"show_time":5000}. commit writes synchronously on the calling thread.
     */
    public final void saveShowTime() {
        showTime = System.currentTimeMillis();
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("show_time", showTime);
            String s = jsonobject.toString();
            DeviceSettingsRegistry.getSettings(deviceId).prefs.edit().putString("rank_info", s).commit();
        } catch (JSONException jsonexception) {
            CmLogger.errorWithThrowable(RankInfoManager.tag, "RankInfo save 不可能出现", jsonexception);
            jsonexception.printStackTrace();
        }
    }

}
