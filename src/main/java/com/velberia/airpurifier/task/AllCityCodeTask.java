/*
 * Downloads the full city-code table for a given table version and writes the language-appropriate
 * part of it to all_city_code.dat in the app's files directory. It then stores the server's
 * version under all_citycode_version and sends signal 10020. The framework builds a body-less GET
 * from getUrl, getMethod and getRequestData, then passes the reply text to onResponse. A nonzero
 * errno only logs an error and sends no signal.
 */
package com.velberia.airpurifier.task;

import android.content.Context;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.Logger2;

//定义获取所有城市code task
public final class AllCityCodeTask extends HttpTask {
    /**
     * Sent as the version query parameter; the version stored afterwards is the one in the reply,
     * not this one.
     */
    private String version;
    public AllCityCodeTask(Context context, String version) {
        super(context);
        this.version = version;
    }

    @Override
    protected String getUrl() {
        return "http://weather.ksmobile.com/api/city/all?version=" + version;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getRequestData() {
        return null;
    }

    @Override
    protected void onResponse(String response) throws IOException,
            JSONException {
        JSONObject jobj = new JSONObject(response);

        // errno is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException instead of reaching the else branch.
        if (Integer.parseInt(jobj.getString("errno")) == 0) {
            JSONArray names = null;
            if(!jobj.isNull("data")){
                names = jobj.getJSONObject("data").names();
            }
            if(names!=null && names.length()>0){

                String cmdStr="";
                // Only the exact language value "zh" selects the data object; every other language
                // writes data_en.
                if ("zh".equals(AirPurifierApp.getInstance().language)){
                    cmdStr = jobj.optJSONObject("data").toString();
                }else{
                    cmdStr = jobj.optJSONObject("data_en").toString();
                }
                //保存文件
                File file = new File(context.getFilesDir() + "/all_city_code.dat");
                // FileOutputStream opens in overwrite mode, so each successful download replaces
                // the whole previous file.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(cmdStr.getBytes());
                fos.close();
            }
            // Stored and signalled even when data was null or empty, in which case the earlier
            // file is left as it was.
            String version = jobj.getString("version");
            SettingsStore.getInstance().putString("all_citycode_version", version);
            sendSignal(TaskSignals.createSignal(10020, this
                    .getClass().getName(), null));
        } else {

            Logger2.error(getClass(), "Get All City code failed");
        }
    }
}
