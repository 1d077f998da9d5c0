/*
 * Robolectric tests of the weather side of the device list, built on UiListBase. pickCity opens
 * ActivityCityManager with isAddCity and position extras and clicks province, city and county in
 * turn, each time waiting for a new list to appear. The tests then read CityCodeManager.instance
 * to see how the stored city codes changed. Other tests check how saved codes are reordered on
 * load, and take a weather card through a failed load with Wi-Fi down, a retry with Wi-Fi up and
 * the forecast screen it opens.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.view.viewflow.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;


/** The weather cards and forecast, and the city manager. */
public class UiListWeatherTest extends UiListBase {

    /** Picks province, city and county in the city manager opened for a slot. */
    static ActivityCityManager pickCity(Application app, boolean add, int position, String... names) throws Exception {
        // add chooses adding or replacing; position is the slot, which is the list's size when
        // adding at the end.
        Intent intent = new Intent(app, ActivityCityManager.class).putExtra("isAddCity", add).putExtra("position", position);
        ActivityCityManager manager = Robolectric.buildActivity(ActivityCityManager.class, intent).setup().get();
        // Holds the list last clicked, so each level waits for a different ListView object.
        ListView[] shown = new ListView[1];
        for (String name : names) {
            ListView before = shown[0];
            UiListSupport.loopUntil("city " + name, 5000, () -> {
                shown[0] = (ListView) manager.findViewById(R.id.listCities);
                // A new ListView is required, not just a matching row: with the same name at every
                // level, the previous level's list would match at once and be clicked again.
                return shown[0] != before && row(shown[0], name) >= 0;
            });
            int i = row(shown[0], name);
            // The row view is built fresh from the adapter and passed with position and id both i;
            // performItemClick calls the item click listener as a tap would.
            shown[0].performItemClick(shown[0].getAdapter().getView(i, null, shown[0]), i, i);
            UiListSupport.idle();
        }
        return manager;
    }

    private static int row(ListView cities, String name) {
        if (cities == null || cities.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // Each row is inflated anew with no convertView, so rows off screen are found too; a
            // row without tvCity is skipped.
            View v = cities.getAdapter().getView(i, null, cities);
            TextView t = (TextView) v.findViewById(R.id.tvCity);
            if (t != null && name.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void cityManagerAddsAndReplacesWithoutDuplicates() throws Exception {
        UiListSupport.toDeviceList(app);
        List<String> before = CityCodeManager.instance.getCityCodes();
        // Adding a new city at the end slot finishes the manager, and the list grows by one to
        // include the expected code.
        assertTrue(pickCity(app, true, before.size(), "上海", "上海", "上海").isFinishing());
        List<String> added = CityCodeManager.instance.getCityCodes();
        assertEquals(before.size() + 1, added.size());
        assertTrue(added.contains("101020100"));

        // Toasts are cleared first, so the toast read after the second pick can only come from it.
        ShadowToast.reset();
        // Picking the same city again keeps the manager open, shows the toast checked below and
        // leaves the codes unchanged.
        assertFalse(pickCity(app, true, added.size(), "上海", "上海", "上海").isFinishing());
        assertEquals("此城市已经显示在天气列表中", ShadowToast.getTextOfLatestToast());
        assertEquals("no duplicate", added, CityCodeManager.instance.getCityCodes());

        // Replacing targets the slot where the first city now sits; the size stays the same and
        // the new code takes that index.
        int slot = CityCodeManager.instance.getCityCodes().indexOf("101020100");
        assertTrue(pickCity(app, false, slot, "广东", "广州", "广州").isFinishing());
        List<String> replaced = CityCodeManager.instance.getCityCodes();
        assertEquals(added.size(), replaced.size());
        assertEquals("101280101", replaced.get(slot));
        assertFalse(replaced.contains("101020100"));
    }

    /** The located-city slot moves to the front without taking the place of a picked city. */
    @Test
    public void locatedSlotMovesToTheFrontKeepingEveryCity() {
        // Saved with the located-city marker "--" in the middle; building the manager puts it
        // first while the other two keep their relative order.
        SettingsStore.getInstance().saveCityCodes(Arrays.asList("101020100", "--", "101280101"));
        CityCodeManager manager = new CityCodeManager(app);
        assertEquals(Arrays.asList("--", "101020100", "101280101"), manager.cityCodes);
    }

    @Test
    public void weatherCardRetriesAndOpensTheForecast() throws Exception {
        ActivityDeviceList list = UiListSupport.toDeviceList(app);
        // Wi-Fi is dropped before the city is added, so the new card's first weather load fails
        // and its reload layout appears.
        UiListSupport.wifiState(app, false);
        assertTrue(pickCity(app, true, CityCodeManager.instance.getCityCodes().size(), "四川", "成都", "成都").isFinishing());
        // The weather flow shares the vf_devices id and sits inside the first child of the outer
        // flow, so it is looked up from that child.
        ViewFlow weather = (ViewFlow) ((ViewGroup) ((ViewFlow) list.findViewById(R.id.vf_devices)).getChildAt(0))
                .findViewById(R.id.vf_devices);
        UiListSupport.loopUntil("card of the new city", 5000, () -> weatherCard(weather, "101270101") != null);
        View card = weatherCard(weather, "101270101");
        UiListSupport.loopUntil("failed card offers a retry", 15000,
                () -> card.findViewById(R.id.lyt_reload).getVisibility() == View.VISIBLE);

        UiListSupport.wifiState(app, true);
        // With Wi-Fi back, clicking the failed card retries: the loading layout shows at once,
        // then the main layout once weather arrives.
        card.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.lyt_loading).getVisibility());
        UiListSupport.loopUntil("weather loaded", 15000,
                () -> card.findViewById(R.id.lyt_main_dev).getVisibility() == View.VISIBLE);
        // A second click, now on a loaded card, opens the forecast with the city code as an extra.
        card.performClick();
        Intent forecast = UiListSupport.awaitStarted(app, ActivityForecast.class, 5000);
        assertEquals("101270101", forecast.getStringExtra("cityCode"));
        // The alert text is put on the intent before the screen is built; the screen must show it
        // along with the warning icon.
        forecast.putExtra("weatherAlertStr", "暴雨蓝色预警");
        ActivityForecast screen = Robolectric.buildActivity(ActivityForecast.class, forecast).setup().get();
        assertEquals("成都", ((TextView) screen.findViewById(R.id.tvLocation)).getText().toString());
        for (int id : new int[] {R.id.txtCurrentTemp, R.id.txtDay1Temp, R.id.txtDay2Temp, R.id.txtDay3Temp,
                R.id.txtCurRainyRate, R.id.txtCurrentWindSpeed, R.id.txtDay2, R.id.txtDay3}) {
            assertFalse(((TextView) screen.findViewById(id)).getText().toString().isEmpty());
        }
        assertEquals("暴雨蓝色预警", ((TextView) screen.findViewById(R.id.tvInstanceInfo)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgWarning).getVisibility());
        int pm25 = Integer.parseInt(((TextView) screen.findViewById(R.id.txtCurrentPM25)).getText().toString());
        String[] grades = app.getResources().getStringArray(R.array.array_pm25_grade);
        // Grade index from PM2.5 bands; for example, 80 is above 74 and at most 114, so it gets
        // index 2, and the label must equal that entry of array_pm25_grade.
        int grade = pm25 <= 34 ? 0 : pm25 <= 74 ? 1 : pm25 <= 114 ? 2 : pm25 <= 149 ? 3 : pm25 <= 249 ? 4 : 5;
        assertEquals(grades[grade], ((TextView) screen.findViewById(R.id.tvAirQuilityDesc)).getText().toString());
    }

    /** The card of a city in the weather flow. */
    private static View weatherCard(ViewFlow weather, String cc) {
        com.velberia.airpurifier.weather.WeatherAdapter adapter = (com.velberia.airpurifier.weather.WeatherAdapter) weather.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (cc.equals(adapter.getItem(i))) {
                // setSelection brings the card into view, and getChildAt(i) relies on the flow's
                // child index matching the adapter position.
                weather.setSelection(i);
                return weather.getChildAt(i);
            }
        }
        return null;
    }
}
