/*
 * City picker with three levels, all built from the application's city code map. Level 0 lists
 * top-level names, level 1 lists the entries under a chosen province, and level 2 lists selectable
 * leaves. Level and parent name come from the fragment arguments, so getArguments() must not be
 * null. Row taps go to CityItemClickListener and taps on the suggested-location row go to
 * CityTitleClickListener. Both use `position`, `cityLevel`, `cityAdapter` and `listener`.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.CityItem;
import com.velberia.airpurifier.adapter.CityListAdapter;
import com.velberia.airpurifier.model.CityModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CitySelectFragment extends BaseLoggingFragment {
    /**
     * Gets the bundle naming the next level when a non-leaf row is tapped.
     */
    public ResultCallback listener;
    int cityLevel = 0;
    private ListView cityListView;
    CityListAdapter cityAdapter;
    private TextView suggestText;
    private RelativeLayout suggestLayout;
    private boolean addCity;
    private String cityCode;
    /**
     * Index in CityCodeManager's list to replace or extend. It defaults to -3, which the click
     * handlers reject with an exception.
     */
    int position;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addCity = getArguments().getBoolean("isAddCity", true);
        cityLevel = getArguments().getInt("city_level", 0);
        cityCode = getArguments().getString("cityCode");
        position = getArguments().getInt("position", -3);
        View root = inflater.inflate(R.layout.fragment_cities, container, false);
        suggestLayout = (RelativeLayout) root.findViewById(R.id.lytSuggestCity);
        cityListView = (ListView) root.findViewById(R.id.listCities);
        suggestText = (TextView) root.findViewById(R.id.tvSuggestCity);
        // The suggested-location row shows only at level 0. It still gets its click listener at
        // every level.
        if (cityLevel != 0) {
            suggestLayout.setVisibility(View.GONE);
        }
        suggestLayout.setOnClickListener(new CityTitleClickListener(this));
        // The location name comes from the "location_x" setting and falls back to the default city
        // string.
        String locCity = SettingsStore.getInstance().getString("location_x", getString(R.string.weather_location_city_default));
        suggestText.setText(String.format(getString(R.string.weather_location_city_name), new Object[]{locCity}));
        // For a level other than 0, 1 or 2, no adapter is built and the list gets null.
        if (cityLevel == 0) {
            cityAdapter = new CityListAdapter(getActivity(), getAllCities());
        } else if (cityLevel == 1) {
            String province = getArguments().getString("province");
            cityAdapter = new CityListAdapter(getActivity(), getCitiesOfProvince(province));
        } else if (cityLevel == 2) {
            String city = getArguments().getString("city");
            cityAdapter = new CityListAdapter(getActivity(), getCitiesOfCity(city));
        }
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new CityItemClickListener(this));
        return root;
    }

    private List getCitiesOfProvince(String province) {
        List<CityItem> cities = new ArrayList();
        AirPurifierApp.getInstance();
        // This compares model.cityName, not the province field, and lists parentCityName. Duplicates
        // are removed by CityItem equality.
        for (CityModel model : (Collection<CityModel>) AirPurifierApp.getCityCodeMap().values()) {
            // Each entry is checked with a linear contains, so duplicates from the map are
            // collapsed. The cost grows with the square of the matches.
            if (province.equals(model.cityName)) {
                CityItem city = new CityItem(model.rank, false, model.parentCityName, model.cityCode);
                if (!cities.contains(city)) {
                    cities.add(city);
                }
            }
        }
        // Sorted with ChineseNameComparator. The other two levels use a different comparator or
        // the natural order.
        Collections.sort(cities, new ChineseNameComparator(this));
        return cities;
    }

    private static List getCitiesOfCity(String city) {
        List<CityItem> cities = new ArrayList();
        AirPurifierApp.getInstance();
        for (CityModel model : (Collection<CityModel>) AirPurifierApp.getCityCodeMap().values()) {
            // Matches on parentCityName, the value that level 1 put on its rows as the shown name.
            if (city.equals(model.parentCityName)) {
                // true marks a leaf, which is selectable. model.provinceName is used as the shown
                // name.
                CityItem leaf = new CityItem(model.rank, true, model.provinceName, model.cityCode);
                if (!cities.contains(leaf)) {
                    cities.add(leaf);
                }
            }
        }
        // Uses CityItem's own ordering, which Collections.sort requires to be Comparable.
        Collections.sort(cities);
        return cities;
    }

    private List getAllCities() {
        List<CityItem> cities = new ArrayList<>();
        AirPurifierApp.getInstance();
        for (CityModel model : (Collection<CityModel>) AirPurifierApp.getCityCodeMap().values()) {
            // Every map entry becomes a non-leaf row named by cityName. Entries with equal rows
            // are kept once.
            CityItem city = new CityItem(model.rank, false, model.cityName, model.cityCode);
            if (!cities.contains(city)) {
                cities.add(city);
            }
        }
        Collections.sort(cities, new ChineseNameComparatorAlt(this));
        // If Chongqing sorted to the end, move it to the fourth place
        if (cities.size() > 4) {
            // Example: for 34 items, add(3, last) makes 35, with the same item at index 3 and at
            // index 34. Removing the last one leaves 34, with that item fourth.
            CityItem last = cities.get(cities.size() - 1);
            if (last.name.equals("重庆")) {
                cities.add(3,last);
                cities.remove(cities.size() - 1);
            }
        }
        return cities;
    }
}
