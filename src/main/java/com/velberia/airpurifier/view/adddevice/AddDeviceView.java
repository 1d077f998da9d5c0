/*
 * Shows the add-new-device screen: a button that opens ActivityAddDevice and a list of local
 * devices, one inflated row per device. Rows are kept in deviceViews, keyed by device id.
 * updateDevices reconciles them with a fresh list by renaming rows whose id is still present,
 * removing rows whose id is gone and appending rows for the rest. Each row's button gets its own
 * DeviceClickListener carrying that row's device.
 */
package com.velberia.airpurifier.view.adddevice;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.device.Device;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.citylist.StatsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AddDeviceView extends RelativeLayout implements View.OnClickListener {
    Context context;
    private ImageView logoImage;
    private RelativeLayout rootLayout;
    private LinearLayout listLayout;
    private LinearLayout devicesList;
    private Button addButton;
    /**
     * deviceButton and nameView refer only to the row added most recently; each addDeviceItem
     * overwrites them.
     */
    private Button deviceButton;
    /**
     * Maps device id to row view, one entry per row added to devicesList.
     */
    private Map deviceViews;
    private TextView nameView;

    public AddDeviceView(Context context, List list) {
        super(context, null);
        this.context = context;

        this.rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(
                R.layout.view_add_new_device, null);
        // The layout is inflated without a parent, so its XML layout params are dropped; full-size
        // params are set after it is added.
        addView(this.rootLayout);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(layoutParams);

        this.listLayout = (LinearLayout) this.rootLayout.findViewById(R.id.local_devices_list_layout);
        this.devicesList = (LinearLayout) this.rootLayout.findViewById(R.id.local_devices_list);
        this.logoImage = (ImageView) this.rootLayout.findViewById(R.id.air_purify);

        this.deviceViews = new HashMap();

        // A null or empty list hides both list layouts and adds no rows.
        if (list != null && list.size() > 0) {
            this.listLayout.setVisibility(View.VISIBLE);
            this.devicesList.setVisibility(View.VISIBLE);
            addDevices(list);
        } else {
            this.listLayout.setVisibility(View.GONE);
            this.devicesList.setVisibility(View.GONE);
        }

        this.addButton = (Button) this.rootLayout.findViewById(R.id.device_btn);
        this.addButton.setOnClickListener(this);
    }

    /**
     * devices must not be null and is changed in place: matched entries are removed from it. For
     * example, with rows A and B shown and a list holding B and C, B's row is renamed, A's row is
     * removed, and a row for C is added.
     */
    public void updateDevices(List devices) {
        // An empty list only hides the outer layout; existing rows and map entries stay as they
        // were.
        if (devices.size() == 0) {
            listLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.VISIBLE);

            List keysToRemove = new ArrayList();
            Iterator iterator;
            if (deviceViews != null) {
                iterator = deviceViews.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    View view = (View) deviceViews.get(key);
                    boolean isKeyFound = false;
                    for (int i = devices.size() - 1; i >= 0; i--) {
                        Device device = (Device) devices.get(i);
                        if (key.equals(device.getDeviceId())) {
                            TextView nameView = (TextView) view.findViewById(R.id.local_device_name);
                            nameView.setText(device.getName());
                            // Removing the match leaves only unseen devices for the append loop
                            // below, and breaking right after keeps the index loop valid.
                            devices.remove(i);
                            isKeyFound = true;
                            break;
                        }
                    }

                    if (!isKeyFound) {
                        keysToRemove.add(key);
                        devicesList.removeView(view);
                    }
                }
                // Keys are removed only after the key iteration ends, since removing from the map
                // during it would throw ConcurrentModificationException.
                iterator = keysToRemove.iterator();
                while (iterator.hasNext()) {
                    deviceViews.remove(iterator.next());
                }
                if (deviceViews.size() == 0 && devices.size() == 0) {
                    listLayout.setVisibility(View.GONE);
                }
            }
            iterator = devices.iterator();
            while (iterator.hasNext()) {
                addDeviceItem((Device) iterator.next());
            }
        }
    }

    private void addDevices(List devices) {
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            addDeviceItem((Device) iterator.next());
        }
    }

    /**
     * Each row gets its own listener bound to this device. If the id is already in the map, its
     * entry is replaced by the new row.
     */
    private void addDeviceItem(Device device) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.local_device_item, null);
        this.nameView = (TextView) view.findViewById(R.id.local_device_name);
        this.deviceButton = (Button) view.findViewById(R.id.local_device_btn);
        this.nameView.setText(device.getName());
        this.deviceButton.setOnClickListener(new DeviceClickListener(this, device));
        devicesList.addView(view);
        deviceViews.put(device.getDeviceId(), view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_btn:
                // Launches the add flow, reports click 40 and raises the stored run count by one.
                context.startActivity(new Intent(context, ActivityAddDevice.class));
                StatsReporter.reportUiClick(40);

                int reportCount = SettingsStore.getInstance().getInt("add_new_device_runcounts");
                SettingsStore.getInstance().putInt("add_new_device_runcounts", reportCount + 1);
                break;
        }
    }
}
