/*
 * Gives the reporting code one directory under the app's private files directory, created on first
 * use so that callers can write straight into it.
 */
package com.cm.infoc;

import android.content.Context;

import java.io.File;

final class InfocFiles {

    /**
     * The reporting data directory, files/infoc, created when missing.
     */
    static File getDataDir(Context context) {
        File dir = new File(context.getFilesDir(), "infoc");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
