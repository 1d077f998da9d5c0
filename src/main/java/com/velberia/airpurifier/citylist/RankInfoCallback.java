package com.velberia.airpurifier.citylist;

import com.cm.base.log.CmLogger;
import com.xxx.framework.task.TaskCallback;

final class RankInfoCallback implements TaskCallback {
    final RankInfoManager manager;
    final Runnable callback;

    RankInfoCallback(RankInfoManager rankinfomanager, Runnable runnable) {
        manager = rankinfomanager;
        callback = runnable;
    }

    @Override
    public void onSuccess(String json) {
        // The callback is posted to the main thread after the parse, so it runs once rankInfos
        // holds the new data.
        if (manager.needUpdate) {
            manager.needUpdate = false;
        }
        manager.mainHandler.post(new RankInfoParser(this, json));
        if (callback != null) {
            manager.mainHandler.post(callback);
        }
    }

    @Override
    public void onFailure(String json) {
        CmLogger.warn(RankInfoManager.tag, (new StringBuilder("updateRankInfo 请求RankInfo失败")).append(json).toString());
        // On failure only the runnable runs on the main thread; needUpdate stays set, so the next
        // call fetches again.
        manager.mainHandler.post(new CallbackRunnable(this));
    }
}
