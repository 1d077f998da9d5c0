/*
 * Sends the city code for a uid through SetLocationTask and handles the encrypted reply. A "ret"
 * of 0 marks the upload as done in settings, clears the service's needUpload and stops the retry
 * timer. Any other value clears the success flag and restarts the retry timer.
 */
package com.velberia.airpurifier.service;

import android.content.Context;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.task.SetLocationTask;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

final class CityCodeUploadTask extends SetLocationTask {
    final AirPurifierService service;

    CityCodeUploadTask(AirPurifierService service, Context mContext, String uid, String locate) {
        super(mContext, uid, locate);
        this.service = service;
    }

    @Override
    protected final void onResponse(String answer) throws JSONException {
        // The reply is decrypted before parsing; a missing "ret" or non-JSON text throws
        // JSONException out of onResponse.
        String json = AesCrypto.decrypt(answer);

        JSONObject object = new JSONObject(json);
        int ret_pm25 = object.getInt("ret");
        Logger2.info(getClass(), "发送新地址信息result : " + ret_pm25);
        if (ret_pm25 == 0) {
            SettingsStore.getInstance().putBoolean("location_upload_success", true);
            service.needUpload = false;
            service.stopCityCodeUpload();
        } else {
            SettingsStore.getInstance().putBoolean("location_upload_success", false);
            String error = object.optString("error");
            Logger2.error(getClass(), "---------------------发送新地址信息error: " + error);
            // Does nothing if the retry timer is still running.
            service.startCityCodeUpload();
        }
    }
}
