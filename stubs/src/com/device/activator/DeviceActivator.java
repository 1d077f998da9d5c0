// Stand-in for the ABLE activation SDK (com.device.activator): sends the Wi-Fi credentials to the waiting module over UDP on this machine (able.host/able.port, default 127.0.0.1:8099) until it answers with its id and validate key, or able.timeout ms pass.
package com.device.activator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class DeviceActivator {
    /** Time between two sends of the credentials. */
    static final int RESEND_MS = 500;

    private final int type;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The activation in progress; a stopped or replaced one sees another value and ends. */
    private volatile Object current;

    /** @param type the module family (the wire carries it so only that family answers) */
    public DeviceActivator(Context context, int type) {
        this.type = type;
    }

    public synchronized void start(String ssid, String password, ActivatorListener listener) {
        Object token = new Object();
        current = token;
        Thread worker = new Thread(() -> run(token, ssid == null ? "" : ssid, password == null ? "" : password,
                listener), "able-activator");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        current = null;
    }

    private void run(Object token, String ssid, String password, ActivatorListener listener) {
        long timeout = Long.getLong("able.timeout", 60_000L);
        int port = Integer.getInteger("able.port", 8099);
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress host = InetAddress.getByName(System.getProperty("able.host", "127.0.0.1"));
            byte[] request = request(ssid, password);
            socket.setSoTimeout(RESEND_MS);
            long end = System.currentTimeMillis() + timeout;
            byte[] buf = new byte[256];
            while (current == token && System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(request, request.length, host, port));
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    DeviceBindInfo info = parse(buf, p.getLength());
                    if (info != null) {
                        List<DeviceBindInfo> found = new ArrayList<>();
                        found.add(info);
                        post(token, () -> listener.onDevicesFound(found));
                        return;
                    }
                } catch (SocketTimeoutException e) {
                    // no answer yet: send again
                }
            }
            if (current == token) {
                post(token, () -> listener.onError(new TimeoutException("no module answered in " + timeout + " ms")));
            }
        } catch (IOException e) {
            if (current == token) {
                post(token, () -> listener.onError(e));
            }
        }
    }

    /** Runs on the main thread unless the activator was stopped meanwhile. */
    private void post(Object token, Runnable r) {
        main.post(() -> {
            if (current == token) {
                r.run();
            }
        });
    }

    /** 'A' 'B' type ssidLen ssid pwdLen pwd. */
    private byte[] request(String ssid, String password) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('A');
        out.write('B');
        out.write(type);
        out.write(Math.min(s.length, 255));
        out.write(s, 0, Math.min(s.length, 255));
        out.write(Math.min(p.length, 255));
        out.write(p, 0, Math.min(p.length, 255));
        return out.toByteArray();
    }

    /** 'A' 'B' 0 didLen did keyLen key, or null for anything else. */
    private static DeviceBindInfo parse(byte[] b, int len) {
        if (len < 5 || b[0] != 'A' || b[1] != 'B' || b[2] != 0) {
            return null;
        }
        int didLen = b[3] & 0xff;
        if (4 + didLen + 1 > len) {
            return null;
        }
        int keyLen = b[4 + didLen] & 0xff;
        if (5 + didLen + keyLen > len) {
            return null;
        }
        return new DeviceBindInfo(new String(b, 4, didLen, StandardCharsets.US_ASCII),
                new String(b, 5 + didLen, keyLen, StandardCharsets.US_ASCII));
    }
}
