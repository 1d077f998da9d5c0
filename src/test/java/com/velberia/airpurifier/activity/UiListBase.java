/*
 * Shared setup for the uilist tests. Before each test it starts StandIns, starts the LAN purifiers
 * returned by standIn(), and opens a fresh app process with the phone online. After each test it
 * ends the process and then stops the LAN.
 */
package com.velberia.airpurifier.activity;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.device.PurifierStandIn;

/** The uilist tests' start: the stand-ins, a purifier on the LAN, a new app process with the phone online. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiListBase {
    protected Application app;
    protected PurifierStandIn lan;

    /** The purifiers on the LAN: one 3M by default. */
    protected PurifierStandIn standIn() {
        return PurifierStandIn.withDevices(1, 1000000001);
    }

    @Before
    public void startPhone() throws Exception {
        StandIns.startAll();
        app = RuntimeEnvironment.getApplication();
        lan = standIn();
        lan.start();
        UiListSupport.newProcess(app);
        UiListSupport.phoneOnline(app);
    }

    @After
    public void endPhone() throws Exception {
        UiListSupport.endProcess();
        lan.stop();
    }
}
