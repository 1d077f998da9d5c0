/*
 * Asks the server for a user's sleep power reminder by POSTing an AES-encrypted {"uid": ...}
 * object and hands the decrypted data field to the TaskCallback. ret 0 with data gives onSuccess
 * with that text, and ret 0 without data gives onSuccess(null). An empty reply, a nonzero ret or a
 * request error goes through reportFailure. While Logger2 debug is enabled, reportFailure delivers
 * sampleData as a success instead.
 */
package com.velberia.airpurifier.task;

import android.content.Context;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskCallback;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class SleepRemindTask extends HttpTask {

    private String uid;
    private TaskCallback listener;
    /**
     * Shape of a successful data payload; it is returned as the success value when a failure
     * happens while debug logging is enabled.
     */
    private final String sampleData = "{\n" +
            "        \"did\": \"AE:FB:xxxxx\",\n" +
            "        \"out_pm25\": 42,\n" +
            "        \"filter_percent\": 80,\n" +
            "        \"on_percent\":87\n" +
            "    }\n";

    public SleepRemindTask(Context context, String uid, TaskCallback listener) {
        super(context);

        this.uid = uid;
        this.listener = listener;
    }

    @Override
    protected String getUrl() {

        String url = "http://i.smart.cmcm.com/manage/index.php?r=sleepModel/powerRemind";
        return url;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected String getRequestData() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        CmLogger.warn("uid", "uid TaskGetSleepRemind success " + uid);
        String requestStr = obj.toString();
        requestStr = AesCrypto.encrypt(requestStr);
        return requestStr;
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        // An empty body is checked before decrypting, so it is reported as a failure and never
        // passed to AesCrypto.
        if (TextUtils.isEmpty(response)) {
            reportFailure("sleep porcessResponse请求失败 content is null");
        } else {
            String data = AesCrypto.decrypt(response);
            JSONObject jobj = new JSONObject(data);

            if (jobj.getInt("ret") == 0) {
                if (!jobj.isNull("data")) {
                    listener.onSuccess(jobj.getString("data"));
                    CmLogger.warn("sleep", "sleep TaskGetSleepRemind success \n" + data);
                } else {
                    CmLogger.error("sleep", "sleep TaskGetSleepRemind 无有效数据 content: " + data);
                    listener.onSuccess(null);
                }
            } else {
                reportFailure(data);
            }
        }
    }

    @Override
    protected void onError(Exception e) {
        // Base-class handling runs before the log entry and the listener callback.
        super.onError(e);
        CmLogger.errorWithThrowable("sleep", "TaskGetSleepRemind请求失败", e);
        reportFailure(e.getMessage());
    }

    private void reportFailure(String message) {
        CmLogger.error("sleep", "TaskGetSleepRemind onFailed message: " + message);
        // While Logger2 debug is enabled, the listener never gets onFailure from here and receives
        // sampleData through onSuccess instead.
        if (Logger2.isDebugEnabled()) {
            listener.onSuccess(sampleData);
        } else {
            listener.onFailure(message);
        }
    }
}
