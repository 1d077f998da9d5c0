/*
 * Receives decoded QR results for QrScanFragment and pulls the "company_devid" query parameter out
 * of the scanned text. It shows the fragment's waiting view first. It then either rejects the code
 * itself, with the same toast, rescan and onFailure steps that handleDeviceId uses, or passes the
 * id on to handleDeviceId. Scanner errors are only logged.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.cmcm.smart.sdk.qrcode.ScanResultCallback;
import com.google.zxing.Result;

import java.util.HashMap;

final class QrScanResultListener
    implements ScanResultCallback
{

    QrScanResultListener(QrScanFragment qrscanfragment)
    {
        fragment = qrscanfragment;
    }

    public final void onError(Exception exception)
    {
        exception.printStackTrace();
    }

    public final void onResult(Result result)
    {
        fragment.waitingView.setVisibility(View.VISIBLE);
        String text = result.getText();
        HashMap hashmap = new HashMap();
        // collect the query parameters of the scanned link
        String parts[] = text.split("[?]");
        // Only text with exactly one '?' is parsed. For example, "x?company_devid=2000000001&a=b"
        // maps company_devid to 2000000001 and a to b. Text without a query leaves the map empty.
        if(parts.length == 2)
        {
            String query = parts[1];
            String separator = "&";
            String pairs[] = query.split(separator);
            int length = pairs.length;
            for(int i = 0; i < length; i++)
            {
                String pair = pairs[i];
                String keyValue[] = pair.split("=");
                // Pairs without exactly one '=' are skipped, and a repeated key keeps its last
                // value.
                if(keyValue.length == 2)
                {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    hashmap.put(key, value);
                }
            }

        }
        String s = (String)hashmap.get("company_devid");
        // A missing or empty id is rejected as not a device.
        if(TextUtils.isEmpty(s))
        {
            Toast.makeText(fragment.getActivity(), R.string.qr_err_not_dev, Toast.LENGTH_SHORT).show();
            fragment.waitingView.setVisibility(View.GONE);
            fragment.restartScan();
            fragment.listener.onFailure(null);
        } else
        if(fragment.getActivity().getPackageName().equalsIgnoreCase("com.galbemex.mmm"))
        {
            // When the package name matches the one checked above, only the id 1000000001 is
            // accepted. In every other package that one id is rejected and all other ids go to
            // handleDeviceId.
            if(!s.matches("[0-9]+") || Long.parseLong(s) != 1000000001L)
            {
                Toast.makeText(fragment.getActivity(), R.string.qr_err_not_dev, Toast.LENGTH_SHORT).show();
                fragment.waitingView.setVisibility(View.GONE);
                fragment.restartScan();
                fragment.listener.onFailure(null);
            } else
            {
                fragment.handleDeviceId(s);
            }
        } else
        if(s.matches("[0-9]+") && Long.parseLong(s) == 1000000001L)
        {
            Toast.makeText(fragment.getActivity(), R.string.qr_err_not_dev, Toast.LENGTH_SHORT).show();
            fragment.waitingView.setVisibility(View.GONE);
            fragment.restartScan();
            fragment.listener.onFailure(null);
        } else
        {
            fragment.handleDeviceId(s);
        }
    }

    final QrScanFragment fragment;
}
