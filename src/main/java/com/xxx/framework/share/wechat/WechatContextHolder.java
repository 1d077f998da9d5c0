/*
 * Exposes one eagerly created WechatContext shared across the process.
 */
package com.xxx.framework.share.wechat;

public final class WechatContextHolder {
    public static WechatContext getInstance() {
        return instance;
    }

    private static WechatContext instance = new WechatContext();
}
