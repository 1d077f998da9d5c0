// Stand-in for the web hosts the app calls over HTTP: one server on 127.0.0.1 (port 80 by default) routing each request by its Host header.
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpStandIn {

    /** Answers the requests of one host. */
    public interface Route {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        /** Host name without the port, lower case. */
        public final String host;
        /** Path with repeated slashes folded, as a web server cleans it. */
        public final String path;
        /** Query exactly as it came on the request line, or "". */
        public final String rawQuery;
        public final Map<String, String> query;
        public final byte[] body;

        public Request(String method, String host, String path, String rawQuery, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.rawQuery = rawQuery == null ? "" : rawQuery;
            this.query = parseQuery(this.rawQuery);
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final int port;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private Route fallback;
    private HttpServer server;
    private ExecutorService pool;

    public HttpStandIn(int port) {
        this.port = port;
    }

    /** Sends the requests for this host (any port) to the route. */
    public HttpStandIn route(String host, Route route) {
        routes.put(host.toLowerCase(Locale.ROOT), route);
        return this;
    }

    /** Route for requests whose host has none of its own. */
    public HttpStandIn fallback(Route route) {
        this.fallback = route;
        return this;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        s.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http-" + port);
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            pool.shutdownNow();
        }
    }

    /** The bound port (useful when constructed with port 0). */
    public synchronized int port() {
        return server == null ? port : server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? "" : hostHeader.toLowerCase(Locale.ROOT);
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                host = host.substring(0, colon);
            }
            // The request target as it came: "//1/x" would parse as an authority, so it is split here.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            path = path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");
            Request req = new Request(ex.getRequestMethod(), host, path,
                    q < 0 ? "" : target.substring(q + 1), ex.getRequestBody().readAllBytes());
            Route route = routes.get(host);
            if (route == null) {
                route = fallback;
            }
            reply = route == null ? Reply.text(404, "no such host: " + host) : route.handle(req);
        } catch (RuntimeException | IOException e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Splits a query into its values, decoding %xx where it can (values the app sends unencoded stay as they came). */
    public static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> m = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return m;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            // A plus sign stays a plus here, unlike URLDecoder on its own, which turns it into a
            // space; text that URLDecoder cannot decode, such as a lone %, is returned unchanged
            // rather than raising an exception.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
