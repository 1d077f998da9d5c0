// Stand-in for the weather API (weather.ksmobile.com/api): city lookup from lat/lng, the city list by version, and forecasts with AQI per city code, from its own city table and weather model.
package standin.weather;

import standin.http.HttpStandIn.Reply;
import standin.http.HttpStandIn.Request;
import standin.http.HttpStandIn.Route;
import standin.http.Json;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class WeatherStandIn implements Route {

    /** One county-level place of the table. */
    public static final class City {
        public final String province, city, county, provinceEn, cityEn, countyEn, cc;
        public final double lat, lng;

        City(String province, String city, String county, String provinceEn, String cityEn, String countyEn,
             String cc, double lat, double lng) {
            this.province = province;
            this.city = city;
            this.county = county;
            this.provinceEn = provinceEn;
            this.cityEn = cityEn;
            this.countyEn = countyEn;
            this.cc = cc;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final List<City> CITIES = List.of(
            new City("北京", "北京", "北京", "Beijing", "Beijing", "Beijing", "101010100", 39.904, 116.407),
            new City("北京", "北京", "海淀", "Beijing", "Beijing", "Haidian", "101010200", 39.959, 116.298),
            new City("上海", "上海", "上海", "Shanghai", "Shanghai", "Shanghai", "101020100", 31.230, 121.474),
            new City("天津", "天津", "天津", "Tianjin", "Tianjin", "Tianjin", "101030100", 39.084, 117.201),
            new City("重庆", "重庆", "重庆", "Chongqing", "Chongqing", "Chongqing", "101040100", 29.563, 106.551),
            new City("黑龙江", "哈尔滨", "哈尔滨", "Heilongjiang", "Harbin", "Harbin", "101050101", 45.803, 126.535),
            new City("陕西", "西安", "西安", "Shaanxi", "Xi'an", "Xi'an", "101110101", 34.341, 108.940),
            new City("西藏", "拉萨", "拉萨", "Tibet", "Lhasa", "Lhasa", "101140101", 29.652, 91.172),
            new City("江苏", "南京", "南京", "Jiangsu", "Nanjing", "Nanjing", "101190101", 32.060, 118.797),
            new City("湖北", "武汉", "武汉", "Hubei", "Wuhan", "Wuhan", "101200101", 30.593, 114.305),
            new City("浙江", "杭州", "杭州", "Zhejiang", "Hangzhou", "Hangzhou", "101210101", 30.274, 120.155),
            new City("四川", "成都", "成都", "Sichuan", "Chengdu", "Chengdu", "101270101", 30.572, 104.066),
            new City("广东", "广州", "广州", "Guangdong", "Guangzhou", "Guangzhou", "101280101", 23.129, 113.264),
            new City("广东", "深圳", "深圳", "Guangdong", "Shenzhen", "Shenzhen", "101280601", 22.543, 114.058),
            new City("海南", "海口", "海口", "Hainan", "Haikou", "Haikou", "101310101", 20.044, 110.199));

    /** A fix farther than this from every city of the table has no city. */
    static final double MAX_DISTANCE_KM = 150;
    /** Codes of the app's weather table this model uses: sunny, cloudy, overcast, shower, light rain, moderate rain. */
    static final int[] WEATHER_CODES = {24, 28, 30, 13, 11, 9};
    /** The app's table lists the rains (1..23) before sunny (24). */
    static final int FIRST_DRY_CODE = 24;

    /** Version of the city list: it changes whenever the table does. */
    public final String cityListVersion;

    public WeatherStandIn() {
        int h = 17;
        for (City c : CITIES) {
            h = 31 * h + (c.cc + c.county + c.countyEn).hashCode();
        }
        cityListVersion = "1." + CITIES.size() + "." + Integer.toHexString(h);
    }

    @Override
    public Reply handle(Request r) {
        switch (r.path) {
            case "/api/city/locate":
                return locate(r.query);
            case "/api/city/all":
                return all(r.query.get("version"));
            case "/api/forecasts":
                return forecasts(r.query.get("cc"), r.query.get("tz"));
            default:
                return Reply.text(404, "not found: " + r.path);
        }
    }

    private Reply locate(Map<String, String> q) {
        double lat, lng;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (RuntimeException e) {
            return Reply.json(Json.obj("errno", 1, "errmsg", "lat/lng required", "data", new ArrayList<>()));
        }
        City c = nearest(lat, lng);
        List<Object> data = new ArrayList<>();
        if (c != null) {
            boolean zh = String.valueOf(q.get("lang")).toUpperCase().startsWith("ZH");
            data.add(Json.obj("g", zh ? c.province : c.provinceEn, "c", zh ? c.city : c.cityEn,
                    "x", zh ? c.county : c.countyEn, "cc", c.cc));
        }
        return Reply.json(Json.obj("errno", 0, "data", data));
    }

    private Reply all(String version) {
        if (cityListVersion.equals(version)) {
            return Reply.json(Json.obj("errno", 0, "version", cityListVersion, "data", null));
        }
        Map<String, Object> zh = new LinkedHashMap<>();
        Map<String, Object> en = new LinkedHashMap<>();
        for (City c : CITIES) {
            put(zh, c.province, c.city, c.county, c.cc);
            put(en, c.provinceEn, c.cityEn, c.countyEn, c.cc);
        }
        return Reply.json(Json.obj("errno", 0, "version", cityListVersion, "data", zh, "data_en", en));
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, String province, String city, String county, String cc) {
        Map<String, Object> p = (Map<String, Object>) root.computeIfAbsent(province, k -> new LinkedHashMap<>());
        Map<String, Object> c = (Map<String, Object>) p.computeIfAbsent(city, k -> new LinkedHashMap<>());
        c.put(county, Json.obj("cc", cc));
    }

    private Reply forecasts(String cc, String tz) {
        City c = byCode(cc);
        if (c == null) {
            return Reply.json(Json.obj("rc", 0, "msg", "unknown city code: " + cc));
        }
        ZoneId zone = zone(tz);
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 5; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            Day w = day(c, date);
            Map<String, Object> o = Json.obj(
                    "date", date.toString(),
                    "d", String.valueOf(weekdayIndex(date.getDayOfWeek())),
                    "wc", w.codes,
                    "th", w.high,
                    "tl", w.low,
                    "aqi", String.valueOf(aqi(w.pm25)),
                    "pop", String.valueOf(w.pop),
                    "rh", String.valueOf(w.humidity),
                    "kph", w.wind,
                    "wd", List.of(w.windDir));
            // Only today has a current temperature: it climbs from the low at dawn to the high mid-afternoon.
            o.put("tn", d == 0 ? w.low + (int) Math.round((w.high - w.low)
                    * Math.max(0, Math.sin(Math.PI * (now.getHour() - 5) / 20.0))) : "");
            days.add(o);
        }
        Day today = day(c, now.toLocalDate());
        int aqi = aqi(today.pm25);
        Map<String, Object> aqiObj = Json.obj(
                "aqi", String.valueOf(aqi),
                "grade", grade(aqi),
                "pm25", String.valueOf(today.pm25),
                "pm10", String.valueOf(Math.round(today.pm25 * 1.6)),
                "no2", String.valueOf(15 + today.pm25 / 4),
                "so2", String.valueOf(5 + today.pm25 / 10));
        return Reply.json(Json.obj("rc", 1, "forecast", Json.obj(cc, days), "aqi", Json.obj(cc, aqiObj),
                "alert_list", Json.obj(cc, alerts(c, today, aqi, now))));
    }

    /** Today's alerts (type: index of the app's alert table; level 1 blue .. 4 red): haze, rainstorm, heat. */
    static List<Object> alerts(City c, Day w, int aqi, ZonedDateTime now) {
        List<Object> alerts = new ArrayList<>();
        if (aqi > 200) {
            alerts.add(alert(c, 12, "霾", aqi > 300 ? 3 : 2, now, "预计今天PM2.5浓度达" + w.pm25 + "微克/立方米，请减少户外活动。"));
        }
        if (w.pop >= 85) {
            alerts.add(alert(c, 1, "暴雨", 1, now, "预计今天降水概率" + w.pop + "%，请注意防范。"));
        }
        if (w.high >= 35) {
            alerts.add(alert(c, 6, "高温", w.high >= 38 ? 3 : 2, now, "预计今天最高气温" + w.high + "℃，请注意防暑降温。"));
        }
        return alerts;
    }

    static Map<String, Object> alert(City c, int type, String name, int level, ZonedDateTime now, String desc) {
        String[] colors = {"", "蓝色", "黄色", "橙色", "红色"};
        LocalDate today = now.toLocalDate();
        return Json.obj("al", level, "at", type, "pt", today + " 06:00", "et", today.plusDays(1) + " 06:00",
                "tt", c.county + "气象台发布" + name + colors[level] + "预警", "desc", desc);
    }

    /** Sunday is 0, as weekday arrays list it. */
    static int weekdayIndex(DayOfWeek d) {
        return d.getValue() % 7;
    }

    static final class Day {
        List<Integer> codes;
        int high, low, pop, humidity, windDir, pm25;
        List<Integer> wind;
    }

    /** The model: temperature from latitude and season, the rest drawn from a generator seeded by city and date. */
    static Day day(City c, LocalDate date) {
        // Unlike a live forecast service, whose figures change as forecasts are revised, the seed
        // here depends only on the city code and the date, so every call for one city and day
        // gives the same weather; only today's tn moves, with the hour of the request.
        Random rnd = new Random(c.cc.hashCode() * 31L + date.toEpochDay());
        Day w = new Day();
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0);
        double mean = 26 - 0.75 * (c.lat - 20);
        double amplitude = 4 + 0.45 * (c.lat - 20);
        w.high = (int) Math.round(mean + amplitude * season + 4 + rnd.nextInt(5) - 2);
        w.low = w.high - 6 - rnd.nextInt(5);
        int a = WEATHER_CODES[rnd.nextInt(WEATHER_CODES.length)];
        int b = WEATHER_CODES[rnd.nextInt(WEATHER_CODES.length)];
        w.codes = a == b ? List.of(a) : List.of(a, b);
        boolean rain = a < FIRST_DRY_CODE || b < FIRST_DRY_CODE;
        w.pop = rain ? 60 + rnd.nextInt(31) : rnd.nextInt(21);
        w.humidity = rain ? 70 + rnd.nextInt(26) : 30 + rnd.nextInt(40);
        int windLow = 5 + rnd.nextInt(10);
        w.wind = List.of(windLow, windLow + 5 + rnd.nextInt(10));
        w.windDir = rnd.nextInt(10);
        // Northern cities are dirtier in winter; rain and wind clear the air.
        double winter = Math.max(0, -season);
        double base = 30 + (c.lat > 32 ? 90 : 25) * winter + rnd.nextInt(40);
        if (rain) {
            base *= 0.6;
        }
        base *= 20.0 / (10 + windLow);
        w.pm25 = Math.max(3, (int) Math.round(base));
        return w;
    }

    /** Daily PM2.5 (µg/m³) of a city by code, or -1 for an unknown code. */
    public int pm25(String cc, LocalDate date) {
        City c = byCode(cc);
        return c == null ? -1 : day(c, date).pm25;
    }

    /** AQI from PM2.5 by the linear breakpoints of the Chinese standard (HJ 633-2012). */
    public static int aqi(int pm25) {
        int[] c = {0, 35, 75, 115, 150, 250, 350, 500};
        int[] i = {0, 50, 100, 150, 200, 300, 400, 500};
        for (int k = 1; k < c.length; k++) {
            if (pm25 <= c[k]) {
                return (int) Math.round(i[k - 1] + (double) (i[k] - i[k - 1]) * (pm25 - c[k - 1]) / (c[k] - c[k - 1]));
            }
        }
        return 500;
    }

    static String grade(int aqi) {
        String[] g = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
        int[] top = {50, 100, 150, 200, 300};
        for (int k = 0; k < top.length; k++) {
            if (aqi <= top[k]) {
                return g[k];
            }
        }
        return g[5];
    }

    public City byCode(String cc) {
        for (City c : CITIES) {
            if (c.cc.equals(cc)) {
                return c;
            }
        }
        return null;
    }

    /** The nearest city of the table within MAX_DISTANCE_KM, or null. */
    public City nearest(double lat, double lng) {
        City best = null;
        double bestKm = MAX_DISTANCE_KM;
        for (City c : CITIES) {
            double km = distanceKm(lat, lng, c.lat, c.lng);
            if (km <= bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static ZoneId zone(String tz) {
        try {
            return tz == null || tz.isEmpty() ? ZoneId.of("Asia/Shanghai") : ZoneId.of(tz);
        } catch (RuntimeException e) {
            return ZoneId.of("Asia/Shanghai");
        }
    }
}
