/*
 * Handles uncaught exceptions as a lazily created singleton. It logs each cause's stack trace and
 * records the crash time in preferences. It then gathers extra context: all thread stacks for a
 * detected ANR, a logcat capture for selected failure types, or an AttachedException's own text. A
 * crash text file with a device and build header is written, and a checksummed query string is
 * handed to CrashReportService. saveCrashLog stores the dump key in a static field that the report
 * URL and the exit decision both read, so it must run before them. config must be set before a
 * crash, because directories, header and report all read it.
 */
package com.cm.base.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cm.base.app.BaseApp;
import com.cm.base.app.SystemProps;
import com.cm.base.log.CmLogger;
import com.cm.base.log.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeoutException;
import java.util.zip.CRC32;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	// ==============================================================
	// Constants
	// ==============================================================
	//
	private static final String BASE_DIR = "crash_logs/";
	/**
	 * Subdirectories are appended to the base directory from getBaseDir, e.g. the log directory
	 * plus "crash_logs/" plus "logs/".
	 */
	private static final String MINIDUMP_DIR = "minidump/";
	private static final String ANR_DIR = "anr/";
	private static final String LOG_DIR = "logs/";

	/**
	 * Dump key stored when DumpKey.compute throws while saving a crash log.
	 */
	private static final String DUMPKEY_APPERROR = "1000";

	// ==============================================================
	// Public
	// ==============================================================
	public static boolean reportEnabled = false;

	// ==============================================================
	// Private
	// ==============================================================
	private static String dumpKey = "0";

	/**
	 * Once true, baseDir is returned as cached, so later changes to the configured log directory
	 * are not picked up.
	 */
	private static boolean dirsInitialized = false;
	private static String baseDir = null;
	/**
	 * Set when the class loads; buildHeader reports the time since then as runtime in
	 * milliseconds.
	 */
	private static long startTime = System.currentTimeMillis();


	/**
	 * Must be assigned before getBaseDir, getStore, getReporter or buildHeader run, since each of
	 * them dereferences it.
	 */
	public CrashReportConfig config = null;
	/**
	 * Handler that uncaughtException passes the crash on to when it does not call System.exit;
	 * nothing happens if it is null.
	 */
	public static Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * 版本号
	 */
	public static String appVersion;
	/**
	 * codeId, appFlags and channel are copied into the header; channel also becomes the
	 * product_ver report parameter.
	 */
	public static String codeId;
	public static int appFlags = 0;
	public static String channel = null;

	private static CrashHandler INSTANCE = null;


	/**
	 * Private and not reassigned in this class, so logging, reporting and delegation in
	 * uncaughtException all run.
	 */
	private boolean crashEnabled = true;

	private CrashStore store = null;
	private CrashReporter crashReporter = null;

    /**
     * Lazily creates the store from the current config under this instance's lock, so concurrent
     * callers share one instance.
     */
    final CrashStore getStore() {
        synchronized (this) {
            if (store == null) {
                store = new CrashStore(config);
            }
        }
        return store;
    }

	/**
	 * Same lazy, locked creation as getStore; uncaughtException reads the reporter's config to
	 * reach the crash preferences.
	 */
	public final CrashReporter getReporter() {
		synchronized (this) {
			if (crashReporter == null) {
				crashReporter = new CrashReporter(config);
			}
		}
		return crashReporter;
	}

	/**
	 * Builds the path once from config's log directory joined by FileUtils.withTrailingSeparator,
	 * then serves the cached string.
	 */
	private static String getBaseDir() {
		if (!dirsInitialized) {
			baseDir = FileUtils.withTrailingSeparator(CrashHandler.getInstance().config.getLogDirectory())
					+ BASE_DIR;
			dirsInitialized = true;
		}
		return baseDir;
	}

	/**
	 * 获取minidump目录
	 */
	public static String getMinidumpDir() {
		return getBaseDir() + MINIDUMP_DIR;
	}

	/**
	 * 获取ANR目录
	 */
	public static String getAnrDir() {
		return getBaseDir() + ANR_DIR;
	}

	/**
	 * 获取崩溃日志目录
	 */
	public static String getLogDir() {
		return getBaseDir() + LOG_DIR;
	}

	/**
	 * Singleton.
	 * 
	 * @return Singleton.
	 */
	synchronized public static CrashHandler getInstance() {
		// Created on first call; the method-level lock keeps two threads from making separate
		// instances.
		if (null == INSTANCE) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}


	/**
	 * 排序后只保留最后${OLD_FILE_COUNT}个文件，其余全部删除。
	 */
	public final void deleteOldFiles(File[] files) {
		// Pruning runs only when more than three files are passed; null or three or fewer leaves
		// everything in place.
		int OLD_FILE_COUNT = 3;
		if (files != null && files.length > OLD_FILE_COUNT) {
			Arrays.sort(files, new FileTimeComparator(this));
			// After sorting with FileTimeComparator, all but the last three entries are deleted,
			// e.g. five files lose indexes 0 and 1; delete failures are ignored.
			for (int i = 0; i < files.length - OLD_FILE_COUNT; i++) {
				File fd = files[i];
				fd.delete();
			}
		}
	}

    // ==============================================================
    // Private Methods (Classes)
    // ==============================================================

    /**
     * @return Memory status of the current process.
     */
    private static String getMemoryInfo() {
        // Output looks like "totalPss/dalvikPss/nativePss/otherPss/maxMemory/" followed by the
        // comma-joined otherStats values.
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        StringBuffer memInfo = new StringBuffer(128);
        try {
            // otherStats is read by reflection; if the field is absent or inaccessible the
            // exception is swallowed and only the summary part remains.
            Field otherStats = info.getClass().getDeclaredField("otherStats");
            otherStats.setAccessible(true);
            int[] otherStatArray = (int[]) otherStats.get(info);
            if (otherStatArray != null && otherStatArray.length > 0) {
                for (int i = 0; i < otherStatArray.length; i++) {
                    memInfo.append(otherStatArray[i]);
                    if (i < otherStatArray.length - 1) {
                        memInfo.append(',');
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        /*
         * Total Pss / Dalvik Pss / Native Pss / Other Pss / max memory / otherStats
         */
        memInfo.insert(
                0,
                info.getTotalPss() + "/" + info.dalvikPss + "/" + info.nativePss + "/" + info.otherPss
                        + "/" + Runtime.getRuntime().maxMemory() + "/");

        return memInfo.toString();
    }

	/**
	 * 获取文件描述符个数
	 */
	private static int countOpenFds() {
		// Returns the number of entries in /proc/self/fd, 0 if that path is missing, -2 if it is
		// not a directory, or -1 if listing throws.
		int num = -1;
		try {
			File dir = new File("/proc/self/fd");
			if (dir.exists()) {
				if (dir.isDirectory()) {
					num = dir.listFiles().length;
				} else {
					num = -2; //有错
				}
			} else {
				num = 0; //无数据
			}
		} catch (Exception e) {
		}
		return num;
	}

	private static String deviceId = null;

	/**
	 * Fetches the id only while it is still null; a failure stores an empty string so later calls
	 * stop retrying, while a null result is retried.
	 */
	static void loadUuid() {
		try {
			if (deviceId == null) {
				deviceId = BaseApp.getUuid();
			}
		} catch (Exception ex) {
			deviceId = "";
		}
	}

	/**
	 * Produces newline-separated key=value lines; the final prodid line has no trailing newline,
	 * which saveCrashLog relies on when appending its next section.
	 */
	final String buildHeader() {
		loadUuid();
		StringBuilder sb = new StringBuilder();
		sb.append("-----infromation----\n");
		sb.append("me=").append(appVersion).append("\n");
		sb.append("codeme=").append(codeId).append("\n");
		sb.append("appflags=").append(String.valueOf(appFlags)).append("\n");
		// Reports true when the FLAG_DEBUGGABLE bit is set in appFlags.
		sb.append("debug=").append(String.valueOf(((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0))).append("\n");
		// The same cached device id is written under both the imei and aid keys.
		sb.append("imei=").append(deviceId).append("\n");
		sb.append("aid=").append(deviceId).append("\n");
		// Each build property falls back to "unknown" when SystemProps has no value for it.
		sb.append("board=").append(SystemProps.get("ro.product.board", "unknown")).append("\n");
		sb.append("bootloader=").append(SystemProps.get("ro.bootloader", "unknown")).append("\n");
		sb.append("brand=").append(SystemProps.get("ro.product.brand", "unknown")).append("\n");
		sb.append("cpu_abi=").append(SystemProps.get("ro.product.cpu.abi", "unknown")).append("\n");
		sb.append("cpu_abi2=").append(SystemProps.get("ro.product.cpu.abi2", "unknown")).append("\n");
		sb.append("device=").append(SystemProps.get("ro.product.device", "unknown")).append("\n");
		sb.append("display=").append(SystemProps.get("ro.build.display.id", "unknown")).append("\n");
		sb.append("fingerprint=").append(SystemProps.get("ro.build.fingerprint", "unknown")).append("\n");
		sb.append("hardware=").append(SystemProps.get("ro.hardware", "unknown")).append("\n");
		sb.append("host=").append(SystemProps.get("ro.build.host", "unknown")).append("\n");
		sb.append("id=").append(SystemProps.get("ro.build.id", "unknown")).append("\n");
		sb.append("manufacturer=").append(SystemProps.get("ro.product.manufacturer", "unknown")).append("\n");
		sb.append("model=").append(SystemProps.get("ro.product.model", "unknown")).append("\n");
		sb.append("product=").append(SystemProps.get("ro.product.name", "unknown")).append("\n");
		sb.append("radio=").append(SystemProps.get("gsm.version.baseband", "unknown")).append("\n");
		sb.append("tags=").append(SystemProps.get("ro.build.tags", "unknown")).append("\n");
		sb.append("type=").append(SystemProps.get("ro.build.type", "unknown")).append("\n");
		sb.append("user=").append(SystemProps.get("ro.build.user", "unknown")).append("\n");
		sb.append("codename=").append(SystemProps.get("ro.build.version.codename", "unknown")).append("\n");
		sb.append("incremental=").append(SystemProps.get("ro.build.version.incremental", "unknown")).append("\n");
		sb.append("release=").append(SystemProps.get("ro.build.version.release", "unknown")).append("\n");
		sb.append("sdk=").append(SystemProps.get("ro.build.version.sdk", "unknown")).append("\n");

		final String language = Locale.getDefault().getLanguage();
		sb.append("language=").append(language).append("\n");

		sb.append("channel=").append(channel).append("\n");
		sb.append("foregact=").append(config.getForegroundActivity()).append("\n");
		sb.append("meminfo=").append(getMemoryInfo()).append("\n");
		sb.append("nativefd=").append(countOpenFds()).append("\n");
		sb.append("runtime=").append(System.currentTimeMillis() - startTime).append("\n");
		sb.append("procname=").append(BaseApp.getProcessName()).append("\n");
		sb.append("prodid=").append(config.getAppId());
		return sb.toString();
	}

	/**
	 * 截取日志
	 */
	private static String captureLogcat(String param) {
		// Has logcat write to a temp file in the cache dir, waits for it to exit, then reads the
		// file back. On any failure the text gathered so far is returned, which may be empty.
		StringBuilder sLog = new StringBuilder();
		List<String> lines = new ArrayList<String>();
		try {
			Process process;
			BufferedReader bfr;
			File temp = new File(BaseApp.getContext().getCacheDir(), "logcat_txt.temp");
			// Removing a stale temp file keeps earlier output from being read if logcat writes
			// nothing.
			if (temp.exists()) {
				temp.delete();
			}

			// An exec IOException is swallowed; the FileReader below then fails on the missing
			// file and the outer catch returns an empty string.
			try {
				process = Runtime.getRuntime().exec("logcat " + param + " -f " + temp.getAbsolutePath());
				process.waitFor();
				process.destroy();
			} catch (IOException e) {
			}

			bfr = new BufferedReader(new FileReader(temp));
			String line = null;
			while ((line = bfr.readLine()) != null) {
				// The check runs before each add, so the list tops out at 301 lines: at 301 one is
				// removed, leaving 300, then the new line makes 301 again.
				if (lines.size() > 300) {
					lines.remove(0);
				}
				lines.add(line);
			}
			bfr.close();
			temp.delete();

			// Each kept line is tab-indented and newline-terminated.
			for (Iterator<String> iterator = lines.iterator(); iterator.hasNext();) {
				sLog.append("\t" + iterator.next() + "\n");
			}
		} catch (final Throwable tr) {
		}
		return sLog.toString();
	}

	/**
	 * 保存奔溃信息
	 */
	private String saveCrashLog(Throwable ex, final String info) {
		// Prunes old crash_ files before writing, so up to four remain afterwards. The file gets
		// header, message, stack traces, a dumpkey section and attach info; the returned string
		// has the same minus the dumpkey section. On an exception it returns whatever was built so
		// far.
		FileWriter myWriter = null;
		PrintWriter myPrintWriter = null;
		String exceptionStr = "";
		try {
			File[] oldLogs = listCrashFiles(getLogDir(), "crash_");
			deleteOldFiles(oldLogs);

			try {
				// Stored in the static field, which uncaughtException later reads for the report
				// URL and the exit decision.
				dumpKey = DumpKey.compute(ex);
			} catch (Exception e) {
				dumpKey = DUMPKEY_APPERROR;
			}

			// Timestamps have one-second resolution, so two crashes in the same second with the
			// same appVersion write to the same file name.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timestamp = format.format(new Date());

			File logDir = new File(getLogDir());
			if (!logDir.exists()) {
				logDir.mkdirs();
			}


			// Name pattern: crash_ plus appVersion plus "_yyyyMMdd_HHmmss.txt", matching the
			// crash_ filter used when pruning.
			File crashFile = new File(getLogDir() + "crash_" + appVersion + "_" + timestamp + ".txt");
			myWriter = new FileWriter(crashFile);

			exceptionStr = buildHeader();

			String localeMsg = "\n\n----exception localized message----\n";
			exceptionStr += localeMsg;
			// message
			String msg = ex.getLocalizedMessage();
			if (msg != null) {
				exceptionStr += msg;
			}

			exceptionStr += "\n\n----exception stack trace----\n";
			// The header goes straight to the FileWriter before the PrintWriter wraps it, keeping
			// the sections in order.
			myWriter.write(exceptionStr);

			myPrintWriter = new PrintWriter(myWriter);
			Throwable cause = ex;
			while (cause != null) {
				// Each link of the cause chain is printed in full; since printStackTrace already
				// includes Caused by sections, deeper causes appear more than once.
				cause.printStackTrace(myPrintWriter);

				// 将stack拼到exceptionStr中
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				PrintWriter temp = new PrintWriter(os);
				cause.printStackTrace(temp);
				temp.flush();
				byte[] buff = os.toByteArray();
				exceptionStr += new String(buff);
				exceptionStr += "\n";

				cause = cause.getCause();
			}

			// The dumpkey section is written to the file only, not to the returned string.
			String dumpInfo = "-----dumpkey----";
			myWriter.write(dumpInfo);
			dumpInfo = "\ndumpkey=" + dumpKey + "\n\n";
			myWriter.write(dumpInfo);

			// Attach info is added to both the file and the returned string when present.
			if (!TextUtils.isEmpty(info)) {
				String end = "\n\n----attachinfo----\n";
				end += info;
				exceptionStr += end;

				myWriter.write(end);
			}
			// Closing the PrintWriter also closes the FileWriter under it, so the following close
			// has nothing left to do.
			myPrintWriter.close();
			myWriter.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return exceptionStr;
	}

	// ==============================================================
	// Private Methods (Helpers)
	// ==============================================================

	/**
	 * 扫描目录下所有匹配filter的文件
	 * 
	 * @param dir
	 *            文件所在的目录
	 * @return 排序后的文件，没有时返回null
	 */
	public final File[] listCrashFiles(String dir, final String filter) {
		// Returns null when the directory is missing or no name passes CrashFileFilter; otherwise
		// it returns File objects in NameComparator order.
		File rootDir = new File(dir);
		if (rootDir.exists()) {
			FilenameFilter fileFilter = new CrashFileFilter(this, filter);
			String[] allLogs = rootDir.list(fileFilter);
			if (allLogs == null || allLogs.length == 0) {
				return null;
			}

			Arrays.sort(allLogs, new NameComparator(this));
			File[] files = new File[allLogs.length];
			for (int i = 0; i < allLogs.length; i++) {
				files[i] = new File(FileUtils.withTrailingSeparator(dir) + allLogs[i]);
			}
			return files;
		}
		return null;
	}


	// =============================================================
	// Implemented Methods
	// =============================================================
	@Override
	public final void uncaughtException(Thread t, Throwable ex) {
		// Logging runs only when both the thread and the throwable are non-null; the rest of the
		// method runs either way.
		if (null != t && null != ex) {
			if (crashEnabled) {
				// Local fallback for the log line only; the static dumpKey is set later, in
				// saveCrashLog.
				String msg = "1000";
				try {
					try {
						msg = DumpKey.compute(ex);
					} catch (Exception e) {
						// ignore
					}
					CmLogger.errorFormatted("CM_CRASH",
							"===== uncaughtException.TraceBegin: %s Msg: %s DumpKey: %s =====", t,
							ex.getMessage(), msg);
					Throwable cause = ex;
					// Each cause is rendered and logged as a separate error entry under the
					// CM_CRASH tag.
					while (cause != null) {
						// 将stack输出到日志
						OutputStream os;
						PrintWriter pwriter;
						os = new ByteArrayOutputStream();
						pwriter = new PrintWriter(os);

						cause.printStackTrace(pwriter);
						pwriter.flush();
						String str = new String(((ByteArrayOutputStream) os).toByteArray());
						CmLogger.error("CM_CRASH", str);

						cause = cause.getCause();
					}
				} catch (Throwable e) {
					// ignore
				} finally {
					// Runs in finally so the TraceEnd marker is logged even if rendering a trace
					// throws.
					CmLogger.errorFormatted("CM_CRASH",
							"===== uncaughtException.TraceEnd: %s  =====", t);
				}
			}
		}

		CrashReporter reporter = getReporter();
		long currentTimeMillis = System.currentTimeMillis();
		// RecentCrashTime is stored through apply, which commits to memory at once and writes to
		// disk in the background.
		SharedPreferences.Editor editor = reporter.config.getCrashPrefs().edit();
		editor.putLong("RecentCrashTime", currentTimeMillis);
		editor.apply();

        // check for anr
        String attachInfo = null;
		try {
			boolean anr = false;
			// Treated as an ANR only on API 17 or later, for a TimeoutException whose message
			// contains "timed out after 10 seconds".
			if (ex instanceof TimeoutException && Build.VERSION.SDK_INT >= 17
					&& !TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().contains("timed out after 10 seconds")) {
                anr = true;
            }
            // For an ANR, every live thread is listed by its toString, followed by its frames,
            // each tab-indented on its own line.
            if (anr) {
                Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
                attachInfo = null + "\n";
                Iterator<Entry<Thread, StackTraceElement[]>> iterator = map
                        .entrySet().iterator();
                for (; iterator.hasNext();) {
                    Entry<Thread, StackTraceElement[]> entry = iterator.next();
                    attachInfo += entry.getKey().toString() + "\n";
                    StackTraceElement[] elements = entry.getValue();
                    for (StackTraceElement stackTraceElement : elements) {
                        attachInfo += "\t" + stackTraceElement.toString()
                                + "\n";
                    }
                }
            } else {
                // A logcat capture is taken for OOM, database corruption, bad window token, a
                // specific SecurityException message, or one of three message fragments.
                boolean needLog = false;
				if (ex != null) {
					if (ex instanceof OutOfMemoryError) {
						needLog = true;
					} else if (ex instanceof SQLiteDatabaseCorruptException) {
						needLog = true;
					} else if (ex instanceof WindowManager.BadTokenException) {
						needLog = true;
					} else if (ex instanceof SecurityException && ex.getMessage() != null
							&& ex.getMessage().contains("Not allowed to start service Intent")
							&& ex.getMessage().contains("Service process is bad")) {
						needLog = true;
					} else if (ex.getMessage() != null) {
						if (ex.getMessage().contains("Couldn't expand RemoteViews for")) {
							needLog = true;
						} else if (ex.getMessage().contains("Bad notification posted from")) {
							needLog = true;
						} else if (ex.getMessage().contains("CRITICAL ERROR")) {
							needLog = true;
						}
					}
				}
                if (needLog) {
                    // Each call asks logcat for the last 600 lines of one buffer, and
                    // captureLogcat keeps at most 301 of them.
                    String main = captureLogcat("-d -v threadtime -b main -t 600");
                    String system = captureLogcat("-d -v threadtime -b system -t 600");
                    attachInfo = "****** MAIN LOG ******\n" + main
                            + "\n\n****** SYSTEM LOG ******" + system;
				} else if (ex instanceof AttachedException) {
					attachInfo = ((AttachedException) ex).attachInfo;
				}
            }
		} catch (Throwable ee) {
			// ignore this crash
		}

		// Must run before the URL is built, because it sets the static dumpKey that goes into the
		// dumpkey parameter.
		String content = saveCrashLog(ex, attachInfo);
		if (crashEnabled) {
			CrashHandler.loadUuid();
			try {
				// Values are appended to the query as they are; deviceId comes from loadUuid just
				// above.
				String param = "http://crash-report.example/Api/index";
				String ver = "?ver=1.6&upflag=0";
				param += ver;
				param += "&dumpkey=";
				param += dumpKey;
				param += "&prod_id=";
				param += config.getAppId();
				// mdl_file_name，模块的扣文件名
				param += "&mdl_file_name=";
				param += BaseApp.getContext().getPackageName();
				param += "&mdl_ver=";
				param += Build.VERSION.SDK_INT;
				final String processName = BaseApp.getProcessName();
				// 进程名
				param += "&proc_name=";
				param += processName;
				// 产品版本号
				param += "&proc_ver=";
				param += appVersion;
				param += "&uuid=";
				param += deviceId;
				param += "&product_ver=";
				param += channel;
				// 校验值基于附加了calc的参数计算，calc本身不随请求发送
				String signed = param + "&calc=" + "examplevendor";
				CRC32 crc32 = new CRC32();
				crc32.update(signed.getBytes());
				long temp = crc32.getValue();
				String valueOf = Long.toString(temp);
				param += ("&calc=" + valueOf);
				// Hands the URL to the service; any exception here is printed and the method
				// continues.
				CrashReportService.startReport(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Flushed before the process is killed or the crash is passed on.
		getStore().flush();


        // Stays true only when dumpKey equals one specific value. Otherwise it is true only if the
        // saved content is non-empty, a context exists and a particular package is installed; e.g.
        // dump key "1000" without that package gives false.
        boolean shouldKill = true;
		if (crashEnabled) {
			if (TextUtils.isEmpty(dumpKey) || !"3992010516".equals(dumpKey)) {
				shouldKill = false;
				try {
					if (TextUtils.isEmpty(content) || BaseApp.getContext() == null) {
						shouldKill = false;
					} else {
						Context context = BaseApp.getContext().getApplicationContext();
						if (context != null && BaseApp.isAppInstalled(context, "com.google.android.gm")) {
							shouldKill = true;
						} else {
							shouldKill = false;
						}
					}
				} catch (Exception e) {
					shouldKill = false;
				}
			}
		} else {
			shouldKill = false;
		}

		// When crashEnabled is false, neither exit nor delegation happens and the method simply
		// returns.
		if (crashEnabled) {
			if (!shouldKill) {
				// original
				if (null != defaultHandler && t != null) {
					// Delegation requires a stored default handler and a non-null thread.
					defaultHandler.uncaughtException(t, ex);
				}
			} else {
				// Ends the process with status 0 without calling the default handler.
				System.exit(0);
			}
		}
	}

}
