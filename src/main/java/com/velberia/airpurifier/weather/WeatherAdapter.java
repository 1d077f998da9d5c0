/*
 * Supplies weather cards to an adapter view: one card per city name, up to five, plus a trailing
 * add-city row while fewer than five cities exist. Each city's WeatherItemView is created once and
 * kept in holders, keyed by name. getView reuses these cached cards, and the WeatherObserver
 * callbacks push fresh data or a timeout into the matching card. setCities swaps in a new list,
 * cancels every held card's pending handler messages and empties the cache.
 */
package com.velberia.airpurifier.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.WeatherInfo;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.citylist.WeatherObserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WeatherAdapter extends BaseAdapter implements WeatherObserver {

    Context context;
    private LayoutInflater inflater;
    /**
     * A raw List of city-name Strings; getView and getCityName cast each element.
     */
    private List cities;
    /**
     * Maps a city name to its WeatherItemView, so duplicate names share one card.
     */
    private Map holders;

    public WeatherAdapter(Context context, List cities) { 
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cities = cities;
        this.holders = new HashMap();
    }

    public void setCities(List cities) {
        this.cities = cities;
        Collection values = holders.values();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            WeatherItemView itemView = (WeatherItemView) (WeatherItemView) it.next();
            // Pending handler work is cleared on each card before it is discarded, so no queued
            // timeout runs against a card that is no longer held.
            itemView.timeoutHandler.removeCallbacksAndMessages(null);
        }
        holders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 3 cities give 4 rows, the last being the add-city row, and 5 cities give 5 city
        // rows.
        if (cities.size() < 5) {
            return cities.size() + 1;
        }
        return 5;
    }

    @Override
    public Object getItem(int index) {
        return getCityName(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Returns null, after printing the stack trace, when the index is out of range, such as the
     * add-city row's index.
     */
    private String getCityName(int position) {
        String s = null;
        int i = 0;
        try {
            i = position;
            List list = cities;
            s = (String) list.get(i);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return s;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = null;
        int i = position;
        int j = getCount() - 1;
        // Example: with 2 cities, getCount is 3, so position 2 gets the add row. With exactly five
        // cities, every row is a city.
        if (cities.size() != 5 && i == j) {
            // The add row is inflated fresh on each call; convertView is not reused for it.
            rootView = inflater.inflate(R.layout.layout_weather_item_add, null);
            LinearLayout leanear = (LinearLayout) rootView.findViewById(R.id.item_weather_add);
            AddCityClickListener addCityClickListener = new AddCityClickListener(this, position);

            leanear.setOnClickListener(addCityClickListener);
            return rootView;
        } else {
            String cityName = (String) cities.get(position);
            WeatherItemView itemView = (WeatherItemView) holders.get(cityName);

            if (itemView == null) {
                itemView = new WeatherItemView(context, cityName);
                holders.put(cityName, itemView);
            }
            itemView.position = position;
            // Empty names and the literal "--" show the card's no-data state instead of loading
            // weather.
            if (TextUtils.isEmpty(cityName) || cityName.equals("--")) {
                itemView.updateWeather(null);
            } else {
                // loadWeather runs every time the row is bound, and its result goes straight into
                // the card.
                WeatherInfo info = WeatherManager.instance.loadWeather(cityName);

                itemView.updateWeather(info);
            }
            // Returns the cached card's root view, so the incoming convertView is ignored.
            convertView = itemView.rootView;
        }
        return convertView;
    }

    @Override
    public void onWeatherUpdated(String cityName, WeatherInfo info) {
        // Updates are dropped for cities with no card in holders, for example cities not yet bound
        // or cards cleared by setCities.
        WeatherItemView itemView = (WeatherItemView) holders.get(cityName);

        if (null != itemView) {
            itemView.updateWeather(info);
        }
    }

    @Override
    public void onWeatherError(String cityName) {
        WeatherItemView itemView = (WeatherItemView) holders.get(cityName);

        if (null != itemView) {
            // An error switches the matching card to its timeout state.
            itemView.onLoadTimeout();
        }
    }
}
