package com.velberia.airpurifier.activity.adddevice;

import android.view.View;
import android.widget.Toast;

import com.velberia.airpurifier.citylist.CityCodeManager;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.widget.ToastHelper;

/**
 * Handles a tap on the suggested-location row. It writes the fixed code "--" rather than a city
 * code into CityCodeManager at the fragment's position, or appends it past the end. It then
 * notifies listeners and closes the activity. If "--" is already present, it only shows a toast.
 */
final class CityTitleClickListener implements View.OnClickListener {
    final CitySelectFragment parent;

    CityTitleClickListener(CitySelectFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        CityCodeManager cityCodeManager = CityCodeManager.instance;
        if (cityCodeManager.containsCity("--")) {
            ToastHelper.INSTANCE.makeText(parent.getActivity(), "此城市已经显示在天气列表中", Toast.LENGTH_LONG).show();
        } else {
            int index = parent.position;
            // The same index rules as CityItemClickListener: negative throws, and past the end
            // appends. Example: with 2 codes, position 2 appends and position 0 replaces.
            if (index < 0) {
                throw new RuntimeException("modifyCityCode index不正确 " + index + " size: " + cityCodeManager.cityCodes.size());
            } else if (index > cityCodeManager.cityCodes.size() - 1) {
                Logger2.info(cityCodeManager.getClass(), "modifyCityCode Index超过总数 意味添加城市");
                cityCodeManager.cityCodes.add("--");
            } else {
                cityCodeManager.cityCodes.set(index, "--");
            }
            cityCodeManager.notifyListeners();
            parent.getActivity().finish();
        }
    }
}
