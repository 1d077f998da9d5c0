package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud stand-in against the app's own AesCrypto bodies, sent with the app's HttpUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServersCloudTest {
    static StandIns servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = new StandIns(0, 0, 0, 0);
        servers.start();
    }

    @AfterClass
    public static void stop() {
        servers.stop();
    }

    /** Posts the request the way the app's request classes do and decrypts the reply as they do. */
    static JSONObject call(String route, JSONObject body) throws Exception {
        String url = "http://i.purifier.example:" + servers.http.port() + "/manage/index.php?r=" + route;
        // A null body sends a plain GET with only the route. Any other body is encrypted as JSON
        // text and posted. Every reply is decrypted before it is parsed.
        String reply = body == null ? HttpUtil.get(url) : HttpUtil.post(url, AesCrypto.encrypt(body.toString()));
        return new JSONObject(AesCrypto.decrypt(reply));
    }

    @Test
    public void loginBindAndDeviceListFollowTheSession() throws Exception {
        String uid = call("login/getUid", null).getString("data");
        JSONObject sid = call("login/getSid", new JSONObject().put("uid", uid).put("channel", 200001));
        assertEquals(0, sid.getInt("ret"));
        JSONObject session = new JSONObject().put("uid", uid).put("sid", sid.getString("data"));

        // A copy of the session is extended here, so session itself keeps only uid and sid for the
        // later getDev call.
        JSONObject add = new JSONObject(session.toString()).put("did", "C8:93:46:00:00:01").put("pwd", "MTIzNA==")
                .put("name", "卧室").put("pid", "1000000001");
        assertEquals(0, call("userDev/addDev", add).getInt("ret"));
        JSONArray list = call("userDev/getDev", session).getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals("卧室", list.getJSONObject(0).getString("name"));

        // Another user binding the device with a wrong password gets code 2, which sends the app to password entry.
        String other = call("login/getUid", null).getString("data");
        String otherSid = call("login/getSid", new JSONObject().put("uid", other)).getString("data");
        JSONObject wrong = call("userDev/addDev", new JSONObject().put("uid", other).put("sid", otherSid)
                .put("did", "C8:93:46:00:00:01").put("pwd", "x"));
        assertEquals(2, wrong.getJSONObject("msg").getInt("code"));
        JSONObject send = call("index/send", new JSONObject().put("uid", other).put("sid", otherSid)
                .put("did", "C8:93:46:00:00:01").put("message", "bb00"));
        assertEquals(2, send.getJSONObject("msg").getInt("code"));

        // A stale session is refused.
        JSONObject stale = call("userDev/getDev", new JSONObject().put("uid", uid).put("sid", "old"));
        // The test requires only a non-zero ret, not any particular code.
        assertTrue(stale.getInt("ret") != 0);
    }
}
