/*
 * Opens the second selection level. On a result it builds a level-2 CitySelectFragment from the
 * activity's intent extras plus the result, replaces the city container with it, and records it on
 * the back stack as "Zone".
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.CitySelectFragment;
import com.velberia.airpurifier.activity.adddevice.ResultCallback;

final class ZoneListener implements ResultCallback {
    final CityManagerListener parent;

    ZoneListener(CityManagerListener listener) {
        this.parent = listener;
    }

    @Override
    public final void onResult(Bundle bundle) {
        CitySelectFragment zoneSelect = new CitySelectFragment();
        Bundle param = this.parent.manager.getIntent().getExtras();
        param.putInt("city_level", 2);
        // No result listener is attached here, so nothing is chained after this level.
        zoneSelect.setArguments(param);
        param.putAll(bundle);
        FragmentTransaction trans = this.parent.manager.fragmentManager.beginTransaction();
        trans.replace(R.id.fragmentCitys, zoneSelect);
        trans.addToBackStack("Zone");
        trans.commit();
    }
}
