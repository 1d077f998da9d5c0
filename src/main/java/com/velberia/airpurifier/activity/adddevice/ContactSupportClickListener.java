/*
 * Handles a tap on the scan-failed text. It opens a WPA conversation with the fixed target given
 * in the call, sets errorGuide to 3 on the host activity, calls reportOperation(6) and finishes
 * the activity. The host must be an ActivityAddDevice, or the casts throw.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.tencent.wpa.WPA;

final class ContactSupportClickListener
    implements android.view.View.OnClickListener
{

    ContactSupportClickListener(QrScanFragment qrscanfragment)
    {
        fragment = qrscanfragment;
    }

    public final void onClick(View view)
    {
        (new WPA(fragment.getActivity(), null)).startWPAConversation("123456789", "");
        ((ActivityAddDevice)fragment.getActivity()).errorGuide = 3;
        ((ActivityAddDevice)fragment.getActivity()).reportOperation(6);
        ((ActivityAddDevice)fragment.getActivity()).finish();
    }

    final QrScanFragment fragment;
}
