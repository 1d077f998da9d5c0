/*
 * Checks that a signal sent with SignalSender reaches a receiver registered with addListener. It
 * checks that the signal keeps its code and Bundle message, that the receiver gets nothing after
 * removeListener, and that the application itself is among its receivers.
 */
package com.xxx.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.signal.SignalSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The signal bus: SignalSender's local broadcast reaches the application's receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FrameworkSignalTest {

    @Test
    public void sentSignalReachesRegisteredReceiversUntilRemoved() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        final List<Signal> got = new ArrayList<Signal>();
        SignalReceiver receiver = new SignalReceiver() {
            @Override
            public void onSignal(Signal signal) {
                got.add(signal);
            }
        };
        app.addListener(receiver);

        Bundle message = new Bundle();
        message.putString("sessionId", "s-1");
        SignalSender.send(app, new Signal(10005, "sid", message));
        // The receiver sees the signal only after the Robolectric main looper runs its pending
        // work, so the assertions must come after idle().
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals(10005, got.get(0).code);
        assertEquals("s-1", got.get(0).message.getString("sessionId"));
        // The application itself is among the receivers.
        assertTrue(app.getSignals().contains(app));

        app.removeListener(receiver);
        // Because the count stays at 1 after this second send, the receiver got nothing once it
        // was removed.
        SignalSender.send(app, new Signal(1000, "FOREGROUND", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
