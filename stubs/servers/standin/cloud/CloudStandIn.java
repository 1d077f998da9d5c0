// Stand-in for the cloud API (manage/index.php?r=... on i.purifier.example, i.smart.cmcm.com and cloud.example): users and sessions, bound devices with names and passwords, schedules, locations, readings, weather logs, sleep rank and commands, all AES-wrapped as the app's AesCrypto does.
package standin.cloud;

import standin.http.HttpStandIn.Reply;
import standin.http.HttpStandIn.Request;
import standin.http.HttpStandIn.Route;
import standin.http.Json;
import standin.push.PushStandIn;
import standin.weather.WeatherStandIn;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class CloudStandIn implements Route {

    /** Error codes in msg.code; the app treats 2 as "the device wants its password". */
    public static final int E_SESSION = 1, E_PASSWORD = 2, E_DEVICE = 3, E_OFFLINE = 4, E_PARAM = 5;

    /** Time zone of the service: days and nights are counted in it. */
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    /** Filter life in hours of running, as the ranking screen counts it. */
    static final int FILTER_HOURS = 4380;
    /** Air a purifier moves, m³ per hour, for the filtered-mass estimate. */
    static final int AIRFLOW = 300;
    /** The span of readings the device list carries: 72 points of 10 minutes. */
    static final long HISTORY_MS = 12 * 3600000L;

    static final class User {
        final String uid;
        String sid;
        String channel, version, packageName;
        String location;

        User(String uid) {
            this.uid = uid;
        }
    }

    static final class Device {
        final String did;
        String pid = "", name = "", pwd = "", validateKey = "";
        String location = "";
        String cityCode = "", city = "";
        double lat, lng;
        boolean online = true;
        String status = "";
        final Set<String> users = new LinkedHashSet<>();
        final List<long[]> readings = new ArrayList<>();   // {time ms, pm25}
        final List<String> messages = new ArrayList<>();

        Device(String did) {
            this.did = did;
        }
    }

    static final class Schedule {
        final int id;
        final String did;
        String status, hour, weekday;

        Schedule(int id, String did) {
            this.id = id;
            this.did = did;
        }
    }

    private final WeatherStandIn weather;
    private final PushStandIn push;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Schedule> schedules = new TreeMap<>();
    private long nextUid = 10000001;
    private int nextScheduleId = 1;

    /** Both may be null: without weather outdoor values are 0, without push nothing is pushed. */
    public CloudStandIn(WeatherStandIn weather, PushStandIn push) {
        this.weather = weather;
        this.push = push;
    }

    @Override
    public synchronized Reply handle(Request r) {
        if (r.path.startsWith("/standin/")) {
            return admin(r);
        }
        if (!"/manage/index.php".equals(r.path)) {
            return Reply.text(404, "not found: " + r.path);
        }
        String route = r.query.getOrDefault("r", "");
        Map<String, Object> in;
        try {
            String body = r.bodyText().trim();
            in = body.isEmpty() ? new LinkedHashMap<>() : Json.parseObject(AesCodec.decrypt(body));
        } catch (RuntimeException e) {
            return answer(error(E_PARAM, "请求数据无法解析"));
        }
        return answer(call(route, in));
    }

    private static Reply answer(Map<String, Object> out) {
        return new Reply(200, "text/html; charset=utf-8",
                AesCodec.encrypt(Json.write(out)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    Map<String, Object> call(String route, Map<String, Object> in) {
        switch (route) {
            case "login/getUid": return getUid();
            case "login/getSid": return withUser(in, this::getSid);
            case "index/weatherLog": return withBound(in, this::weatherLog);
            case "userDev/addDev": return withSession(in, this::addDev);
            case "userDev/setUserdevname": return withBound(in, this::rename);
            case "userDev/delDev": return withSession(in, this::delDev);
            case "userDev/getDev": return withSession(in, this::getDev);
            case "dev/setDevlocal": return withBound(in, this::setDevLocal);
            case "switch/GetInfo": return withUser(in, this::getSchedules);
            case "switch": return addSchedule(in);
            case "switch/up": return updateSchedule(in);
            case "switch/del": return deleteSchedule(in);
            case "index/setLocation": return withUser(in, this::setLocation);
            case "sleepModel/getAfterSleepDataAll": return withUser(in, this::rank);
            case "sleepModel/powerRemind": return withUser(in, this::powerRemind);
            case "index/send": return withSession(in, this::send);
            default: return error(E_PARAM, "未知接口: " + route);
        }
    }

    static Map<String, Object> ok(Object data) {
        return Json.obj("ret", 0, "data", data);
    }

    static Map<String, Object> error(int code, String text) {
        return Json.obj("ret", code, "msg", Json.obj("error", text, "code", code));
    }

    private static String s(Map<String, Object> in, String key) {
        Object v = in.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** The user whose uid and sid match, or null. */
    private User session(Map<String, Object> in) {
        User u = users.get(s(in, "uid"));
        return u != null && u.sid != null && u.sid.equals(s(in, "sid")) ? u : null;
    }

    private Device bound(User u, String did) {
        Device d = devices.get(did);
        return d != null && d.users.contains(u.uid) ? d : null;
    }

    private interface SessionCall {
        Map<String, Object> apply(Map<String, Object> in, User u);
    }

    private interface BoundCall {
        Map<String, Object> apply(Map<String, Object> in, User u, Device d);
    }

    /** Answers the call for the user "uid", or the unknown-user error. */
    private Map<String, Object> withUser(Map<String, Object> in, SessionCall call) {
        User u = users.get(s(in, "uid"));
        return u == null ? error(E_SESSION, "用户不存在") : call.apply(in, u);
    }

    /** Answers the call for the session's user, or the session error. */
    private Map<String, Object> withSession(Map<String, Object> in, SessionCall call) {
        User u = session(in);
        return u == null ? error(E_SESSION, "登录已失效") : call.apply(in, u);
    }

    /** Answers the call for the session's user and the device "did" bound to it, or the session or binding error. */
    private Map<String, Object> withBound(Map<String, Object> in, BoundCall call) {
        return withSession(in, (i, u) -> {
            Device d = bound(u, s(i, "did"));
            return d == null ? error(E_DEVICE, "设备未绑定") : call.apply(i, u, d);
        });
    }

    private Map<String, Object> getUid() {
        String uid = String.valueOf(nextUid++);
        users.put(uid, new User(uid));
        return ok(uid);
    }

    private Map<String, Object> getSid(Map<String, Object> in, User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        u.sid = HexFormat.of().formatHex(b);
        u.channel = s(in, "channel");
        u.version = s(in, "version");
        u.packageName = s(in, "package_name");
        return ok(u.sid);
    }

    private Map<String, Object> addDev(Map<String, Object> in, User u) {
        String did = s(in, "did");
        if (did.isEmpty()) {
            return error(E_PARAM, "缺少设备ID");
        }
        Device d = devices.get(did);
        String pwd = s(in, "pwd");
        // a user who holds the device may give it a new password; others need the stored one
        boolean newPassword = d != null && d.users.contains(u.uid) && !pwd.isEmpty();
        if (d != null && !d.pwd.isEmpty() && !d.pwd.equals(pwd) && !newPassword) {
            return error(E_PASSWORD, "设备密码错误");
        }
        if (d == null) {
            d = new Device(did);
            devices.put(did, d);
        }
        d.users.add(u.uid);
        if ((d.pwd.isEmpty() || newPassword) && !pwd.isEmpty()) {
            d.pwd = pwd;
        }
        if (!s(in, "name").isEmpty()) {
            d.name = s(in, "name");
        }
        if (!s(in, "validate_key").isEmpty()) {
            d.validateKey = s(in, "validate_key");
        }
        if (!s(in, "pid").isEmpty()) {
            d.pid = s(in, "pid");
        }
        Object loc = in.get("location");
        if (loc instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> l = (Map<String, Object>) loc;
            d.lat = number(l.get("latitude"));
            d.lng = number(l.get("longitude"));
            d.city = s(l, "city");
            d.cityCode = s(l, "city_code");
            if (d.cityCode.isEmpty() && weather != null) {
                WeatherStandIn.City c = weather.nearest(d.lat, d.lng);
                d.cityCode = c == null ? "" : c.cc;
            }
        }
        return ok(Json.obj("did", d.did, "name", d.name));
    }

    private static double number(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Map<String, Object> rename(Map<String, Object> in, User u, Device d) {
        String pwd = s(in, "pwd");
        if (!d.pwd.isEmpty() && !pwd.isEmpty() && !d.pwd.equals(pwd)) {
            return error(E_PASSWORD, "设备密码错误");
        }
        if (s(in, "name").isEmpty()) {
            return error(E_PARAM, "缺少设备名称");
        }
        d.name = s(in, "name");
        return ok(Json.obj("did", d.did, "name", d.name));
    }

    /** Drops the user's binding, where there is one: a device the user no longer holds is deleted too. */
    private Map<String, Object> delDev(Map<String, Object> in, User u) {
        Device d = devices.get(s(in, "did"));
        if (d != null) {
            d.users.remove(u.uid);
        }
        return ok(null);
    }

    /** The device list with each device's readings of the last 12 hours (the card's graph) and the server's time. */
    private Map<String, Object> getDev(Map<String, Object> in, User u) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Device d : devices.values()) {
            if (d.users.contains(u.uid)) {
                List<Object> history = new ArrayList<>();
                for (long[] r : d.readings) {
                    if (r[0] > now - HISTORY_MS && r[0] <= now) {
                        history.add(Json.obj("pm25", r[1], "tm", r[0] / 1000));
                    }
                }
                list.add(Json.obj("did", d.did, "pid", d.pid, "name", d.name, "online", d.online ? 1 : 0,
                        "status", d.status, "location", d.location, "city_code", cityOf(d, u),
                        "history", history, "server_time", now / 1000));
            }
        }
        return ok(list);
    }

    private Map<String, Object> setDevLocal(Map<String, Object> in, User u, Device d) {
        d.location = s(in, "location");
        return ok(null);
    }

    private Map<String, Object> setLocation(Map<String, Object> in, User u) {
        if (s(in, "location").isEmpty()) {
            return error(E_PARAM, "缺少位置");
        }
        u.location = s(in, "location");
        return ok(null);
    }

    private static final Pattern HOUR = Pattern.compile("([01]?[0-9]|2[0-3])");
    private static final Pattern WEEKDAYS = Pattern.compile("[0-6](,[0-6])*");

    private static String checkSchedule(Map<String, Object> in) {
        if (!"1".equals(s(in, "status")) && !"2".equals(s(in, "status"))) {
            return "开关类型错误";
        }
        if (!HOUR.matcher(s(in, "hour")).matches()) {
            return "时间错误";
        }
        if (!WEEKDAYS.matcher(s(in, "weekday")).matches()) {
            return "重复日期错误";
        }
        return null;
    }

    private Map<String, Object> getSchedules(Map<String, Object> in, User u) {
        Device d = bound(u, s(in, "did"));
        if (d == null) {
            return error(E_DEVICE, "设备未绑定");
        }
        List<Object> list = new ArrayList<>();
        for (Schedule sc : schedules.values()) {
            if (sc.did.equals(d.did)) {
                list.add(Json.obj("id", sc.id, "did", sc.did, "status", sc.status, "hour", sc.hour,
                        "weekday", sc.weekday));
            }
        }
        return ok(list);
    }

    private Map<String, Object> addSchedule(Map<String, Object> in) {
        Device d = devices.get(s(in, "did"));
        if (d == null || d.users.isEmpty()) {
            return error(E_DEVICE, "设备未绑定");
        }
        String bad = checkSchedule(in);
        if (bad != null) {
            return error(E_PARAM, bad);
        }
        Schedule sc = new Schedule(nextScheduleId++, d.did);
        sc.status = s(in, "status");
        sc.hour = s(in, "hour");
        sc.weekday = s(in, "weekday");
        schedules.put(sc.id, sc);
        return ok(Json.obj("id", sc.id));
    }

    private Map<String, Object> updateSchedule(Map<String, Object> in) {
        Schedule sc = schedules.get((int) number(in.get("id")));
        if (sc == null || !sc.did.equals(s(in, "did"))) {
            return error(E_DEVICE, "定时不存在");
        }
        String bad = checkSchedule(in);
        if (bad != null) {
            return error(E_PARAM, bad);
        }
        sc.status = s(in, "status");
        sc.hour = s(in, "hour");
        sc.weekday = s(in, "weekday");
        return ok(null);
    }

    private Map<String, Object> deleteSchedule(Map<String, Object> in) {
        if (schedules.remove((int) number(in.get("id"))) == null) {
            return error(E_DEVICE, "定时不存在");
        }
        return ok(null);
    }

    private Map<String, Object> send(Map<String, Object> in, User u) {
        Device d = devices.get(s(in, "did"));
        if (d == null) {
            return error(E_DEVICE, "设备不存在");
        }
        if (!d.users.contains(u.uid)) {
            return error(E_PASSWORD, "请先验证设备密码");
        }
        if (!d.online) {
            return error(E_OFFLINE, "设备不在线");
        }
        if (s(in, "message").isEmpty()) {
            return error(E_PARAM, "命令为空");
        }
        d.messages.add(s(in, "message"));
        return ok(null);
    }

    // ---- data derived from the readings ----

    /** City code for a device: its own, else the user's location. */
    private String cityOf(Device d, User u) {
        if (!d.cityCode.isEmpty()) {
            return d.cityCode;
        }
        if (!d.location.isEmpty()) {
            return d.location;
        }
        return u != null && u.location != null ? u.location : "";
    }

    private int outdoor(String cc, LocalDate date) {
        int v = weather == null || cc.isEmpty() ? -1 : weather.pm25(cc, date);
        return Math.max(v, 0);
    }

    private Map<String, Object> weatherLog(Map<String, Object> in, User u, Device d) {
        LocalDate today = LocalDate.now(ZONE);
        TreeMap<LocalDate, long[]> days = new TreeMap<>();   // {sum, count}
        for (long[] r : d.readings) {
            LocalDate day = Instant.ofEpochMilli(r[0]).atZone(ZONE).toLocalDate();
            if (!day.isBefore(today.minusDays(6)) && !day.isAfter(today)) {
                long[] acc = days.computeIfAbsent(day, k -> new long[2]);
                acc[0] += r[1];
                acc[1]++;
            }
        }
        List<Object> list = new ArrayList<>();
        String cc = cityOf(d, u);
        for (Map.Entry<LocalDate, long[]> e : days.entrySet()) {
            list.add(Json.obj("date", e.getKey().format(DateTimeFormatter.ofPattern("MM-dd")),
                    "indoorPM", String.valueOf(Math.round((double) e.getValue()[0] / e.getValue()[1])),
                    "outdoorPM", String.valueOf(outdoor(cc, e.getKey()))));
        }
        return ok(list);
    }

    /** Last night: 22:00 to 07:00 before the latest 07:00. */
    static long[] nightWindow(ZonedDateTime now) {
        ZonedDateTime end = now.toLocalDate().atTime(7, 0).atZone(ZONE);
        if (now.isBefore(end)) {
            end = end.minusDays(1);
        }
        return new long[]{end.minusHours(9).toInstant().toEpochMilli(), end.toInstant().toEpochMilli()};
    }

    private static List<long[]> inWindow(Device d, long[] w) {
        List<long[]> l = new ArrayList<>();
        for (long[] r : d.readings) {
            if (r[0] >= w[0] && r[0] < w[1]) {
                l.add(r);
            }
        }
        return l;
    }

    private static int average(List<long[]> l) {
        long sum = 0;
        for (long[] r : l) {
            sum += r[1];
        }
        return (int) Math.round((double) sum / l.size());
    }

    /** Filter life left, from the hours in which the device reported readings. */
    private static int filterPercent(Device d) {
        Set<Long> hours = new HashSet<>();
        for (long[] r : d.readings) {
            hours.add(r[0] / 3600000L);
        }
        return Math.max(0, 100 - hours.size() * 100 / FILTER_HOURS);
    }

    private Map<String, Object> rank(Map<String, Object> in, User u) {
        long[] w = nightWindow(ZonedDateTime.now(ZONE));
        LocalDate night = Instant.ofEpochMilli(w[0]).atZone(ZONE).toLocalDate();
        List<Integer> all = new ArrayList<>();
        for (Device d : devices.values()) {
            List<long[]> l = inWindow(d, w);
            if (!l.isEmpty()) {
                all.add(average(l));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (!d.users.contains(u.uid)) {
                continue;
            }
            List<long[]> l = inWindow(d, w);
            if (l.isEmpty()) {
                list.add(Json.obj("did", d.did));
                continue;
            }
            int indoor = average(l);
            int outdoor = outdoor(cityOf(d, u), night);
            int rank = 1;
            for (int other : all) {
                if (other < indoor) {
                    rank++;
                }
            }
            int n = all.size();
            int percent = n == 1 ? 100 : (int) Math.round(100.0 * (n - rank) / (n - 1));
            long spanMs = l.get(l.size() - 1)[0] - l.get(0)[0];
            int hours = (int) Math.max(1, (spanMs + 3599999L) / 3600000L);
            List<Object> points = new ArrayList<>();
            for (long[] r : l) {
                points.add(Json.obj("pm25", String.valueOf(r[1]), "tm", String.valueOf(r[0] / 1000)));
            }
            WeatherStandIn.City equal = null;
            int equalPm = 0;
            if (weather != null) {
                for (WeatherStandIn.City c : WeatherStandIn.CITIES) {
                    int pm = weather.pm25(c.cc, night);
                    if (equal == null || Math.abs(pm - indoor) < Math.abs(equalPm - indoor)) {
                        equal = c;
                        equalPm = pm;
                    }
                }
            }
            Map<String, Object> info = Json.obj(
                    "did", d.did,
                    "indoor_avg_pm25", indoor,
                    "total_filter_mg", Math.max(0, outdoor - indoor) * AIRFLOW * hours / 1000,
                    "outdoor_avg_pm25", outdoor,
                    "rank", rank,
                    "rank_level", indoor >= 75 ? 3 : rank <= 3 ? 1 : 2,
                    "rank_percent", percent,
                    "rank_place", "全国",
                    "stat_time_length", hours,
                    "equal_city", equal == null ? "" : equal.county,
                    "equal_pm25", equalPm,
                    "filter_percent", String.valueOf(filterPercent(d)),
                    "indoor_pm25_list", points);
            list.add(Json.obj("did", d.did, "rank_info", info));
        }
        return ok(list);
    }

    private Map<String, Object> powerRemind(Map<String, Object> in, User u) {
        long[] w = nightWindow(ZonedDateTime.now(ZONE));
        for (Device d : devices.values()) {
            if (!d.users.contains(u.uid)) {
                continue;
            }
            Set<Long> hoursOn = new HashSet<>();
            for (long[] r : inWindow(d, w)) {
                hoursOn.add(r[0] / 3600000L);
            }
            return ok(Json.obj("did", d.did,
                    "out_pm25", outdoor(cityOf(d, u), LocalDate.now(ZONE)),
                    "filter_percent", filterPercent(d),
                    "on_percent", Math.min(100, hoursOn.size() * 100 / 9)));
        }
        return ok(null);
    }

    // ---- the side a device and tests use ----

    private Device device(String did) {
        return devices.computeIfAbsent(did, Device::new);
    }

    /** A device reports an indoor PM2.5 reading taken at the given time. */
    public synchronized void addReading(String did, long timeMs, int pm25) {
        Device d = device(did);
        d.readings.add(new long[]{timeMs, pm25});
        d.readings.sort((a, b) -> Long.compare(a[0], b[0]));
    }

    /** The device goes on or off line; its users get a dev_online push. */
    public synchronized void setOnline(String did, boolean online) {
        Device d = device(did);
        d.online = online;
        pushToUsers(d, "dev_online", Json.obj("did", did, "online", online ? "1" : "0"));
    }

    /** The device reports its status (Base64 of its status bytes); its users get a status_feed push. */
    public synchronized void reportStatus(String did, String statusBase64) {
        Device d = device(did);
        d.status = statusBase64;
        pushToUsers(d, "status_feed", Json.obj("did", did, "status", statusBase64));
    }

    /** The account's users lose the device (their next device list shows it no longer). */
    public synchronized void unbind(String did) {
        device(did).users.clear();
    }

    /** Commands the app sent to the device through index/send, oldest first. */
    public synchronized List<String> messages(String did) {
        Device d = devices.get(did);
        return d == null ? List.of() : new ArrayList<>(d.messages);
    }

    private void pushToUsers(Device d, String type, Map<String, Object> body) {
        if (push == null) {
            return;
        }
        String inner = Json.write(Json.obj("msgtype", type, "msgbody", Json.write(body)));
        String content = Json.write(Json.obj("data", AesCodec.encrypt(inner)));
        for (String uid : d.users) {
            push.push("PUSHB_" + uid, content, 0);
        }
    }

    /** Admin paths for tests and the start command: /standin/reading, /standin/online, /standin/status, /standin/unbind, /standin/messages. */
    private Reply admin(Request r) {
        Map<String, String> q = r.query;
        String did = q.getOrDefault("did", "");
        if (did.isEmpty()) {
            return Reply.text(400, "did required");
        }
        switch (r.path) {
            case "/standin/reading":
                long t = q.containsKey("time") ? Long.parseLong(q.get("time")) * 1000L : System.currentTimeMillis();
                addReading(did, t, Integer.parseInt(q.getOrDefault("pm25", "0")));
                return Reply.json(Json.obj("ret", 0));
            case "/standin/online":
                setOnline(did, !"0".equals(q.get("online")));
                return Reply.json(Json.obj("ret", 0));
            case "/standin/status":
                reportStatus(did, q.getOrDefault("status", ""));
                return Reply.json(Json.obj("ret", 0));
            case "/standin/unbind":
                unbind(did);
                return Reply.json(Json.obj("ret", 0));
            case "/standin/messages":
                return Reply.json(messages(did));
            default:
                return Reply.text(404, "not found: " + r.path);
        }
    }
}
