/*
 * Posts an AES-encrypted {"uid": ...} object to the server, decrypts the reply and passes the rank
 * data to the caller's TaskCallback as a string. A reply with ret 0 and a data field yields
 * onSuccess with that field as text, and ret 0 without data yields onSuccess(null). Any other ret,
 * and any exception delivered to onError, ends in onFailure through reportFailure. Success
 * handlers must therefore accept null.
 */
package com.velberia.airpurifier.task;

import android.content.Context;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskCallback;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankInfoTask extends HttpTask {

    /**
     * Must be non-empty; otherwise getRequestData throws before anything is encrypted.
     */
    private String uid;
    /**
     * Receives every outcome from both onResponse and onError, so it must be set.
     */
    private TaskCallback listener;

    /**
     * Example of the reply's data payload: an array of entries keyed by did. rank_info may be
     * missing, as in the second entry, and indoor_pm25_list holds pm25 and tm values as strings,
     * while the summary figures are numbers except filter_percent.
     */
    private final String sampleData = "[\n" +
            "        {\n" +
            "            \"did\": \"C8:93:46:49:6E:89\",\n" +
            "            \"rank_info\": {\n" +
            "                \"indoor_avg_pm25\": 1,\n" +
            "                \"total_filter_mg\": 15244,\n" +
            "                \"outdoor_avg_pm25\": 9,\n" +
            "                \"rank\": 1,\n" +
            "                \"rank_level\": 1,\n" +
            "                \"rank_percent\": 100,\n" +
            "                \"rank_place\": \"全国\",\n" +
            "                \"stat_time_length\": 4,\n" +
            "                \"equal_city\": \"新西兰\",\n" +
            "                \"equal_pm25\": 5,\n" +
            "                \"filter_percent\": \"0\",\n" +
            "                \"indoor_pm25_list\": [\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435785421\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435787245\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435789070\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435790894\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435792718\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435796367\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435798192\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"did\": \"C8:93:46:49:54:E7\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"did\": \"C8:93:46:49:6E:89\",\n" +
            "            \"rank_info\": {\n" +
            "                \"indoor_avg_pm25\": 1,\n" +
            "                \"total_filter_mg\": 15244,\n" +
            "                \"outdoor_avg_pm25\": 9,\n" +
            "                \"rank\": 1,\n" +
            "                \"rank_level\": 1,\n" +
            "                \"rank_percent\": 100,\n" +
            "                \"rank_place\": \"全国\",\n" +
            "                \"stat_time_length\": 4,\n" +
            "                \"equal_city\": \"新西兰\",\n" +
            "                \"equal_pm25\": 5,\n" +
            "                \"filter_percent\": \"0\",\n" +
            "                \"indoor_pm25_list\": [\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435785421\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435787245\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435789070\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435790894\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435792718\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435796367\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435798192\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n";

    public RankInfoTask(Context context, String uid, TaskCallback listener) {
        super(context);
        this.uid = uid;
        this.listener = listener;
    }

    @Override
    protected String getUrl() {
        String url = "http://i.smart.cmcm.com/manage/index.php?r=sleepModel/getAfterSleepDataAll";
        return url;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected String getRequestData() {
        String requestStr = null;
        try {
            JSONObject obj = new JSONObject();
            // A null or empty uid becomes an exception here, so no request body is built;
            // rethrowUnchecked lets it leave a method that declares no checked exception.
            if (TextUtils.isEmpty(uid)) {
                throw new Exception("uid is null");
            }
            obj.put("uid", uid);
            requestStr = obj.toString();
            // The encrypted string, not the plain JSON, is what becomes the request body.
            requestStr = AesCrypto.encrypt(requestStr);
        } catch (Throwable e) {
            // The throw keyword only satisfies the compiler's flow check; rethrowUnchecked never
            // returns, so the original exception, checked or not, is what propagates.
            throw rethrowUnchecked(e);
        }
        return requestStr;
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        // Replies are encrypted too, so the response is decrypted before parsing; the decrypted
        // text is also what gets logged and reported.
        String data = AesCrypto.decrypt(response);
        JSONObject jobj = new JSONObject(data);

        // getInt accepts ret as a number or a numeric string; a missing ret throws JSONException
        // out of onResponse.
        if (jobj.getInt("ret") == 0) {
            if (!jobj.isNull("data")) {
                CmLogger.debug("rank", "lgy_rank TaskGetRankInfo success \n" + data);
                // getString returns the data value as text, so an array or object arrives as
                // serialized JSON for the caller to parse.
                listener.onSuccess(jobj.getString("data"));
            } else {
                CmLogger.error("rank", "lgy_rank TaskGetRankInfo 无有效数据 content: " + data);
                listener.onSuccess(null);
            }
        } else {
            CmLogger.error("rank", "lgy_rank TaskGetRankInfo请求失败 content: " + data);
            // A nonzero ret passes the whole decrypted body along as the failure message.
            reportFailure(data);
        }
    }


    @Override
    protected void onError(Exception e) {
        CmLogger.errorWithThrowable("rank", "lgy_rank TaskGetRankInfo请求失败", e);
        // e.getMessage() may be null, in which case onFailure receives null.
        reportFailure(e.getMessage());
    }

    /**
     * Single route to onFailure for both a nonzero ret and a request error, so both are logged the
     * same way.
     */
    private void reportFailure(String message) {
        CmLogger.error("rank", "TaskGetSleepRemind onFailed message: " + message);
        listener.onFailure(message);
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type variable T is erased, so no runtime check happens; at the call site
        // T is inferred as RuntimeException, which lets checked exceptions pass undeclared.
        throw (T) thrown;
    }
}
