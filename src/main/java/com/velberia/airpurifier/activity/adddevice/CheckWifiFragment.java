/*
 * Checks which wifi the phone is on before device setup. When that network is 5 GHz, it offers to
 * switch to a saved 2.4 GHz network with a similar name. refreshWifiStatus runs when the view is
 * created and again on each connect or disconnect event from NetWorkHelper, and redraws the icon
 * and text only when wifiState changes. Switching enables the saved network, shows a progress
 * dialog and posts a ConnectTimeoutTask on the shared handler. The task's waiting flag freezes the
 * refresh while the switch is pending. onDestroyView removes the listener, the dialogs and any
 * posted tasks.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.collections.ActionMap;
import com.galbemex.universal.R;
import com.velberia.airpurifier.util.Band;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.DialogButtonCallback;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;

import java.util.List;

public final class CheckWifiFragment extends BaseLoggingFragment implements View.OnClickListener, NetworkListener {

    private Button setupButton;

    public FragmentListener callback;

    private TextView titleView;
    private TextView wifiContent;
    private ImageView wifiIcon;
    /**
     * Starts at 0, which matches no WifiState constant, so the first refresh always draws the
     * screen.
     */
    private int wifiState;

    /**
     * This is the only confirm dialog on screen; showDialog dismisses it before building a new
     * one.
     */
    private ConfirmDialog dialog;
    /**
     * Built on the first switch and reused after that; it is set to null if dismissing it throws.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the latest switch attempt; its waiting flag is true while the phone has not yet
     * reached the target bssid.
     */
    ConnectTimeoutTask timeoutTask;
    /**
     * Bound to the looper of the thread that creates the fragment; timeout tasks are posted here.
     */
    final Handler handler = new Handler();

    /**
     * Must be set to a string resource before onCreateView, which passes it straight to setText.
     */
    public int titleRes;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.error(getClass(), "lgy onCreateView");
        View root = inflater.inflate(R.layout.fragment_add_device_check_wifi, container, false);
        titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleRes);
        wifiContent = (TextView) root.findViewById(R.id.check_wifi_content);
        wifiIcon = (ImageView) root.findViewById(R.id.wifi_icon);
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        setupButton = (Button) root.findViewById(R.id.btnSetupWifi);
        setupButton.setOnClickListener(this);

        // Draws the first state before listening, so the screen is filled even if no network event
        // arrives.
        refreshWifiStatus();

        // Registered here and removed in onDestroyView; each connect or disconnect then calls
        // refreshWifiStatus.
        NetWorkHelper.getInstance().addListener(this);

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        Logger2.info(getClass(), "lgy onDestroyView");
        if (dialog != null) {
            dialog.dialog.dismiss();
        }

        // Stops a pending switch. Clearing waiting first makes the task do nothing if it still
        // runs. The progress dialog is closed only while the activity is alive, and the task is
        // then removed from the handler.
        if (timeoutTask != null) {
            timeoutTask.waiting = false;
            Logger2.info(timeoutTask.owner.getClass(), "lgy closeProcessDialog");
            if ((timeoutTask.owner.progressDialog != null) && (timeoutTask.owner.progressDialog.isShowing())) {
                if ((timeoutTask.owner.getActivity() != null) && (!timeoutTask.owner.getActivity().isFinishing())) {
                    try {
                        timeoutTask.owner.progressDialog.dismiss();
                    } catch (Exception e) {
                        // If dismissing fails, the reference is dropped so that the next switch
                        // builds a fresh dialog.
                        timeoutTask.owner.progressDialog = null;
                    }
                }
            }

            timeoutTask.owner.handler.removeCallbacks(timeoutTask);
        }

        // Drops anything else still posted to this handler.
        handler.removeCallbacksAndMessages(null);

        wifiState = WifiState.STATE_DEFAULT;

        NetWorkHelper.getInstance().removeListener(this);
    }

    /**
     * Chooses between three displays: not on wifi or ethernet; on 5 GHz, or on a network missing
     * from the scan results; or on 2.4 GHz. Each branch draws only when wifiState differs, so
     * repeated events on the same network neither redraw nor reopen the switch dialog.
     */
    private void refreshWifiStatus() {
        // The phone reached the network it was switched to: the switch is over before its timeout.
        if ((timeoutTask != null) && (timeoutTask.waiting)
                && timeoutTask.bssid.equalsIgnoreCase(NetWorkHelper.getInstance().getBSSID())) {
            timeoutTask.waiting = false;
            handler.removeCallbacks(timeoutTask);
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }
        // While a switch is still pending, the screen is left alone, so the progress dialog stays
        // up and the disconnect during the switch is not shown.
        if ((timeoutTask != null) && (timeoutTask.waiting)) {
            return;
        }

        if (!NetWorkHelper.getInstance().isWifiOrEthernet()) {
            if (wifiState != WifiState.STATE_DEFAULT) {
                if (dialog != null) {
                    dialog.dialog.dismiss();
                }
                wifiIcon.setImageResource(R.drawable.wifi_error);
                wifiContent.setText(getString(R.string.txt_wifi_disconnected));
                wifiState = WifiState.STATE_DEFAULT;
            }
        } else {
            ScanResult connectedWifi = NetWorkHelper.getInstance().findCurrentScanResult();
            // A null result, meaning the current network is not in the scan list, is handled as 5
            // GHz.
            if ((connectedWifi == null) || (WifiSecurityUtils.getBand(connectedWifi) == Band.BAND_5G)) {
                if (wifiState != WifiState.STATE_5G) {
                    wifiState = WifiState.STATE_5G;
                    wifiContent.setText(getString(R.string.txt_wifi_disconnected_5g));
                    wifiIcon.setImageResource(R.drawable.wifi_warning);

                    // A 2.4 GHz sibling can be searched for only when the current scan result is
                    // known.
                    if (connectedWifi != null) {
                        String ssid = connectedWifi.SSID;

                        // SSID移除可能存在的 5g或5G后缀, 以及可能与5g或5G之间的分隔符号_或空格, 以及可能存在的: 分隔符号-
                        String pattern = "[_\\s-]*5[gG]$";
                        // For example "HomeNet_5G", "HomeNet 5g" and "HomeNet-5G" all give
                        // "HomeNet", while "HomeNet5" has no g and stays unchanged. If the whole
                        // SSID is the suffix, the prefix is empty and every other network matches
                        // it.
                        String ssidPrefix = ssid.replaceAll(pattern, "");

                        // Ends as the strongest 2.4 GHz network whose SSID starts with the prefix
                        // but differs from the current SSID. A stronger network on another band is
                        // passed over without replacing it.
                        ScanResult candidate = null;
                        List<ScanResult> scanResults = NetWorkHelper.getInstance().wifiManager.getScanResults();
                        for (ScanResult scanResult : scanResults) {
                            // 名称开头相似
                            if (scanResult.SSID.startsWith(ssidPrefix)) {
                                // 名称不同
                                if (!scanResult.SSID.equals(ssid)) {
                                    if (!scanResult.equals(candidate)) {
                                        boolean ok;

                                        if (candidate == null) {
                                            ok = true;
                                        } else {
                                            // Levels are negative dBm, so -50 beats -60; on equal
                                            // levels the earlier result is kept.
                                            ok = scanResult.level > candidate.level;
                                        }

                                        if (ok) {
                                            ok = WifiSecurityUtils.getBand(scanResult) == Band.BAND_2_4G;

                                            if (ok) {
                                                candidate = scanResult;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (candidate != null) {
                            // Only a network already saved on the phone can be switched to,
                            // because enableNetwork needs its networkId. Saved SSIDs are stored in
                            // quotes, so the quotes are trimmed before comparing.
                            List<WifiConfiguration> knownAPs = NetWorkHelper.getInstance().wifiManager.getConfiguredNetworks();
                            for (WifiConfiguration knownAP: knownAPs) {
                                String knownAPSSID = NetWorkHelper.trimQuotes(knownAP.SSID);
                                if (knownAPSSID.equals(candidate.SSID)) {
                                    // refreshWifiStatus later compares this BSSID with the current
                                    // one to know the switch has finished.
                                    final String bssid = candidate.BSSID;
                                    final int networkId = knownAP.networkId;
                                    // -1 marks an invalid id, so such an entry is skipped and the
                                    // search goes on.
                                    if (networkId != -1) {
                                        // Only the action button starts the switch; the dismiss
                                        // listener is null, so closing the dialog changes nothing
                                        // else.
                                        showDialog(
                                                getString(R.string.dialog_unsupported_5g_title),
                                                getResources().getString(R.string.dialog_unsupported_5g_content_changed, knownAPSSID),
                                                getString(R.string.dialog_unsupported_5g_btn_changed),
                                                new DialogButtonCallback() {

                                                    @Override
                                                    public void onButtonClick() {
                                                        Logger2.info(CheckWifiFragment.this.getClass(), "lgy showProcessDialog");
                                                        if (progressDialog == null) {
                                                            // The dialog is indeterminate and can be cancelled
                                                            // with back, but not by touching outside it.
                                                            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.dialog_connecting), true, true);
                                                            progressDialog.setCanceledOnTouchOutside(false);
                                                        }
                                                        progressDialog.show();

                                                        // Passing true asks the system to connect to this
                                                        // network and disable the others.
                                                        NetWorkHelper.getInstance().wifiManager.enableNetwork(networkId, true);

                                                        // A new task replaces any earlier one. After 5
                                                        // seconds it reports failure unless
                                                        // refreshWifiStatus has already seen the target
                                                        // BSSID and cleared waiting.
                                                        timeoutTask = new ConnectTimeoutTask(CheckWifiFragment.this, bssid);
                                                        timeoutTask.waiting = true;
                                                        timeoutTask.owner.handler.postDelayed(timeoutTask, 5 * 1000);
                                                    }
                                                },
                                                null
                                        );
                                        // Stops at the first matching saved entry, so only one
                                        // dialog opens while wifiState stays STATE_5G.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (wifiState != WifiState.STATE_24G) {
                // Closes a 5 GHz dialog left open once the phone is on 2.4 GHz.
                if (dialog != null) {
                    dialog.dialog.dismiss();
                }
                wifiIcon.setImageResource(R.drawable.ic_step2_2_des_wifi);
                wifiContent.setText(getString(R.string.txt_wifi_connected_24g));
                wifiState = WifiState.STATE_24G;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSetupWifi://下一步
                if (callback != null) {
                    callback.onSuccess(null);
                }

                break;
        }
        if (v.getId() == R.id.FrameLayoutReturn) {
            if (callback != null) {
                callback.onCancel(null);
            }
        }
    }

    @Override
    public void onConnected() {
        refreshWifiStatus();
    }

    @Override
    public void onDisconnected() {
        refreshWifiStatus();
    }

    @Override
    public void onNetworkEvent(int networkInfoState) {

    }

    /**
     * Replaces any open dialog with a confirm dialog that has two buttons: a cancel button whose
     * callback does nothing, and the given action button. The dismiss listener may be null.
     * ConnectTimeoutTask calls this as well, to report a failed switch.
     */
    final void showDialog(String title, String content, String actionBtnTitle, DialogButtonCallback actionBtnCallback, DialogInterface.OnDismissListener dismissListener) {
        if (dialog != null) {
            dialog.dialog.dismiss();
        }
        ActionMap actionMap = new ActionMap();
        actionMap.put("取消", new DialogButtonCallback() {

            @Override
            public void onButtonClick() {
                // do nothing
            }
        });
        actionMap.put(actionBtnTitle, actionBtnCallback);
        dialog = new ConfirmDialog(getActivity(), title, content, actionMap);
        dialog.dialog.setOnDismissListener(dismissListener);
        dialog.dialog.show();
    }
}
