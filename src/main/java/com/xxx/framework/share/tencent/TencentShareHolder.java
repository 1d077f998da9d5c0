/*
 * Exposes one eagerly created TencentShare shared across the process.
 */
package com.xxx.framework.share.tencent;

public final class TencentShareHolder
{
    private static TencentShare instance = new TencentShare();

    public static TencentShare getInstance()
    {
        return instance;
    }
}
