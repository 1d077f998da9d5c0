/*
 * Copies a native library out of the installed APK into app storage and loads it with System.load.
 * load compares the app's versionCode with the one saved in SharedPrefs; after a change it records
 * each bundled library's uncompressed size and then the new version. It loads the copy in the data
 * directory's lib folder when its length matches the recorded size. Otherwise it extracts the
 * lib/armeabi/ entry into files/lib/ and loads that. libPath keeps the loaded path for
 * NativeLoader, and the APK ZipFile may stay open until closeZip.
 */
package com.cm.infoc;

import android.content.pm.PackageManager;
import android.util.Log;

import com.cm.base.log.FileUtils;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class SoLibrary {
    private static boolean DEBUG = false;
    private static String LIB_DIR = "lib/armeabi/";
    private static Object LOCK = new Object();
    private String apkPath;
    private AirPurifierApp app;
    String fileName;
    /**
     * Bundled libraries whose sizes are recorded after a version change.
     */
    private String[] libNames = new String[]{"libkcmutil.so"};
    private String libName;
    /**
     * Path of the file actually loaded; NativeLoader later checks that it still exists.
     */
    String libPath = null;
    private ZipFile zipFile = null;
    private String soDir;
    /**
     * Copy in the data directory's lib folder, preferred when its length matches the recorded
     * size.
     */
    String targetPath;
    private String versionCode;

    public SoLibrary(String libName) {
        this.libName = libName;
        this.app = AirPurifierApp.getInstance();
        this.apkPath = this.app.getPackageResourcePath();
        this.soDir = FileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "files/lib/";
        // On Android this gives lib<name>.so, so for kcmutil it matches the libNames entry and its
        // size key.
        this.fileName = System.mapLibraryName(libName);
        this.targetPath = FileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "lib/" + this.fileName;
        // The extraction folder must exist before copyLibrary writes into it.
        new File(this.soDir).mkdirs();
    }

    /**
     * Returns true when the library was loaded; ZIP and I/O failures return false.
     */
    public final boolean load() {
        boolean loaded = false;
        try {
            boolean isVersionCurrent = isVersionCurrent();
            if (!isVersionCurrent) {
                ZipFile zipFile = new ZipFile(new File(this.apkPath));
                int length = this.libNames.length;
                int i = 0;
                while (i < length) {
                    String name = this.libNames[i];
                    ZipEntry entry = zipFile.getEntry(entryName(name));
                    SharedPrefs instance = SharedPrefs.getInstance(this.app);
                    // ZipEntry.getSize is the uncompressed size, later compared with the length of
                    // a copied file.
                    long size = entry.getSize();
                    instance.putLong(name + "_2", size);
                    i++;
                }
                // Closes any earlier handle and keeps this one open so copyLibrary can reuse it.
                closeZip();
                this.zipFile = zipFile;
                SharedPrefs prefs = SharedPrefs.getInstance(this.app);
                String version = this.versionCode;
                // The version is saved after the sizes, and only if isVersionCurrent read one.
                if (!(version == null || version.length() == 0)) {
                    prefs.putString("SoVersion_new", version);
                }
            }
            long storedSize = SharedPrefs.getInstance(this.app).getStoredSize(this.fileName);
            File file = new File(this.targetPath);
            boolean useExtracted = true;
            // A lib-folder copy with exactly the recorded length is loaded directly (mode 1);
            // anything else uses extraction (mode 2).
            if (file.exists() && file.length() == storedSize) {
                Log.d(this.targetPath, "" + file.exists());
                useExtracted = false;
            }
            int loadMode = useExtracted ? 2 : 1;
            File extracted;
            switch (loadMode) {
                case 1:
                    return loadCached();
                case 2:
                    extracted = new File(soFile(this.fileName));
                    // Re-extract when the copy is missing, the app version changed, or its length
                    // differs from the recorded size.
                    if (!extracted.exists() || !isVersionCurrent || extracted.length() != SharedPrefs.getInstance(this.app).getStoredSize(this.fileName)) {
                        copyLibrary();
                    }
                    extracted = new File(soFile(this.fileName));
                    if (extracted.exists()) {
                        System.load(soFile(this.fileName));
                        this.libPath = extracted.getPath();
                        loaded = true;
                        if (DEBUG) {
                            Log.e("", "load sucess" + this.soDir + this.fileName);
                        }
                    }
                    return loaded;
                default:
                    return false;
            }
        } catch (ZipException e) {
        } catch (IOException e) {
        }
        return loaded;
    }

    private boolean loadCached() {
        try {
            System.load(this.targetPath);
        } catch (Exception e) {
            Log.d("", "", e);
        }
        this.libPath = this.targetPath;
        return true;
    }

    private static String entryName(String dir) {
        return LIB_DIR + dir;
    }

    final String soFile(String fileName) {
        return this.soDir + fileName;
    }

    /**
     * Replaces files/lib/<fileName> with APK entry lib/armeabi/<fileName>, copied in 1024-byte
     * chunks; opens the APK itself if load left no handle.
     */
    private void copyLibrary() throws IOException {
        if (this.zipFile == null) {
            this.zipFile = new ZipFile(new File(this.apkPath));
        }
        File file = new File(soFile(this.fileName));
        if (file.exists()) {
            file.delete();
        }
        int read;
        byte[] buf = new byte[1024];
        ZipEntry entry = this.zipFile.getEntry(entryName(this.fileName));
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        InputStream inputStream = this.zipFile.getInputStream(entry);
        while (true) {
            read = inputStream.read(buf);
            if (read <= 0) {
                break;
            }
            fileOutputStream.write(buf, 0, read);
        }
        inputStream.close();
        fileOutputStream.close();
        if (DEBUG) {
            Log.e("", "copy_so" + file.getPath());
        }
    }

    /**
     * After a successful close the handle is dropped, so copyLibrary would reopen the APK.
     */
    public final void closeZip() {
        if (this.zipFile != null) {
            try {
                this.zipFile.close();
                this.zipFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the installed versionCode into this.versionCode, which load later saves, and reports
     * whether it equals the saved SoVersion_new. Any failure counts as not current, forcing sizes
     * to be re-recorded and the library re-extracted.
     */
    private boolean isVersionCurrent() {
        boolean current = false;
        PackageManager packageManager = this.app.getPackageManager();
        try {
            this.versionCode = "" + packageManager.getPackageInfo(this.app.getPackageName(), 0).versionCode;
            String stored = SharedPrefs.getInstance(this.app).getString("SoVersion_new", "");
            if (DEBUG) {
                Log.e("", "check_version" + this.versionCode.equals(stored));
            }
            if (this.versionCode.equals(stored)) {
                current = true;
            }
            return current;
        } catch (Exception e) {
            return false;
        }
    }
}
