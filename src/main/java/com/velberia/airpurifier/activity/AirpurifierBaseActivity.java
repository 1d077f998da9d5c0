/*
 * Shared base for the purifier screens. It extends the framework's signal handling so that
 * subclasses react to a version-check result and to a no-network signal, and it offers a
 * one-button network-error dialog. A version result either toasts the failure, or uses whether the
 * check was manual and the update type to decide whether to build a download dialog. That dialog's
 * confirm and cancel actions both receive the type.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cm.collections.ActionMap;
import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ApkUpdateDialog;
import com.velberia.airpurifier.citylist.DownloadCancelListener;
import com.velberia.airpurifier.citylist.DownloadStartListener;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;

public class AirpurifierBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSignal(Signal signal) {
        // Super runs first, so framework handling comes before these cases; other codes get only
        // the superclass handling.
        super.onSignal(signal);
        switch (signal.code) {
            case 10009: {
                handleVersionResult(signal.message);
                break;
            }
            case 999: {
                ToastHelper.INSTANCE.makeText(AirpurifierBaseActivity.this, R.string.msg_no_network).show();
                break;
            }
            case 1004:
                AppHolder.getInstance();
                break;
        }
    }
    /**
     * A new dialog is built and shown on each call, with one button bound to an EmptyBaseListener
     * for this activity.
     */
    protected final void showNetworkError() {
        ActionMap actionMap = new ActionMap();
        actionMap.put("确定", new EmptyBaseListener(this));
        final ConfirmDialog mConfirmDialog = new ConfirmDialog(this, "操作失败", "请检查设备网络是否连接正常", actionMap);
        mConfirmDialog.dialog.show();
    }
    protected final void handleVersionResult(Bundle message) {
        int ret = message.getInt("ret");
        boolean manual = message.getBoolean("manual");
        // A nonzero ret means the check failed: the toast appends the bundle's error text, and no
        // dialog is considered.
        if (ret != 0) {
            ToastHelper.INSTANCE.makeText(this, "检查版本信息失败：" + message.getString("error"), Toast.LENGTH_LONG).show();
        } else {
            boolean show = false;
            int type = message.getInt("type");
            // Automatic checks show the dialog only for type 2 or more. Manual checks show it for
            // any positive type; for type 0 they report the upgrade and toast desc instead.
            // Example: type 1 shows a dialog only when manual is true, and a negative type shows
            // nothing either way.
            if (!manual) {
                if (type >= 2) {
                    show = true;
                }
            } else {
                if (type > 0) {
                    show = true;
                } else {
                    if (type == 0) {
                        StatsReporter.reportUpgrade(0, 1);
                        ToastHelper.INSTANCE.makeText(this, message.getString("desc"), Toast.LENGTH_LONG).show();
                    }
                }
            }
            if (show) {
                ApkUpdateDialog dialog = ApkUpdateDialog.getInstance(this);

                String url = message.getString("url");
                // The url must contain a slash, and the name keeps it: a url ending in a/b/app.apk
                // gives /app.apk.
                String name = url.substring(url.lastIndexOf('/'));
                dialog.apkUrl = url;
                dialog.apkFileName = name;
                String desc = message.getString("desc");
                // If the dialog's context is a finishing activity, the flow stops here, after url
                // and name are already stored on the dialog.
                if (dialog.context instanceof android.app.Activity) {
                    if (((Activity) dialog.context).isFinishing()) {
                        return;
                    }
                }
                ActionMap actions = new ActionMap();
                // Type 3 gets only a confirm action, so the download cannot be declined from this
                // dialog; every other type also gets cancel.
                if (type != 3) {
                    actions.put("取消", new DownloadCancelListener(dialog, type));
                }
                actions.put("确定", new DownloadStartListener(dialog, type));
                ConfirmDialog confirmDialog = new ConfirmDialog(dialog.context, "下载", desc, actions);
                confirmDialog.prepare();
                confirmDialog.dialog.show();
            }

        }
    }
}
