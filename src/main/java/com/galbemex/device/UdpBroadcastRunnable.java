/*
 * Searches the local network for devices over UDP. It opens a socket, sends a one-byte probe and
 * then device-info request packets to port 8090, and listens until timeoutMillis has passed. Each
 * reply whose command is 20 becomes a WifiDeviceInfo handed to the listener. Up to 2000 ms, the
 * requests are all sent on the calling thread before listening starts; a longer timeout hands them
 * to a UdpSearchSender thread that shares the socket while this thread receives. Even after an
 * exception, run closes the socket, interrupts that thread and calls onSearchFinished.
 */
package com.galbemex.device;

import static com.cm.base.log.CmLogger.debug;
import static com.cm.base.log.CmLogger.debugFormatted;
import static com.cm.base.log.CmLogger.info;
import static com.cm.base.log.CmLogger.infoFormatted;
import static com.cm.base.log.CmLogger.warn;
import static com.cm.base.log.CmLogger.warnWithThrowable;

import android.os.SystemClock;

import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;
import com.galbemex.wifi.WifiCmdDataPackage;
import com.galbemex.wifi.WifiDeviceInfo;
import com.galbemex.wifi.cmd.DeviceInfoResponse;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.network.BroadcastAddress;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * 扫描局域网中 UDP广播的单元
 * action: 发送探测包的单元
 */
public final class UdpBroadcastRunnable implements Runnable {

    private static final String TAG = "UDPBroadcast";

    /** Setting that points the all-hosts probe at another address (a test host); unset, it is 255.255.255.255. */
    public static final String PROBE_ADDRESS_PROPERTY = "galbemex.probe.address";

    /**
     * From BroadcastAddress. When it is null, sendSearchPackets falls back to the probe property
     * or 255.255.255.255.
     */
    private String targetAddress = null;

    private DatagramSocket socket = null;

    /**
     * Reused for every reply, backed by one 256-byte array.
     */
    private DatagramPacket receivePacket = null;

    private DeviceSearchListener listener = null;

    /**
     * Bounds the receive loop and also chooses how search packets are sent.
     */
    private long timeoutMillis = 2000;

    /**
     * Only set when timeoutMillis exceeds 2000.
     */
    private Thread retryThread = null;

    /**
     * @param listener      监听
     * @param timeoutMillis 超时时间
     */
    public UdpBroadcastRunnable(DeviceSearchListener listener,
                                long timeoutMillis) {

        targetAddress = BroadcastAddress.getInstance().broadcastAddress;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;

        byte[] receiveData = new byte[256];
        receivePacket = new DatagramPacket(receiveData, receiveData.length);
    }

    /**
     * @param listener 监听
     */
    public UdpBroadcastRunnable(DeviceSearchListener listener) {
        this(listener, 2000);
        // Only this constructor logs the instance.
        debug(TAG, "**** new UDPBroadcastRunnable(0x" + Integer.toHexString(hashCode()) + ") ****");
    }

    @Override
    public final void run() {
        try {
            info(TAG, " init upd search socket ");
            // Created unbound so setReuseAddress applies before the first send binds it to an
            // ephemeral port.
            socket = new DatagramSocket(null);
            // Each receive blocks at most 2 s, so the total wait can pass timeoutMillis by up to
            // that. For example, a receive started at 1990 ms can return at 3990 ms.
            socket.setSoTimeout(2000);
            socket.setReuseAddress(true);
            sendProbe();
            sendSearchPackets();
            receiveResponses();
        } catch (Exception e) {
            warnWithThrowable(TAG, "search(use udp socket) exception", e);
        } finally {
            infoFormatted(TAG, "finish upd search (0x%s)", Integer.toHexString(hashCode()));
            if (socket != null) {
                socket.close();
            }
            if (retryThread != null) {
                retryThread.interrupt();
                retryThread = null;
            }
            if (listener != null) {
                listener.onSearchFinished();
            }
        }
    }

    /**
     * 发送广播探测包，失败时最多重试 MAX_RETRY_COUNT(3) 次
     */
    private void sendProbe() throws IOException {

        // Allows four attempts: the first plus three retries, 1 s apart. The fourth failure
        // rethrows, which makes run skip the search. An interrupt while waiting becomes an
        // IOException.
        int MAX_RETRY_COUNT = 3;
        int retryCount = 0;
        while (true) {
            try {
                InetAddress target = InetAddress.getByName(System.getProperty(PROBE_ADDRESS_PROPERTY, "255.255.255.255"));
                String send = "a";
                byte[] sendPcketData = (send).getBytes();
                DatagramPacket sendPacket = new DatagramPacket(sendPcketData, sendPcketData.length, target, 8090);
                socket.send(sendPacket);
                break;
            } catch (IOException e) {
                retryCount++;
                if (retryCount > MAX_RETRY_COUNT) {
                    warn(TAG, "greater than MAX_RETRY_COUNT(3), finish wait or retry");
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    throw new IOException("create udp socket failed");
                }
            }
        }


    }

    /**
     * 接收广播结果
     */
    private void receiveResponses() {
        info(TAG, "begin receive data");
        long beginTime = SystemClock.uptimeMillis();
        // The deadline is measured with uptimeMillis from the start of receiving, after all
        // packets on the short-timeout path have gone out.
        while (!Thread.currentThread().isInterrupted() && SystemClock.uptimeMillis() - beginTime < this.timeoutMillis) {
            try {
                //这里阻塞在接收action
                socket.receive(receivePacket);
                // getData returns the whole 256-byte array, so the dump and parsing see all of it
                // whatever the reply's length.
                byte[] buff = (receivePacket.getData());


                // Builds a hex dump of two uppercase digits and a space per byte; 0x0A becomes "0A
                // ".
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < buff.length; i++) {
                    String c = Integer.toHexString(0xff & buff[i]);
                    if (c.length() == 1) {
                        c = "0" + c;
                    }
                    b.append(c.toUpperCase() + " ");
                }

                debug("COMMONDEBUG", "udp receive buffer: " + b.toString());

                // 解析传入数据的指令
                short cmd;
                cmd = WifiCmdDataPackage.parseCmd(buff);
                // 返回的cmd不是 0x0014 则放弃
                if (cmd != 20) {
                    continue;
                }
                WifiCmdDataPackage pkg =
                        new WifiCmdDataPackage(
                                (short) 20,
                                buff);
                // 数据长度不为0则说命解析成功并执行下一步
                if (pkg.dataLength != 0) {
                    // 创建返回包实例
                    DeviceInfoResponse wifiDeviceInfo =
                            new DeviceInfoResponse(pkg);
                    {
                        if (listener != null) {
                            String serial = wifiDeviceInfo.getSerial();
                            String version = wifiDeviceInfo.getName();
                            String macAddress = wifiDeviceInfo.getMacAddress();

                            String nameFromTcpInfo = wifiDeviceInfo.getName();
                            // A null name gives "Unknown". Otherwise colons are removed. If the
                            // original name had 17 or more characters, it is replaced by the
                            // default name plus "_" and the last four stripped characters:
                            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then
                            // "<default>_EEFF". Shorter names keep the colon-stripped form.
                            String realName = "Unknown";
                            if (nameFromTcpInfo != null) {
                                realName = nameFromTcpInfo.replace(":", "");

                                if (nameFromTcpInfo.length() >= 17) {
                                    String suffix = realName.substring(realName.length() - 4, realName
                                            .length());
                                    realName = AppHolder.getInstance().app
                                            .getString(R.string.dev_name_default) + "_" + suffix;
                                }
                            }


                            byte[] key = wifiDeviceInfo.key;

                            byte[] status = wifiDeviceInfo.token == null ? null :
                                    wifiDeviceInfo.token;

                            // Only a flag of exactly 0x01 counts as true.
                            boolean passwordFlag = wifiDeviceInfo.flag == 0x01;

                            int tcpVersion = wifiDeviceInfo.version;


                            // The fields a UDP reply does not carry are passed as null or 0.
                            WifiDeviceInfo device = new WifiDeviceInfo(serial, version,
                                    macAddress,
                                    realName, key,
                                    null, status, null, 0, 0, 0, 0, passwordFlag, tcpVersion);

                            listener.onDeviceFound(device);
                        }
                        debug(TAG, "localConnect udp 扫描到： " + wifiDeviceInfo.getName() + " " + wifiDeviceInfo.getSerial());
                        infoFormatted(TAG, "============find device in(0x%s)==============", Integer.toHexString(hashCode()));
                        info(TAG, "ip:" + wifiDeviceInfo.getSerial());
                        info(TAG, "mac:" + wifiDeviceInfo.getName());
                        info(TAG, "version:" + wifiDeviceInfo.getMacAddress());
                        info(TAG, "status: " + AesCrypto
                                .toHex(wifiDeviceInfo.token));
                        info(TAG, "passwordFlag:" + wifiDeviceInfo.flag);
                        debug("COMMONDEBUG", "udp pid: " + wifiDeviceInfo.version);
                    }
                }
            } catch (SocketTimeoutException e) {
                warn(TAG, "receive timeout");
            } catch (Exception e) {
                warnWithThrowable(TAG, "onReceive Exception", e);
            }
        }
    }

    /**
     * 将指令广播到wifi，等待响应
     */
    private void sendSearchPackets() throws IOException {
        InetAddress address = InetAddress
                .getByName(this.targetAddress == null ? System.getProperty(PROBE_ADDRESS_PROPERTY, "255.255.255.255")
                        : this.targetAddress);
        DeviceInfoResponse idrp = new DeviceInfoResponse();
        DatagramPacket packet = new DatagramPacket(idrp.encode(), idrp.encode().length, address, 8090);
        long timeout =  this.timeoutMillis;
        UdpSearchSender searchTask;

        // Sends 20 packets with 19 waits of 110 ms, about 2.09 s, before receiving begins. An
        // interrupt during a wait is printed and sending continues.
        if (timeout <= 2000) {
            int count = 0;
            do {
                count++;
                socket.send(packet);
                if (count <= 19) {
                    try {
                        Thread.sleep(110);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (count <= 19);
            debugFormatted(TAG, "send udp search packet (0x%s)", Integer.toHexString(hashCode()));
        } else {
            // Rounds up to one send per started 2 s. A timeout of 5000 gives 6999 / 2000 = 3
            // sends.
            int repeatCount = (int) (timeout + 2000 - 1) / 2000;
            searchTask = new UdpSearchSender(socket, packet, repeatCount);
            // Runs alongside receiveResponses on the same socket and is interrupted in run's
            // finally block.
            retryThread = new Thread(searchTask);
            retryThread.start();
        }
    }
}
