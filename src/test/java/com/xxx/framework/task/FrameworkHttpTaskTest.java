/*
 * Runs an HttpTask subclass against a local JDK HttpServer while a receiver records the code of
 * every signal the application broadcasts. The tests use it to check the order of task signals and
 * whether any request went out. setUp starts the server, registers the recording receiver and
 * points NetWorkHelper's singleton at the Robolectric ConnectivityManager. Each test then fixes
 * the network state with setNetwork before calling run. run executes the task and idles the main
 * looper so queued signals arrive. The echo handler counts the requests it serves, which lets the
 * offline test show that nothing reached the server.
 */
package com.xxx.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** HttpTask: no request while offline (no-network and error signals), otherwise request, response and the task signals around it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FrameworkHttpTaskTest {
    private HttpServer server;
    private int requests;
    private final List<Integer> signals = new ArrayList<Integer>();
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free loopback port, and run reads it back from getAddress.
        // This means no fixed port can clash between runs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            requests++;
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The reply repeats the request method and the body the server received, so the POST
            // test can see that both arrived.
            byte[] reply = ("got " + exchange.getRequestMethod() + " " + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.addListener(new SignalReceiver() {
            @Override
            public void onSignal(Signal signal) {
                signals.add(signal.code);
            }
        });
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetWorkHelper is given this same manager, so the shadow changes made in setNetwork apply
        // to the manager it holds.
        NetWorkHelper.getInstance().connectivityManager = cm;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void setNetwork(boolean connected) {
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // updateState is called right after the shadow changes, so NetWorkHelper's state matches
        // the chosen network before any task runs.
        NetWorkHelper.getInstance().updateState(null);
    }

    private EchoTask run(String path, HttpMethod method) {
        EchoTask task = new EchoTask("http://127.0.0.1:" + server.getAddress().getPort() + path, method);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void offlineSignalsNoNetworkAndSendsNothing() {
        setNetwork(false);
        EchoTask task = run("/echo", HttpMethod.GET);
        assertEquals("当前无网络", task.error.getMessage());
        // Offline, only 999 and then 1003 arrive. The 1001 and 1002 pair seen in the online tests
        // never appears, and the request counter stays at 0.
        assertEquals(List.of(999, 1003), signals);
        assertEquals(0, requests);
    }

    @Test
    public void onlinePostDeliversTheResponseBetweenStartAndEnd() {
        setNetwork(true);
        EchoTask task = run("/echo", HttpMethod.POST);
        assertEquals("got POST body\r\n", task.response);
        assertNull(task.error);
        assertEquals(List.of(1001, 1002), signals);
    }

    @Test
    public void failedRequestSignalsTheErrorBeforeTheEnd() {
        setNetwork(true);
        EchoTask task = run("/missing", HttpMethod.GET);
        assertNull(task.response);
        // The JDK server has no context for /missing and answers 404, so onResponse is never
        // called. The error signal 1003 then arrives between 1001 and 1002.
        assertEquals(List.of(1001, 1003, 1002), signals);
    }

    static final class EchoTask extends HttpTask {
        final String url;
        final HttpMethod method;
        String response;
        Exception error;

        EchoTask(String url, HttpMethod method) {
            super(RuntimeEnvironment.getApplication());
            this.url = url;
            this.method = method;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected String getRequestData() {
            return "body";
        }

        @Override
        protected HttpMethod getMethod() {
            return method;
        }

        @Override
        protected void onResponse(String content) {
            response = content;
        }

        @Override
        protected void onError(Exception e) {
            // super.onError runs first so the base class still handles the error. Only after that
            // is the exception kept for the assertions.
            super.onError(e);
            error = e;
        }
    }
}
