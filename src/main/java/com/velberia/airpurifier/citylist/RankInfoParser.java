/*
 * Parses the server's rank response on the main thread into the manager's rankInfos map. The
 * response is a JSON array of objects with "did" and an optional "rank_info". It also records the
 * first device id and the fetch time.
 */
package com.velberia.airpurifier.citylist;

import android.text.TextUtils;

import com.cm.base.log.CmLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RankInfoParser implements Runnable {
    final RankInfoCallback owner;
    final String json;

    RankInfoParser(RankInfoCallback rankinfocallback, String json) {
        owner = rankinfocallback;
        this.json = json;
    }

    public void run() {
        RankInfo rankinfo;
        // Cleared first, so an empty or malformed response leaves no stale entries.
        owner.manager.rankInfos.clear();
        if (!TextUtils.isEmpty(json)) {
            try {
                // Set before parsing, so a malformed array still counts as today's fetch.
                owner.manager.lastUpdateTime = System.currentTimeMillis();
                JSONArray jsonarray = new JSONArray(json);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    // A missing "did" throws and stops the loop. Entries added before that point
                    // remain in the map.
                    String did = jsonobject.getString("did");
                    // A missing "rank_info" gives null, not an empty string.
                    String rankJson = jsonobject.optString("rank_info", null);
                    if (i == 0) {
                        owner.manager.firstDeviceId = did;
                        CmLogger.warn(RankInfoManager.tag, (new StringBuilder("updateRankInfo did: ")).append(did).append(" isDataEmpty: ").append(TextUtils.isEmpty(rankJson)).toString());
                    }
                    // Each new RankInfo loads its stored showTime. A repeated did overwrites the
                    // earlier entry.
                    rankinfo = new RankInfo(did, rankJson, (byte) 0);
                    owner.manager.rankInfos.put(did, rankinfo);
                }

            } catch (JSONException jsonexception) {
                CmLogger.errorWithThrowable(RankInfoManager.tag, "updateRankInfo json 解析失败", jsonexception);
                jsonexception.printStackTrace();
            }
        } else {
            CmLogger.warn(RankInfoManager.tag, "updateRankInfo 服务端数据正在计算中");
        }
    }
}
