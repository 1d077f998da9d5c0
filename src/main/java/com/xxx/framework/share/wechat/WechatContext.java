/*
 * Holds a WeChat API handle and an activity as public fields for shared use.
 */
package com.xxx.framework.share.wechat;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;

public final class WechatContext
{
    WechatContext()
    {
    }

    public IWXAPI api;

    public Activity activity;
}
