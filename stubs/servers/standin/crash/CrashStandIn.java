// Stand-in for the crash-report servers (crash-report.example/Api/index, crashreport.example): records each report GET and checks its calc value, the CRC32 of the URL plus the placeholder salt as the app computes it.
package standin.crash;

import standin.http.HttpStandIn;
import standin.http.HttpStandIn.Reply;
import standin.http.HttpStandIn.Request;
import standin.http.HttpStandIn.Route;
import standin.http.Json;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public final class CrashStandIn implements Route {

    /** The placeholder salt the app appends as "&calc=<salt>" before taking the CRC32. */
    public static final String SALT = "examplevendor";

    /** One report as it arrived. */
    public static final class Report {
        public final String host, path, rawQuery;
        public final Map<String, String> params;
        public final boolean checksumOk;

        Report(String host, String path, String rawQuery, boolean checksumOk) {
            this.host = host;
            this.path = path;
            this.rawQuery = rawQuery;
            this.params = HttpStandIn.parseQuery(rawQuery);
            this.checksumOk = checksumOk;
        }
    }

    private final List<Report> reports = new ArrayList<>();

    @Override
    public synchronized Reply handle(Request r) {
        if ("/standin/reports".equals(r.path)) {
            List<Object> l = new ArrayList<>();
            for (Report x : reports) {
                l.add(Json.obj("host", x.host, "path", x.path, "query", x.rawQuery, "checksum_ok", x.checksumOk,
                        "params", x.params));
            }
            return Reply.json(l);
        }
        boolean ok = checksumOk(r.host, r.path, r.rawQuery);
        reports.add(new Report(r.host, r.path, r.rawQuery, ok));
        return ok ? Reply.text(200, "ok") : Reply.text(400, "bad calc");
    }

    /**
     * The app signs "http://host/path?query" (without its own calc) followed by "&calc=" + SALT with
     * CRC32 over its bytes, and sends the decimal value as the last calc parameter.
     */
    static boolean checksumOk(String host, String path, String rawQuery) {
        int at = rawQuery.lastIndexOf("&calc=");
        if (at < 0) {
            return false;
        }
        String signed = "http://" + host + path + "?" + rawQuery.substring(0, at) + "&calc=" + SALT;
        CRC32 crc = new CRC32();
        crc.update(signed.getBytes(StandardCharsets.UTF_8));
        return Long.toString(crc.getValue()).equals(rawQuery.substring(at + "&calc=".length()));
    }
}
