/*
 * QR tests for the first page of the add-device wizard. The scanner inside QrScanFragment is
 * reached by reflection. It is then fed either a synthetic camera frame holding a QR code, or a
 * decoded result passed straight to its callback. The checks cover the device type and page the
 * wizard moves to, the toast shown for refused codes, and the support intent started when scanning
 * fails.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.cmcm.smart.sdk.qrcode.QrCodeScanner;
import com.galbemex.universal.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velberia.airpurifier.activity.adddevice.QrScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The product QR code picks the device type; unknown products are refused; "scan failed" opens support chat. */
@RunWith(RobolectricTestRunner.class)
public class UiAddQrTest extends UiAddBase {
    private ActivityAddDevice wizard;
    private QrCodeScanner scanner;

    @Before
    public void scanPage() throws Exception {
        joinWifi(ap("Home", "00:11:22:33:44:55", WPA2, 2437, -40), 1, "127.0.0.1");
        wizard = open(null);
        assertEquals(1, wizard.currentPage);
        QrScanFragment scan = (QrScanFragment) wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentContents);
        // The scanner field is private to QrScanFragment, so UiAddBase.field reads it.
        scanner = field(scan, "scanner");
    }

    /** The camera sees a printed product code (NV21 frame, code in the middle). */
    private void cameraSees(String text) throws Exception {
        int w = scanner.cameraManager.previewWidth, h = scanner.cameraManager.previewHeight;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame is a w*h luma plane followed by w*h/2 bytes of chroma; white luma and
        // neutral 0x80 chroma give a blank white image.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // The 300x300 code is drawn in dark pixels, centred. A 640x480 preview puts it
                    // at rows 90 to 389 and columns 170 to 469, so the preview must be at least
                    // 300 pixels each way.
                    frame[(y + (h - 300) / 2) * w + x + (w - 300) / 2] = 0;
                }
            }
        }
        Camera camera = scanner.cameraManager.camera;
        // Passes the frame to the preview callback the scanner registered, so decoding runs as it
        // would on a device; idling then delivers the result to the wizard.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scanned(String text) {
        // Skips decoding: the text goes straight to the result callback.
        scanner.callback.onResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productCodePicksTheDeviceType() throws Exception {
        cameraSees("http://qr.example/d?company_devid=1000000002&sn=77");
        // company_devid picks the device type, and the wizard moves to the Wi-Fi password page,
        // page 2.
        assertEquals(1000000002, wizard.deviceType);
        assertEquals(2, wizard.currentPage);
        assertTrue(wizard.wifiPwdFragment.isVisible());

        // back from the Wi-Fi page to the scanner: the next code is read as well
        wizard.wifiPwdFragment.getView().findViewById(R.id.FrameLayoutReturn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cameraSees("http://qr.example/d?company_devid=1000000003&sn=78");
        assertEquals(1000000003, wizard.deviceType);
    }

    @Test
    public void unknownOrForeignCodesAreRefused() {
        // An unknown id and a non-numeric one both give the fault toast.
        scanned("http://qr.example/d?company_devid=3000000000");
        assertEquals(wizard.getString(R.string.qr_err_fault_dev), ShadowToast.getTextOfLatestToast());
        scanned("http://qr.example/d?company_devid=KJ300F");
        assertEquals(wizard.getString(R.string.qr_err_fault_dev), ShadowToast.getTextOfLatestToast());
        // this app's package serves no 3M purifier
        scanned("http://qr.example/d?company_devid=1000000001");
        assertEquals(wizard.getString(R.string.qr_err_not_dev), ShadowToast.getTextOfLatestToast());
        scanned("http://qr.example/other");
        // No code was accepted, so the type stays 0 and the wizard stays on the scan page, page 1.
        assertEquals(0, wizard.deviceType);
        assertEquals(1, wizard.currentPage);
    }

    @Test
    public void scanFailedOpensSupportChat() {
        wizard.findViewById(R.id.qr_scan_failed).performClick();
        Intent chat = shadowOf(wizard).getNextStartedActivity();
        assertEquals("mqqwpa", chat.getData().getScheme());
        assertEquals("123456789", chat.getData().getQueryParameter("uin"));
        // The failure link records errorGuide 3 and closes the wizard once the chat intent is
        // started.
        assertEquals(3, wizard.errorGuide);
        assertTrue(wizard.isFinishing());
    }
}
