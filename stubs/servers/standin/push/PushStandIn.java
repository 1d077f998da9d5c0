// Stand-in for the gopush-style push server (push.service.example:8090): HTTP /1/time/get, /1/server/get, /1/msg/get and /1/admin/push/private, and the TCP comet channel in Redis (RESP) form with heartbeats and message pushes.
package standin.push;

import standin.http.HttpStandIn;
import standin.http.HttpStandIn.Reply;
import standin.http.HttpStandIn.Request;
import standin.http.Json;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushStandIn {

    /** Reply codes as the gopush web API gives them. */
    static final int OK = 0, PARAM_ERR = 65534;
    /** Messages are kept this long unless the push says otherwise. */
    static final long DEFAULT_EXPIRE_SEC = 7 * 24 * 3600;
    static final byte[] HEARTBEAT_REPLY = "+h\r\n".getBytes(StandardCharsets.US_ASCII);
    static final byte[] PARAM_REPLY = "-p\r\n".getBytes(StandardCharsets.US_ASCII);

    static final class Message {
        final String msg;
        final long mid, gid, expireAt;

        Message(String msg, long mid, long gid, long expireAt) {
            this.msg = msg;
            this.mid = mid;
            this.gid = gid;
            this.expireAt = expireAt;
        }

        /** {"msg":…,"mid":N,"gid":N}: the message goes in as JSON when it is JSON, else as a string. */
        String frame() {
            Object m = Json.isStructured(msg) ? new Json.Raw(msg.trim()) : msg;
            return Json.write(Json.obj("msg", m, "mid", mid, "gid", gid));
        }
    }

    private final HttpStandIn http;
    private final int cometPort;
    private ServerSocket comet;
    private Thread acceptor;
    private long lastTimeId;
    private final Map<String, List<Message>> privateMessages = new ConcurrentHashMap<>();
    private final Map<String, Set<Conn>> subscribers = new ConcurrentHashMap<>();

    public PushStandIn(int httpPort, int cometPort) {
        this.http = new HttpStandIn(httpPort).fallback(this::web);
        this.cometPort = cometPort;
    }

    public synchronized void start() throws IOException {
        if (comet != null) {
            return;
        }
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), cometPort));
        comet = s;
        http.start();
        acceptor = new Thread(this::acceptLoop, "standin-push-comet");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        http.stop();
        if (comet != null) {
            try {
                comet.close();
            } catch (IOException ignored) {
            }
            comet = null;
        }
        for (Set<Conn> set : subscribers.values()) {
            for (Conn c : set) {
                c.close();
            }
        }
        subscribers.clear();
    }

    public int httpPort() {
        return http.port();
    }

    public synchronized int cometPort() {
        return comet == null ? cometPort : comet.getLocalPort();
    }

    /** Time ids are in units of 100 ns and never repeat; message ids are time ids. */
    public synchronized long timeId() {
        long t = System.currentTimeMillis() * 10000L;
        lastTimeId = Math.max(t, lastTimeId + 1);
        return lastTimeId;
    }

    /**
     * Pushes a private message (gid 0) to a key: it is stored for /1/msg/get and written at once to
     * every comet connection subscribed with the key. Returns its mid.
     */
    public long push(String key, String msg, long expireSec) {
        long now = System.currentTimeMillis();
        Message m = new Message(msg, timeId(), 0, now + 1000L * (expireSec > 0 ? expireSec : DEFAULT_EXPIRE_SEC));
        privateMessages.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(m);
        Set<Conn> conns = subscribers.get(key);
        if (conns != null) {
            for (Conn c : conns) {
                c.send(m);
            }
        }
        return m.mid;
    }

    // ---- HTTP ----

    private Reply web(Request r) {
        Map<String, String> q = r.query;
        switch (r.path) {
            case "/1/time/get":
                return Reply.json(Json.obj("ret", OK, "data", Json.obj("timeid", timeId())));
            case "/1/server/get": {
                if (q.getOrDefault("k", "").isEmpty()) {
                    return Reply.json(Json.obj("ret", PARAM_ERR));
                }
                String host = r.host.isEmpty() ? "127.0.0.1" : r.host;
                return Reply.json(Json.obj("ret", OK, "data", Json.obj("server", host + ":" + cometPort())));
            }
            case "/1/msg/get":
                return offline(q);
            case "/1/admin/push/private": {
                String key = q.getOrDefault("key", "");
                if (key.isEmpty() || r.body.length == 0) {
                    return Reply.json(Json.obj("ret", PARAM_ERR));
                }
                long mid = push(key, r.bodyText(), parseLong(q.get("expire"), 0));
                return Reply.json(Json.obj("ret", OK, "data", Json.obj("mid", mid)));
            }
            default:
                return Reply.text(404, "not found: " + r.path);
        }
    }

    /** Private messages of key k newer than mid m, unexpired; there are no public messages (pmsgs is empty). */
    private Reply offline(Map<String, String> q) {
        String key = q.getOrDefault("k", "");
        if (key.isEmpty()) {
            return Reply.json(Json.obj("ret", PARAM_ERR));
        }
        long m = parseLong(q.get("m"), 0);
        long now = System.currentTimeMillis();
        List<Object> msgs = new ArrayList<>();
        for (Message x : privateMessages.getOrDefault(key, List.of())) {
            if (x.mid > m && x.expireAt > now) {
                msgs.add(new Json.Raw(x.frame()));
            }
        }
        return Reply.json(Json.obj("ret", OK, "data", Json.obj("msgs", msgs, "pmsgs", List.of())));
    }

    private static long parseLong(String s, long dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- comet ----

    private void acceptLoop() {
        ServerSocket s = comet;
        while (s != null && !s.isClosed()) {
            try {
                Socket socket = s.accept();
                Thread t = new Thread(() -> new Conn(socket).run(), "standin-push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One comet connection: "sub" with key and heartbeat first, then "h" heartbeats; pushes are written to it. */
    final class Conn {
        final Socket socket;
        OutputStream out;
        String key;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                socket.setSoTimeout(60_000);
                InputStream in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                List<String> cmd = readCommand(in);
                if (cmd.size() < 3 || !"sub".equalsIgnoreCase(cmd.get(0)) || cmd.get(1).isEmpty()) {
                    write(PARAM_REPLY);
                    return;
                }
                int heartbeat;
                try {
                    heartbeat = Integer.parseInt(cmd.get(2).trim());
                } catch (NumberFormatException e) {
                    write(PARAM_REPLY);
                    return;
                }
                if (heartbeat <= 0) {
                    write(PARAM_REPLY);
                    return;
                }
                key = cmd.get(1);
                // A client that misses its heartbeat by the same interval again is dropped.
                socket.setSoTimeout((int) Math.min(Integer.MAX_VALUE, heartbeat * 2000L));
                subscribers.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(this);
                // The first heartbeat reply tells the client the subscription is in place.
                write(HEARTBEAT_REPLY);
                while (true) {
                    int c = in.read();
                    if (c < 0) {
                        return;
                    }
                    if (c == 'h') {
                        write(HEARTBEAT_REPLY);
                    } else if (c == '*') {
                        List<String> next = readArrayAfterStar(in);
                        if (!next.isEmpty() && "h".equals(next.get(0))) {
                            write(HEARTBEAT_REPLY);
                        }
                    }
                    // Line ends and anything else between heartbeats are skipped.
                }
            } catch (SocketTimeoutException e) {
                // heartbeat missed
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
            }
        }

        synchronized void write(byte[] b) throws IOException {
            out.write(b);
            out.flush();
        }

        void send(Message m) {
            byte[] body = m.frame().getBytes(StandardCharsets.UTF_8);
            byte[] head = ("$" + body.length + "\r\n").getBytes(StandardCharsets.US_ASCII);
            try {
                synchronized (this) {
                    out.write(head);
                    out.write(body);
                    out.write(new byte[]{'\r', '\n'});
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (key != null) {
                Set<Conn> set = subscribers.get(key);
                if (set != null) {
                    set.remove(this);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads one RESP array of bulk strings: *N\r\n then N times $len\r\nbytes\r\n. */
    static List<String> readCommand(InputStream in) throws IOException {
        int c = in.read();
        if (c != '*') {
            throw new IOException("expected a RESP array");
        }
        return readArrayAfterStar(in);
    }

    static List<String> readArrayAfterStar(InputStream in) throws IOException {
        int n = Integer.parseInt(readLine(in).trim());
        List<String> args = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            if (in.read() != '$') {
                throw new IOException("expected a bulk string");
            }
            int len = Integer.parseInt(readLine(in).trim());
            byte[] b = in.readNBytes(len);
            if (b.length < len) {
                throw new EOFException();
            }
            readLine(in);
            args.add(new String(b, StandardCharsets.UTF_8));
        }
        return args;
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c < 0) {
                throw new EOFException();
            }
            if (c == '\n') {
                int len = b.length();
                return len > 0 && b.charAt(len - 1) == '\r' ? b.substring(0, len - 1) : b.toString();
            }
            b.append((char) c);
        }
    }
}
