// Stand-in for a TCL purifier's Wi-Fi module on the LAN: JSON discovery on UDP 30025 (replies XOR 0x54) and SmartConfig (credentials from the Elian stand-in, result to UDP 30744-30746).
package standin.tcl;

import com.mediatek.elian.ElianNative;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.json.JSONObject;

public final class TclDeviceStandIn {

    /** The subnet broadcast address of the phone's loopback Wi-Fi address (127.0.0.1/24). */
    public String broadcastAddress = "127.0.0.255";
    public String deviceAddress = "127.0.0.1";
    public int discoveryPort = 30025;
    public int elianPort = ElianNative.PORT;
    public int[] resultPorts = {30744, 30745, 30746};

    public final String mac;
    public final String name;
    public String model = "KJ300F-A1";
    public String vendor = "ralsadex";
    public String firmware = "1.0.3";
    public String deviceTypeId = "2000001000";
    /** The device's own password, sent in its discovery reply. */
    public String pass = "";

    /** The Wi-Fi network the device can join; credentials for any other are not answered. */
    public final String routerSsid;
    public final String routerPassword;
    /** The network the device has joined through SmartConfig, null before. */
    public volatile String joinedSsid;

    private DatagramSocket discoverySocket;
    private DatagramSocket elianSocket;
    private DatagramSocket sendSocket;
    private SocketAddress answeredRound;

    public TclDeviceStandIn(String mac, String name, String routerSsid, String routerPassword) {
        this.mac = mac;
        this.name = name;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
    }

    public void start() throws Exception {
        sendSocket = new DatagramSocket(new InetSocketAddress(deviceAddress, 0));
        discoverySocket = new DatagramSocket(new InetSocketAddress(broadcastAddress, discoveryPort));
        elianSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", elianPort));
        loop("TclDiscovery", discoverySocket, true);
        loop("TclSmartConfig", elianSocket, false);
    }

    public void stop() {
        for (DatagramSocket s : new DatagramSocket[] {discoverySocket, elianSocket, sendSocket}) {
            if (s != null) {
                s.close();
            }
        }
    }

    private void loop(String threadName, final DatagramSocket socket, final boolean discovery) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                    if (discovery) {
                        onProbe(p);
                    } else {
                        onCredentials(p);
                    }
                } catch (Exception e) {
                    // a closed socket ends the loop; a malformed datagram is dropped
                }
            }
        }, threadName);
        t.setDaemon(true);
        t.start();
    }

    /** The probe comes XOR-coded with the phone's key, which is empty, so it is plain JSON. */
    private void onProbe(DatagramPacket p) throws Exception {
        JSONObject probe = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
        if (!"finddevice".equals(probe.optString("action"))) {
            return;
        }
        JSONObject reply = new JSONObject();
        reply.put("msgid", "servdev_probe");
        reply.put("msg_type", "probe_ack");
        reply.put("msg_seq", probe.optInt("msg_seq"));
        reply.put("protocol_seq", probe.optInt("protocol_seq"));
        reply.put("name", HexFormat.of().formatHex(name.getBytes(StandardCharsets.UTF_8)));
        reply.put("pass", pass);
        reply.put("citynum", "");
        reply.put("indic_ver", "1.0");
        reply.put("device_type_id", deviceTypeId);
        reply.put("device_model", model);
        reply.put("master_vendor", vendor);
        reply.put("indic_files_path", "");
        reply.put("wifi_module_vendor", "mediatek");
        reply.put("wifi_module_model", "MT7681");
        reply.put("wifi_module_mac", mac);
        reply.put("wifi_module_firm_ver", firmware);
        reply.put("cloudserv_url", "");
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < out.length; i++) {
            out[i] ^= 0x54;
        }
        sendSocket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
    }

    /** One Elian datagram: [auth][len][ssid][len][password][len][custom = phone IP]. */
    private void onCredentials(DatagramPacket p) throws Exception {
        byte[] d = p.getData();
        int at = p.getOffset() + 1;
        String[] fields = new String[3];
        for (int i = 0; i < 3; i++) {
            int len = d[at++] & 0xFF;
            fields[i] = new String(d, at, len, StandardCharsets.UTF_8);
            at += len;
        }
        // one answer per transmission round (each round sends from its own socket)
        if (p.getSocketAddress().equals(answeredRound)
                || !fields[0].equals(routerSsid) || !fields[1].equals(routerPassword)) {
            return;
        }
        answeredRound = p.getSocketAddress();
        joinedSsid = fields[0];
        // the custom info is the phone's IP ("no ip" without Wi-Fi: then the sender's address)
        InetAddress phone = p.getAddress();
        if (fields[2].matches("\\d{1,3}(\\.\\d{1,3}){3}") && InetAddress.getByName(fields[2]).isLoopbackAddress()) {
            phone = InetAddress.getByName(fields[2]);
        }
        byte[] done = new JSONObject().put("action", "smartconfigdone").put("wifi_module_mac", mac)
                .toString().getBytes(StandardCharsets.UTF_8);
        for (int port : resultPorts) {
            sendSocket.send(new DatagramPacket(done, done.length, phone, port));
            Thread.sleep(50);
        }
    }
}
