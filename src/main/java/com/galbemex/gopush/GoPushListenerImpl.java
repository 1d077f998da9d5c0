/*
 * Handles push events by logging them and, for live messages, unwrapping an encrypted JSON
 * envelope and routing it by type to device updates. onMessage parses the outer JSON, decrypts its
 * data field, reads msgtype and msgbody, then dispatches: status feeds set a device's status,
 * online messages set its online state, and fault and notification bodies are parsed. Devices are
 * looked up by id through DeviceManager, and an id with no device is skipped. Offline batches,
 * errors, open and close are only logged.
 */
package com.galbemex.gopush;

import android.os.Handler;
import android.util.Log;

import com.cm.base.log.CmLogger;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.galbemex.util.HexCodec;
import com.xxx.framework.AppStatus;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.Logger2;

import java.util.ArrayList;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoPushListenerImpl extends GoPushListenerAdapter {
	
	private final String tag = "GoPushListenerImpl";
	
    private Handler handler;                

    public GoPushListenerImpl(Handler handler) {
        this.handler = handler; 
    }
       
    @Override
    public final void onOpen() {
        Log.i(tag, "GoPush Opens");
    }
    
	@Override
	public final void onMessage(final GoPushMessage message) {
        // The size is the byte length of the content in the platform default charset, so it can
        // differ from the character count.
        Logger2.warn(
               getClass(), 
               "------------------------online message: " + message.content 
               + "online message id: " + message.id
               + " size: " + message.content.getBytes().length);
		
        try {
            // The decrypted payload must itself be JSON with both msgbody and msgtype strings. A
            // missing field or malformed JSON at any of these steps ends up in the outer catch,
            // which drops the message.
            JSONObject json = new JSONObject(message.content);
            String msg = json.getString("data");
            String decryptedMsg = AesCrypto.decrypt(msg);
            JSONObject data = new JSONObject(decryptedMsg);
            final String msgbody = data.getString("msgbody");
            final String msgtype = data.getString("msgtype");
            Log.d(tag, "Get GoPush OnlineMsg type: " + msgtype);
            Log.d(tag, "Get GoPush OnlineMsg body: " + msgbody);
            // status_feed, status_faults and dev_online must match exactly, while notification is
            // matched ignoring case.
            if (msgtype.equals("status_feed")) {
            	try {
            		// Each branch catches its own JSONException, so a bad body only prints a stack
            		// trace and the method returns normally.
            		JSONObject statusMsg = new JSONObject(msgbody);
            		String deviceId = statusMsg.getString("did");
            		String encode = statusMsg.getString("status");
            		byte[] status = Base64.decode(encode);

                    GalbemexDevice device = (GalbemexDevice)DeviceManager.getDevice(deviceId);
                    // Flagged devices do not take status from push. The original Base64 text is
                    // passed to setStatus, not the decoded bytes.
                    if (device != null && !device.isFlagged()) {
                        CmLogger.warn(tag, "Device: " + deviceId + " receives statusFeed via goPush: " + encode);
                        device.setStatus(encode);                    	
                    }
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            } else if (msgtype.equals("status_faults")) {
            	try {
            		JSONObject faultsMsg = new JSONObject(msgbody);
            		String deviceId = faultsMsg.getString("did");
            		String faultsStr = faultsMsg.getString("faults");
            		// The faults field is read as a hexadecimal string.
            		byte[] faults = HexCodec.hexToBytes(faultsStr);        		
            		DeviceManager.getDevice(deviceId);
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}   
            } else if (msgtype.equalsIgnoreCase("notification")) {
                // The ai_prompt setting defaults to true when absent. When it is false, the method
                // returns before the notification body is parsed.
                boolean xxx = SettingsStore.getInstance().getBoolean("ai_prompt", true);
                if (!xxx) 
                    return;
              
            	try
            	{
            		JSONObject statusMsg = new JSONObject(msgbody);
            		String ntfTitle = AppStatus.application.getResources().getString(R.string.app_name);
            		String ntfText = statusMsg.getString("content");

            	}
            	catch (JSONException e)
            	{
            		e.printStackTrace();
            	}       		
            } else if ( msgtype.equals("dev_online") ) {
            	try {
            		Log.d(tag, "mfresh body: " + msgbody);
            		JSONObject statusMsg = new JSONObject(msgbody);
            		String online = statusMsg.getString("online");
            		String deviceId = statusMsg.getString("did");
            		
                    GalbemexDevice device = (GalbemexDevice)DeviceManager.getDevice(deviceId);
                    // Unlike status_feed, the online state is applied whether or not the device is
                    // flagged.
                    if ( device != null ) {
                        Log.d(tag, "mfresh device flag: " + device.isFlagged());
                        CmLogger.warn(tag, "Mfresh device: " + deviceId + " receives statusFeed via goPush: " + online);
                        device.setOnline(online);                    	
                    }
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}                
            } else {
            	// Types outside the four known ones are logged and otherwise ignored.
            	Log.i(tag, "Unkown msg: " + msgtype);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
    
    @Override
    public final void onOfflineMessages(final ArrayList offlineMessages) {
    	// A null batch is ignored. Each element is cast to GoPushMessage, so any other element
    	// type throws ClassCastException.
    	if (offlineMessages == null) {
    		return;
    	}
    	for ( Object m : offlineMessages ) {
    		Log.i(tag, "offline message: " + ((GoPushMessage)m).content);
    		Log.i(tag, "offline message id: " + ((GoPushMessage)m).id);
    	}
    }
	
    @Override
    public final void onError(final Throwable t, final String error) {
        // Only the error text is logged. The Throwable is not logged, and a null text logs
        // nothing.
        if ( error != null ) {
        	Log.e(tag, error);
        }
    }
    
    @Override
    public final void onClose() {
		Log.i(tag, "GoPush Closes");
    }

}
