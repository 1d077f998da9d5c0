/*
 * Listens on one UDP socket for the device's JSON reply during provisioning. Each datagram is
 * parsed into a UdpMessage. The first message whose action equals configDoneValue while running is
 * true clears running and broadcasts the success action with the MAC to this app. The loop ends
 * when running is false and another receive returns, or on an IOException, such as the socket
 * being closed by stop; the socket is then closed.
 */
package com.ralsadex.smartconfig;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UdpReceiveThread implements Runnable {
    private static final String LOG_TAG = "SmartConfig.UDPReceiveThread";

    private DatagramPacket packet;
    private DatagramSocket socket;
    private Context appContext;

    public UdpReceiveThread(DatagramSocket socket, Context context) {
        this.socket = socket;
        this.appContext = context;
        Log.v(LOG_TAG, "set up UDP listener thread...");
    }

    public final void run() {
        try {
            Log.v(LOG_TAG, "UDP run...");
            while (SmartConfigTask.running) {
                // receive config result info from device
                byte[] message = new byte[1024];
                // Datagrams longer than 1024 bytes are cut to the buffer, and only
                // packet.getLength() bytes are decoded, in the default charset.
                packet = new DatagramPacket(message, message.length);
                socket.receive(packet);

                // parse config result information
                UdpMessage msg = parseMessage(new String(message, 0, packet.getLength()));

                // broadcast sucess
                if (msg != null && SmartConfigTask.configDoneValue.equals(msg.action) && SmartConfigTask.running) {
                    // Clearing the shared flag stops later matches, on this socket or the other
                    // two, from broadcasting again, and each loop ends after its next receive.
                    SmartConfigTask.running = false;
                    Intent doneintent = new Intent("com.ralsadex.action_config_sucess");
                    doneintent.setPackage(appContext.getPackageName());
                    doneintent.putExtra(SmartConfigTask.deviceMacKey, msg.mac);
                    Log.v(LOG_TAG, "ACTION_CONFIG_OK");
                    appContext.sendBroadcast(doneintent);
                }
            }
        } catch (IOException e) {
            Log.v(LOG_TAG, "UDP service set up fail...");
        } finally {
            if (socket != null) {
                socket.close();
                Log.v(LOG_TAG, "UDP service close...");
            }
        }
    }

    /**
     * Returns null when the text is malformed, empty or not a JSON object. A missing action
     * becomes the empty string, and a missing wifi_module_mac becomes null.
     */
    private UdpMessage parseMessage(String data) {

        UdpMessage info = new UdpMessage(this);
        try {
            JSONTokener tokener = new JSONTokener(data);
            // A top-level array or literal is not an object, so it is treated like text that is
            // not JSON.
            Object value = tokener.nextValue();
            JSONObject pack = value instanceof JSONObject ? (JSONObject) value : null;
            if (pack == null)
                return null;
            try {
                info.action = pack.getString("action");
            } catch (JSONException e) {
                info.action = "";
            }

            try {
                info.mac = pack.getString("wifi_module_mac");
            } catch (JSONException e) {
                info.mac = null;
                Log.e(LOG_TAG, "info.from = null ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "JSONException ");
            return null;
        }
        return info;
    }
}
