// Stand-in for the upgrade server (ap.liebao.cn/upgrade): compares current_version with its newest release, answers type/url/md5/version/desc, and serves the release's APK at that url.
package standin.upgrade;

import standin.http.HttpStandIn.Reply;
import standin.http.HttpStandIn.Request;
import standin.http.HttpStandIn.Route;
import standin.http.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradeStandIn implements Route {

    /** Answer types: 0 up to date, 1 optional, 2 recommended (a newer major or minor), 3 forced (below the minimum). */
    public static final int NONE = 0, OPTIONAL = 1, RECOMMENDED = 2, FORCED = 3;

    private final String host;
    private String newest;
    private String minimum;
    private String desc;
    private byte[] apk;
    private String md5;

    /** @param host the host name the download url names */
    public UpgradeStandIn(String host, String newest) {
        this.host = host;
        publish(newest, "0", "");
    }

    /** Makes a release the newest one; versions below minimum must upgrade. */
    public synchronized void publish(String version, String minimumVersion, String description) {
        newest = version;
        minimum = minimumVersion;
        desc = description;
        apk = buildApk(version);
        md5 = md5Hex(apk);
    }

    @Override
    public synchronized Reply handle(Request r) {
        if ("/upgrade/index.php".equals(r.path)) {
            String current = r.query.get("current_version");
            if (current == null || current.isEmpty()) {
                return Reply.json(Json.obj("ret", 1, "msg", Json.obj("error", "缺少参数 current_version")));
            }
            int type = type(current);
            String text = type == NONE ? "当前已是最新版本 " + current
                    : (desc.isEmpty() ? "发现新版本 " + newest : desc);
            return Reply.json(Json.obj("ret", 0, "data", Json.obj(
                    "type", type, "url", downloadUrl(), "md5", md5, "version", newest, "desc", text)));
        }
        if (r.path.equals(downloadPath())) {
            return new Reply(200, "application/vnd.android.package-archive", apk);
        }
        if ("/standin/publish".equals(r.path) && r.query.containsKey("version")) {
            publish(r.query.get("version"), r.query.getOrDefault("min", "0"), r.query.getOrDefault("desc", ""));
            return Reply.json(Json.obj("ret", 0, "url", downloadUrl(), "md5", md5));
        }
        return Reply.text(404, "not found: " + r.path);
    }

    int type(String current) {
        if (compare(current, newest) >= 0) {
            return NONE;
        }
        if (compare(current, minimum) < 0) {
            return FORCED;
        }
        String[] c = current.split("\\."), n = newest.split("\\.");
        for (int k = 0; k < 2; k++) {
            if (part(c, k) != part(n, k)) {
                return RECOMMENDED;
            }
        }
        return OPTIONAL;
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Long.compare(part(x, k), part(y, k));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long part(String[] p, int k) {
        if (k >= p.length) {
            return 0;
        }
        try {
            return Long.parseLong(p[k].replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String downloadPath() {
        return "/upgrade/download/AirPurifier_" + newest + ".apk";
    }

    public synchronized String downloadUrl() {
        return "http://" + host + downloadPath();
    }

    /** An APK is a zip; this one carries the release's version. */
    static byte[] buildApk(String version) {
        try {
            // Unlike a real APK, this archive holds no AndroidManifest.xml, code or signature, so
            // a client can download it and match its MD5, but Android's package installer refuses
            // to install it.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("META-INF/version.txt"));
                z.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
