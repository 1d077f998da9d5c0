package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import standin.http.Json;
import standin.push.PushStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The push stand-in's comet channel and offline store, seen by a raw client speaking the wire the app's client uses. */
public class ServersPushTest {

    static String readLine(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        int c;
        // Reads one byte at a time up to LF, and trim then drops the CR, so "+h\r\n" gives "+h".
        while ((c = in.read()) != '\n') {
            b.append((char) c);
        }
        return b.toString().trim();
    }

    @Test
    public void subscribedKeyGetsPushAndOfflineStoreKeepsIt() throws Exception {
        PushStandIn push = new PushStandIn(0, 0);
        push.start();
        try (Socket s = new Socket("127.0.0.1", push.cometPort())) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            String key = "PUSHB_10000001";
            // The request is an array of three bulk strings: "sub", the key and "900". Each one is
            // sent as '$', its length, CRLF, the bytes and another CRLF.
            out.write(("*3\r\n$3\r\nsub\r\n$" + key.length() + "\r\n" + key + "\r\n$3\r\n900\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            assertEquals("+h", readLine(in));
            out.write('h');
            assertEquals("+h", readLine(in));

            long mid = push.push(key, "{\"msgtype\":\"notice\",\"msgbody\":{\"data\":{\"push_type\":2}}}", 0);
            String head = readLine(in);
            // The head line is one marker character followed by the body's byte count.
            // substring(1) drops the marker, and exactly that many bytes are read as the frame.
            byte[] body = in.readNBytes(Integer.parseInt(head.substring(1)));
            Map<String, Object> frame = Json.parseObject(new String(body, StandardCharsets.UTF_8));
            assertEquals(mid, ((Number) frame.get("mid")).longValue());
            assertEquals(0L, ((Number) frame.get("gid")).longValue());
            assertEquals("notice", ((Map<?, ?>) frame.get("msg")).get("msgtype"));

            // Offline fetch returns private messages newer than the mid the client already has.
            String base = "http://push.service.example:" + push.httpPort() + "/1/msg/get?k=" + key + "&p=0&m=";
            // Asking from mid - 1 returns the pushed message, but asking from mid returns nothing,
            // so the given mid itself is excluded.
            assertEquals(1, msgs(base + (mid - 1)).size());
            assertTrue(msgs(base + mid).isEmpty());
        } finally {
            push.stop();
        }
    }

    static List<?> msgs(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        Map<String, Object> r = Json.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return (List<?>) ((Map<?, ?>) r.get("data")).get("msgs");
    }
}
