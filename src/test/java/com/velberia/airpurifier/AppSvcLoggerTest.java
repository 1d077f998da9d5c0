/*
 * Checks the logger the app sets up when it starts. A subclass of the application marks external
 * storage as mounted before the app's own onCreate runs. The test then logs one warning and one
 * debug line and reads the single .log file under the external files directory's cmlog folder.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.cm.base.log.CmLogger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * On a phone with its external storage mounted, the logger the app sets up at start
 * writes warnings to its log file and leaves debug lines out. The logger is set up once a process,
 * so this class runs apart from the crash test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppSvcLoggerTest.MountedStorageApp.class)
public class AppSvcLoggerTest {

    /** The app on a phone whose external storage is mounted (Robolectric's starts removed). */
    public static class MountedStorageApp extends AirPurifierApp {
        @Override
        public void onCreate() {
            // This must run before super.onCreate so that the logger, set up during start, finds
            // the storage mounted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Test
    public void warningsReachTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CmLogger.warn("AppSvcLoggerTest", "filter worn");
        CmLogger.debug("AppSvcLoggerTest", "fan level read");
        File[] files = new File(app.getExternalFilesDir(null), "cmlog").listFiles((d, n) -> n.endsWith(".log"));
        // Exactly one log file is expected, since the logger is set up once for the process.
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // The file starts with the marker written when the logger begins, ahead of any logged
        // line.
        assertTrue(text, text.contains("new begin process"));
        assertTrue(text, text.contains("[AppSvcLoggerTest][WARN]/ filter worn"));
        // Debug lines are filtered out, so only the warning reaches the file.
        assertFalse(text, text.contains("fan level read"));
    }
}
