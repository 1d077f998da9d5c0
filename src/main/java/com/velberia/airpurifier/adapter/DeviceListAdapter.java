/*
 * Shows the listed devices as cards, each driven by a DeviceCardController that also registers as
 * a listener on the app. The constructor and updateDevices keep only devices whose isListed is
 * true; updateDevices and clear call releaseViews first, which removes the registered controllers
 * as listeners. Each bind copies device fields into the controller's panel data and refreshes it
 * with the current search keyword and selected id.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cm.base.log.CmLogger;
import com.galbemex.app.AppHolder;
import com.galbemex.device.Device;
import com.galbemex.universal.R;
import com.velberia.airpurifier.view.custom.DeviceCardController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
	
	private Context				context;
	/**
	 * Filtered copy made by filterDevices, not the caller's list; updateDevices refills it in
	 * place.
	 */
	public final List<Device>	devices;
	public String				searchKeyword;
	/**
	 * Controllers bound so far; releaseViews walks this list to unregister them.
	 */
	public List<DeviceCardController>	addedViews = new ArrayList<DeviceCardController>();
	private final LayoutInflater	inflater;
	public String    			selectedDid;
	
	@Override
	public final int getCount() {
		return devices.size();
	}

	@Override
	public final Object getItem(int i) {
		return getDevice(i);
	}

	private Device getDevice(int i) {
		return (Device)devices.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	public DeviceListAdapter(Context context, List devices) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.devices = filterDevices(devices);
	}

    @Override
    public final View getView(int pos, View view, ViewGroup viewgroup) {
        Device device = getDevice(pos);
        DeviceCardController holder;
        if (device == null) {
            view = null;
        } else {
        	if (view == null) {
        		view = inflater.inflate(R.layout.view_item_device, viewgroup, false);
        		holder = new DeviceCardController(context, view, device);
        		view.setTag(holder);
        	} else {
        		holder = (DeviceCardController)view.getTag();
        	}
        	CmLogger.debug("DeviceListAdapter", "getView position = " + pos + " View = " + view.toString());
        	if (holder != null) {
        		// Registering on each bind lets the card hear the app's events; releaseViews is
        		// where they are removed.
        		AppHolder.getInstance().app.addListener(holder);
        	} 
        	addedViews.add(holder);
        	// A recycled view's holder was built for another device, so it gets the current one
        	// here.
        	holder.device = device;
            // Products 2000000001, 2000000002 and 2000001000 update only the device the panel looks
            // up. All other products also copy status, mode and filter life.
            if (device.getProductId() == 2000000001 || device.getProductId() == 2000000002) {
            	holder.panelData.deviceName = device.getDeviceId();
            } else if (device.getProductId() == 2000001000){
            	holder.panelData.deviceName = device.getDeviceId();
            } else {
            	holder.panelData.status = device.getStatus();
                holder.panelData.deviceName = device.getDeviceId();
                holder.panelData.mode = device.getMode();
                holder.panelData.filterPercent = device.getFilterLife();
            }
            holder.refresh(searchKeyword, true, selectedDid);
        }

        return view;
    }

	public final void updateDevices(List devices) {
		// Controllers of the old cards are removed from the app's listeners before the list is
		// replaced.
		releaseViews();
		this.devices.clear();
		this.devices.addAll(filterDevices(devices));
		notifyDataSetChanged();
	}

	/**
	 * Releases the card listeners and empties the list.
	 */
	public final void clear() {
		releaseViews();
		this.devices.clear();
		notifyDataSetChanged();
	}

	public final void releaseViews() {
		Iterator it = addedViews.iterator();
		while (it.hasNext()) {
			DeviceCardController controller = (DeviceCardController)it.next();
			AppHolder.getInstance().app.removeListener(controller);
		}
	}

	/**
	 * Ids of the listed devices that reach the app through the cloud: their cards stay current
	 * only while the app may run in the background, which some systems' settings stop.
	 */
	public static List<String> getSpecialPackageNames(List devices) {
		// With three devices where two are listed and one of those is cloud, the result holds that
		// one id; null input gives an empty list.
		List<String> ids = new ArrayList<String>();
		List listed = filterDevices(devices);
		if (listed != null) {
			for (Object o : listed) {
				Device device = (Device) o;
				if (device.isCloud()) {
					ids.add(device.getDeviceId());
				}
			}
		}
		return ids;
	}

	/**
	 * Keeps devices whose isListed is true, in their original order; null input gives null, not an
	 * empty list.
	 */
	public static List filterDevices(List devices) {
		List result = null;
		if (devices != null) {
			result = new ArrayList();
			Iterator it = devices.iterator();
			while (it.hasNext()) {
				Device device = (Device)it.next();
				if (device.isListed() == true) {
					result.add(device);
				}
			}
		}
		return result;
	}
}
