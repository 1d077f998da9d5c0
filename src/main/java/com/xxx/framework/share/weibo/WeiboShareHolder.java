/*
 * Exposes one eagerly created WeiboShare shared across the process.
 */
package com.xxx.framework.share.weibo;

public final class WeiboShareHolder
{
    private static final WeiboShare instance = new WeiboShare();

    public static WeiboShare getInstance()
    {
        return instance;
    }
}
