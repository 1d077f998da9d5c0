/*
 * Opens an empty AutoSwitchAddFragment in the activity's content container when the add button is
 * clicked, with an AutoSwitchAddCallback to set the add title. The transaction goes on the back
 * stack as Step2, so Back leaves the fragment.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchAddFragment;
import com.xxx.framework.widget.ToastHelper;

final class AutoSwitchAddClickListener implements View.OnClickListener {
    final ActivitySetDeviceAutoSwitch activity;

    AutoSwitchAddClickListener(ActivitySetDeviceAutoSwitch activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The check uses >=, so a count of 24 already blocks with a short toast, while 23 still
        // opens the fragment.
        if (this.activity.selectedCount >= 24) {
            ToastHelper.INSTANCE.makeText(this.activity, "已达到最大定时开关数", Toast.LENGTH_SHORT).show();
            return;
        }
        AutoSwitchAddFragment fragment = new AutoSwitchAddFragment();
        fragment.setArguments(new Bundle());
        fragment.listener = new AutoSwitchAddCallback(this);
        FragmentTransaction transaction = this.activity.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContents, fragment);
        transaction.addToBackStack("Step2");
        transaction.commit();
    }
}
