/*
 * Reports QQ and Qzone share results as long toasts on the activity most recently passed to the
 * owning TencentShare.
 */
package com.xxx.framework.share.tencent;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xxx.framework.widget.ToastHelper;

final class TencentShareListener implements IUiListener
{
    TencentShareListener(TencentShare share)
    {
        this.share = share;
    }

    final TencentShare share;

    @Override
    public final void onError(UiError e)
    {
        // No toast is shown until a share has set an activity; the error text appends the SDK's
        // error code and message.
        if (share.activity != null)
        {
            ToastHelper.INSTANCE.makeText(share.activity, "分享失败!"
                    + e.errorCode + e.errorMessage, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Cancelling a share shows nothing.
     */
    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void onComplete(Object o)
    {
        if (share.activity != null)
        {
            ToastHelper.INSTANCE.makeText(share.activity, "分享成功!",
                    Toast.LENGTH_LONG).show();
        }
    }
}
