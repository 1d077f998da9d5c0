// Stand-in for the kinfoc stats server (host www.baidu.com, port 80): the report-availability controller and the report upload.
package standin.stats;

import standin.http.HttpStandIn;
import standin.http.HttpStandIn.Reply;
import standin.http.HttpStandIn.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /controller/controller.php answers "dpr_con" while reporting is switched off (the app then
 * stops reporting) and "1" otherwise. POST /report takes one report per line, "table=NAME&k=v&...",
 * with product/ver/cmid in the query, and keeps each as a Report. It is a route of the shared
 * port-80 server (host HOST), or runs alone on its own port through start(), answering any host.
 */
public final class StatsStandIn implements HttpStandIn.Route {
    public static final String HOST = "www.baidu.com";

    /** One received report: its table and fields, and the query of the upload it came in. */
    public static final class Report {
        public final String table;
        public final Map<String, String> fields;
        public final Map<String, String> query;

        Report(String table, Map<String, String> fields, Map<String, String> query) {
            this.table = table;
            this.fields = fields;
            this.query = query;
        }
    }

    private final HttpStandIn own;
    private final List<Report> reports = new ArrayList<Report>();
    /** While true the controller tells the app not to report. */
    public volatile boolean reportingOff;

    public StatsStandIn(int port) {
        own = new HttpStandIn(port).fallback(this);
    }

    public void start() throws IOException {
        own.start();
    }

    public void stop() {
        own.stop();
    }

    /** The port it runs on alone (useful when constructed with port 0). */
    public int port() {
        return own.port();
    }

    /** Reports received so far, oldest first. */
    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<Report>(reports);
        }
    }

    @Override
    public Reply handle(Request request) {
        if (request.path.equals("/controller/controller.php")) {
            return Reply.text(200, reportingOff ? "dpr_con" : "1");
        }
        if (request.path.equals("/report") && "POST".equals(request.method)) {
            int count = 0;
            for (String line : request.bodyText().split("\n")) {
                Map<String, String> fields = HttpStandIn.parseQuery(line);
                String table = fields.remove("table");
                if (table != null) {
                    synchronized (reports) {
                        reports.add(new Report(table, fields, request.query));
                    }
                    count++;
                }
            }
            return Reply.text(200, String.valueOf(count));
        }
        return Reply.text(404, "not found: " + request.path);
    }
}
