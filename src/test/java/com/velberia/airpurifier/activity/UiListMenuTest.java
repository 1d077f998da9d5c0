/*
 * Tests the ActivityDeviceList menu popup. Item 0 checks the version and, when a newer release
 * exists, downloads it and starts an install. Item 1 opens the after-sale page, and item 2 opens
 * About. resetRelease publishes the app's own version again after each test, so other tests see no
 * upgrade.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.galbemex.universal.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;
import standin.device.PurifierDevice;

/** The device list's menu: version check with download and install, after-sale page, About. */
public class UiListMenuTest extends UiListBase {

    @After
    public void resetRelease() throws Exception {
        StandIns.publishRelease(StandIns.APP_VERSION, "0", "");
    }

    /**
     * Clicks a menu row by position, building its view from the adapter, then idles so the work
     * the click posted runs.
     */
    private static void menu(ActivityDeviceList list, int position) {
        ListView items = (ListView) list.menuPopup.getContentView().findViewById(R.id.lvMenu);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        UiListSupport.idle();
    }

    @Test
    public void versionCheckDownloadsAndInstallsAfterSaleAndAbout() throws Exception {
        ActivityDeviceList list = UiListSupport.toDeviceList(app);
        // A release newer than APP_VERSION makes the check show an upgrade prompt.
        StandIns.publishRelease("2.4.0.120", "2.0.0.1", "修复若干问题");

        menu(list, 0);
        UiListSupport.loopUntil("upgrade prompt", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        UiListSupport.button(ShadowAlertDialog.getLatestAlertDialog(), "确定").performClick();
        // Waits up to 30 s for an APK view Intent; its data path must point to a non-empty
        // downloaded file.
        Intent install = UiListSupport.awaitStarted(app, "install intent", i -> Intent.ACTION_VIEW.equals(i.getAction())
                && "application/vnd.android.package-archive".equals(i.getType()), 30000);
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

        PurifierDevice d = lan.devices.get(0);
        // A device is bound and page 1 shown before item 1 is clicked.
        UiListSupport.bind(app, list, d.mac, d.productId);
        UiListSupport.showDevicePage(list, 1);
        menu(list, 1);
        Intent web = UiListSupport.awaitStarted(app, ActivityWebView.class, 5000);
        assertEquals("http://support.example/html/service.html", web.getStringExtra("URL_INTENT_NAME"));

        menu(list, 2);
        assertNotNull(UiListSupport.awaitStarted(app, ActivityAbout.class, 5000));
    }
}
