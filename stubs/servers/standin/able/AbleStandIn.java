// Stand-in for an ABLE Wi-Fi module waiting to be activated: a UDP listener on 127.0.0.1 that takes the Wi-Fi credentials the ABLE DeviceActivator stand-in sends, joins when they are valid, and answers with its device id and a fresh validate key.
package standin.able;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Locale;

/**
 * Wire (both directions start with 'A','B'):
 * request  = 'A' 'B' type(u8) ssidLen(u8) ssid pwdLen(u8) pwd
 * answer   = 'A' 'B' 0 didLen(u8) did keyLen(u8) key
 * A module of the requested type answers only when it could join: the passphrase is empty (open
 * network) or 8-63 characters.
 */
public final class AbleStandIn {

    public static final int DEFAULT_PORT = 8099;

    private final int port;
    private final SecureRandom random = new SecureRandom();
    private DatagramSocket socket;

    public AbleStandIn(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (socket != null) {
            return;
        }
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        socket = s;
        Thread t = new Thread(() -> loop(s), "standin-able");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void loop(DatagramSocket s) {
        byte[] buf = new byte[600];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                byte[] answer = answer(buf, p.getLength());
                if (answer != null) {
                    s.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                if (s.isClosed()) {
                    return;
                }
            }
        }
    }

    synchronized byte[] answer(byte[] b, int len) {
        if (len < 5 || b[0] != 'A' || b[1] != 'B') {
            return null;
        }
        int type = b[2] & 0xff;
        int ssidLen = b[3] & 0xff;
        if (4 + ssidLen + 1 > len) {
            return null;
        }
        String ssid = new String(b, 4, ssidLen, StandardCharsets.UTF_8);
        int pwdLen = b[4 + ssidLen] & 0xff;
        if (5 + ssidLen + pwdLen > len) {
            return null;
        }
        String pwd = new String(b, 5 + ssidLen, pwdLen, StandardCharsets.UTF_8);
        boolean valid = ssid.length() > 0 && (pwd.isEmpty() || (pwd.length() >= 8 && pwd.length() <= 63));
        if (!valid) {
            return null;
        }
        String did = didFor(type);
        byte[] k = new byte[8];
        random.nextBytes(k);
        String key = HexFormat.of().formatHex(k);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('A');
        out.write('B');
        out.write(0);
        byte[] d = did.getBytes(StandardCharsets.US_ASCII);
        out.write(d.length);
        out.write(d, 0, d.length);
        byte[] kk = key.getBytes(StandardCharsets.US_ASCII);
        out.write(kk.length);
        out.write(kk, 0, kk.length);
        return out.toByteArray();
    }

    /** Each module type has one module with a MAC-style id of its own. */
    static String didFor(int type) {
        return String.format(Locale.ROOT, "AC:CF:23:%02X:%02X:%02X", type & 0xff, (type * 37) & 0xff, (type * 101) & 0xff);
    }
}
