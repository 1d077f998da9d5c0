/*
 * Opens the first city-selection level when a result arrives. It merges the result into the
 * activity's intent extras and shows a level-1 CitySelectFragment in place of the current one. It
 * then chains a ZoneListener, so that fragment's own result opens level 2.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.CitySelectFragment;
import com.velberia.airpurifier.activity.adddevice.ResultCallback;

final class CityManagerListener implements ResultCallback {
    final ActivityCityManager manager;

    CityManagerListener(ActivityCityManager act) {
        this.manager = act;
    }

    @Override
    public final void onResult(Bundle bundle) {
        CitySelectFragment citySelect = new CitySelectFragment();
        Bundle param = this.manager.getIntent().getExtras();
        param.putInt("city_level", 1);
        param.putAll(bundle);
        citySelect.setArguments(param);
        FragmentTransaction trans = this.manager.fragmentManager.beginTransaction();
        trans.replace(R.id.fragmentCitys, citySelect);
        // The back-stack entry lets Back return to the previous selection page.
        trans.addToBackStack("City");
        trans.commit();
        citySelect.listener = new ZoneListener(this);
    }
}
