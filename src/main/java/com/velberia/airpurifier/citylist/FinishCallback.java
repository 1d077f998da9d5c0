package com.velberia.airpurifier.citylist;

/**
 * 回调函数
 *
 */
interface FinishCallback {
    /**
     * 动画完成
     */
    void onFinished();
}
