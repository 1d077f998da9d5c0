package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velberia.airpurifier.adapter.CityItem;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.widget.ToastHelper;

/**
 * Handles a tap on a row of the city list. A leaf row writes its city code into CityCodeManager:
 * it replaces the entry at the fragment's position, or appends when the position is past the end.
 * It then notifies listeners and closes the activity. A code already in the list only shows a
 * toast. A non-leaf row passes the chosen province or city name up to the listener for the next
 * level.
 */
final class CityItemClickListener implements AdapterView.OnItemClickListener {
    final CitySelectFragment parent;

    CityItemClickListener(CitySelectFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        CityItem city = (CityItem) this.parent.cityAdapter.getItem(position);
        if (city.isLeaf) {
            CityCodeManager cityCodeManager = CityCodeManager.instance;
            // The duplicate check comes first, so a city already shown is never written twice.
            if (cityCodeManager.containsCity(city.cityCode)) {
                ToastHelper.INSTANCE.makeText(this.parent.getActivity(), "此城市已经显示在天气列表中", Toast.LENGTH_LONG).show();
            } else {
                int index = this.parent.position;
                // A negative position throws. This includes the default of -3 that
                // CitySelectFragment uses when the "position" argument is missing.
                if (index < 0) {
                    throw new RuntimeException("modifyCityCode index不正确 " + index + " size: " + cityCodeManager.cityCodes.size());
                } else if (index > cityCodeManager.cityCodes.size() - 1) {
                    Logger2.info(cityCodeManager.getClass(), "modifyCityCode Index超过总数 意味添加城市");
                    cityCodeManager.cityCodes.add(city.cityCode);
                } else {
                    cityCodeManager.cityCodes.set(index, city.cityCode);
                }
                cityCodeManager.notifyListeners();
                this.parent.getActivity().finish();
            }
        } else if (this.parent.listener != null) {
            Bundle bundle = new Bundle();
            if (this.parent.cityLevel == 0) {
                bundle.putString("province", city.name);
            } else if (this.parent.cityLevel == 1) {
                bundle.putString("city", city.name);
            }
            this.parent.listener.onResult(bundle);
        }
    }
}
