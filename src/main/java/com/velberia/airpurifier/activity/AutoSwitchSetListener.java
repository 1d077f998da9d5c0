/*
 * Links the auto-switch list to its activity. Pausing the list hides the add button, and resuming
 * restores the list title and the button. Selecting an entry opens AutoSwitchAddFragment in edit
 * mode: the entry travels as a JSON string under the key item, and an AutoSwitchModifyCallback
 * switches the title to the modify text.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchAddFragment;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListListener;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.xxx.framework.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class AutoSwitchSetListener implements AutoSwitchListListener {
    final ActivitySetDeviceAutoSwitch activity;

    AutoSwitchSetListener(ActivitySetDeviceAutoSwitch activity) {
        this.activity = activity;
    }

    @Override
    public final void onListPaused() {
        this.activity.addButton.setVisibility(View.GONE);
    }

    @Override
    public final void onItemSelected(AutoSwitchItem item) {
        // Stays null if any put throws, which the check below turns into a format error toast
        // instead of opening the fragment.
        String jsonString = null;
        try {
            // The keys ID, did, status, hour and weekday are fixed strings carried in the item
            // argument.
            JSONObject json = new JSONObject();
            json.put("ID", item.id);
            json.put("did", item.did);
            json.put("status", item.status);
            json.put("hour", item.hour);
            json.put("weekday", item.weekday);
            jsonString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonString == null) {
            ToastHelper.INSTANCE.makeText(this.activity, "设置信息格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        AutoSwitchAddFragment fragment = new AutoSwitchAddFragment();
        Bundle args = new Bundle();
        args.putString("item", jsonString);
        fragment.setArguments(args);
        fragment.listener = new AutoSwitchModifyCallback(this);
        FragmentTransaction transaction = this.activity.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContents, fragment);
        // Uses the same back-stack name, Step2, as the add path.
        transaction.addToBackStack("Step2");
        transaction.commit();
    }

    @Override
    public final void onListResumed() {
        this.activity.titleText.setText(R.string.txt_title_set_device_auto_switch);
        this.activity.addButton.setVisibility(View.VISIBLE);
    }
}
