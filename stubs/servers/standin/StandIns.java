// Starts every stand-in server in one process (web hosts on port 80, push server, ABLE module, and the purifier, TCL and stats stand-ins) and gives tests one API to reach them.
package standin;

import standin.able.AbleStandIn;
import standin.cloud.CloudStandIn;
import standin.crash.CrashStandIn;
import standin.device.PurifierStandIn;
import standin.http.HttpStandIn;
import standin.http.HttpStandIn.Reply;
import standin.http.Json;
import standin.push.PushStandIn;
import standin.stats.StatsStandIn;
import standin.tcl.TclDeviceStandIn;
import standin.upgrade.UpgradeStandIn;
import standin.weather.WeatherStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class StandIns {

    public static final int HTTP_PORT = 80;
    public static final int PUSH_HTTP_PORT = 8090;
    public static final int PUSH_COMET_PORT = 6969;
    public static final int ABLE_PORT = AbleStandIn.DEFAULT_PORT;
    /** The app's own version: the upgrade stand-in's newest release until a test publishes another. */
    public static final String APP_VERSION = "2.3.1.116";

    /** The TCL device's home network for SmartConfig in the start command. */
    public static final String TCL_ROUTER_SSID = "HomeWifi";
    public static final String TCL_ROUTER_PASSWORD = "12345678";

    public final HttpStandIn http;
    public final WeatherStandIn weather;
    public final PushStandIn push;
    public final CloudStandIn cloud;
    public final UpgradeStandIn upgrade;
    public final CrashStandIn crash;
    public final AbleStandIn able;
    public final StatsStandIn stats;
    private PurifierStandIn devices;
    private TclDeviceStandIn tcl;

    public StandIns(int httpPort, int pushHttpPort, int pushCometPort, int ablePort) {
        weather = new WeatherStandIn();
        push = new PushStandIn(pushHttpPort, pushCometPort);
        cloud = new CloudStandIn(weather, push);
        upgrade = new UpgradeStandIn("ap.liebao.cn", APP_VERSION);
        crash = new CrashStandIn();
        able = new AbleStandIn(ablePort);
        stats = new StatsStandIn(0);
        http = new HttpStandIn(httpPort)
                .route(StatsStandIn.HOST, stats)
                .route("i.purifier.example", cloud)
                .route("i.smart.cmcm.com", cloud)
                .route("cloud.example", cloud)
                .route("weather.ksmobile.com", weather)
                .route("ap.liebao.cn", upgrade)
                .route("crash-report.example", crash)
                .route("crashreport.example", crash)
                .route("support.example", r -> "/html/service.html".equals(r.path)
                        ? Reply.html("<html><head><meta charset=\"utf-8\"><title>客户服务</title></head><body>"
                        + "<h1>客户服务</h1><p>服务热线与在线客服：工作日 9:00-18:00。</p></body></html>")
                        : Reply.text(404, "not found: " + r.path))
                .fallback(r -> "/standin/ping".equals(r.path) ? Reply.text(200, "standins")
                        : Reply.text(404, "no such host: " + r.host));
    }

    /** Starts the web hosts, the push server and the ABLE module. */
    public synchronized void start() throws IOException {
        try {
            http.start();
            push.start();
            able.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Starts the purifier devices (default set) and the TCL device, for the start command. */
    public synchronized void startDevices() throws Exception {
        devices = new PurifierStandIn();
        devices.start();
        tcl = new TclDeviceStandIn("A0:B1:C2:D3:E4:F5", "TCL-KJ", TCL_ROUTER_SSID, TCL_ROUTER_PASSWORD);
        tcl.start();
    }

    public synchronized void stop() {
        if (devices != null) {
            devices.stop();
        }
        if (tcl != null) {
            tcl.stop();
        }
        able.stop();
        push.stop();
        http.stop();
    }

    private static StandIns running;

    /**
     * Starts every stand-in on the real ports once per class loader. Returns the running set, or null
     * when another copy in this JVM (e.g. another Robolectric sandbox) already serves the ports: then
     * use the static helpers below, which reach the servers over their ports.
     */
    public static synchronized StandIns startAll() throws IOException {
        if (running != null) {
            return running;
        }
        StandIns s = new StandIns(HTTP_PORT, PUSH_HTTP_PORT, PUSH_COMET_PORT, ABLE_PORT);
        try {
            s.start();
        } catch (BindException e) {
            if (ping()) {
                return null;
            }
            throw e;
        }
        running = s;
        return s;
    }

    public static synchronized void stopAll() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        StandIns s = startAll();
        if (s == null) {
            System.out.println("standin: already running");
            return;
        }
        s.startDevices();
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stopAll));
        System.out.println("standin: HTTP on 127.0.0.1:" + HTTP_PORT + " (cloud, weather, upgrade, crash, support),"
                + " push on " + PUSH_HTTP_PORT + "/tcp " + PUSH_COMET_PORT + ", ABLE on udp " + ABLE_PORT
                + ", purifiers on 127.0.0.2-4 (udp 8090, tcp 8080/8012), TCL device (udp 30025)");
        Thread.currentThread().join();
    }

    // ---- helpers for tests: they reach the running stand-ins over their ports ----

    /** Pushes a private message to a push key (e.g. "PUSHB_" + uid); returns its mid. */
    public static long pushTo(String key, String message) throws IOException {
        Map<String, Object> r = Json.parseObject(call(PUSH_HTTP_PORT, "push.service.example", "POST",
                "/1/admin/push/private?key=" + enc(key), message));
        return ((Number) ((Map<?, ?>) r.get("data")).get("mid")).longValue();
    }

    /** The crash reports received so far: maps with host, path, query, checksum_ok, params. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> crashReports() throws IOException {
        return (List<Map<String, Object>>) Json.parse(call(HTTP_PORT, "crash-report.example", "GET",
                "/standin/reports", null));
    }

    /** A device reports an indoor PM2.5 reading taken at timeSec (Unix seconds). */
    public static void addReading(String did, long timeSec, int pm25) throws IOException {
        call(HTTP_PORT, "cloud.example", "POST",
                "/standin/reading?did=" + enc(did) + "&time=" + timeSec + "&pm25=" + pm25, "");
    }

    /** The device goes on or off line at the cloud (its users get a dev_online push). */
    public static void setDeviceOnline(String did, boolean online) throws IOException {
        call(HTTP_PORT, "cloud.example", "POST", "/standin/online?did=" + enc(did) + "&online=" + (online ? 1 : 0), "");
    }

    /** The device reports its status bytes (Base64) to the cloud (its users get a status_feed push). */
    public static void reportStatus(String did, String statusBase64) throws IOException {
        call(HTTP_PORT, "cloud.example", "POST", "/standin/status?did=" + enc(did) + "&status=" + enc(statusBase64), "");
    }

    /** The device is no longer of any account at the cloud. */
    public static void unbindDevice(String did) throws IOException {
        call(HTTP_PORT, "cloud.example", "POST", "/standin/unbind?did=" + enc(did), "");
    }

    /** The commands the app sent to a device through the cloud (index/send), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> cloudMessages(String did) throws IOException {
        return (List<String>) Json.parse(call(HTTP_PORT, "cloud.example", "GET", "/standin/messages?did=" + enc(did), null));
    }

    /** Publishes a newer release at the upgrade server. */
    public static void publishRelease(String version, String minimumVersion, String desc) throws IOException {
        call(HTTP_PORT, "ap.liebao.cn", "GET", "/standin/publish?version=" + enc(version) + "&min="
                + enc(minimumVersion) + "&desc=" + enc(desc), null);
    }

    static boolean ping() {
        try {
            return "standins".equals(call(HTTP_PORT, "standins", "GET", "/standin/ping", null));
        } catch (IOException e) {
            return false;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A plain HTTP/1.0 exchange with 127.0.0.1:port naming the host; returns the body, or throws on a status other than 200. */
    static String call(int port, String host, String method, String pathQuery, String body) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(10_000);
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write((method + " " + pathQuery + " HTTP/1.0\r\nHost: " + host + "\r\nContent-Length: " + b.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(b);
            out.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            in.transferTo(all);
            String text = all.toString(StandardCharsets.UTF_8);
            int split = text.indexOf("\r\n\r\n");
            String head = split < 0 ? text : text.substring(0, split);
            String[] status = head.split(" ", 3);
            if (status.length < 2 || !"200".equals(status[1])) {
                throw new IOException(host + pathQuery + ": " + head.split("\r\n")[0]);
            }
            return split < 0 ? "" : text.substring(split + 4);
        }
    }
}
