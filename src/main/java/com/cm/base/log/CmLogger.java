/*
 * Routes tagged log messages either to Logcat or, through a java.util.logging Logger with a
 * rotating FileHandler, to per-process files in a cmlog folder under the app's external files
 * directory. init must run first, because writeToFile drops every message while logger is null.
 * Each level method compares its own level with the logLevel threshold. Below the threshold it
 * prints to Logcat, but only in debugMode. At or above the threshold, or whenever silent is set,
 * it sends a tagged line to the logger, and LogFormatter adds the timestamp.
 */
package com.cm.base.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CmLogger {
	/**
	 * Shared with LogFormatter, which puts a timestamp in this pattern at the start of each file
	 * line.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** log时写到文件 */
	private static FileHandler fileHandler = null;
	/** log时写到文件 */
	private static Logger logger = null;
	/** log等级 */
	private static int logLevel = Log.WARN;
	/**
	 * Only initLogger assigns logLevel and debugMode, and it writes the same values as these
	 * initializers, so the threshold stays at WARN and Logcat output stays off.
	 */
	private static boolean debugMode = false;
	/**
	 * When true, every level skips the threshold test and goes to the file logger.
	 */
	private static boolean silent = false;

	public static synchronized void init(Context context) {
		initLogger(context);
	}

	/**
	 * 初始化logger方案
	 */
	private static synchronized void initLogger(Context context) {
		// Runs only while logger is unset. An empty process name, or a failure creating the
		// logger, returns early and leaves logger null, so a later init call tries again.
		if (null == logger) {
			String process = getProcessName(context);
			if (TextUtils.isEmpty(process)) {
				return;
			}
			String logFileName = "cmlog%u.%g.log";// log文件名称
			try {
				String loggerName = "cmlog";
				// For a process such as "com.app:remote", the text after the last colon gives
				// logger "cmlog.remote" and file pattern "remote%u.%g.log". A name ending in a
				// colon keeps the defaults, so the suffix is never empty.
				int index = process.lastIndexOf(':');
				if (index != -1 && index != process.length() - 1) {
					process = process.substring(index + 1);
					loggerName = "cmlog." + process;
					logFileName = process + "%u.%g.log";
				}

				logLevel = Log.WARN;
				debugMode = false;
				logger = Logger.getLogger(loggerName);
			} catch (Exception e) {
				Log.e("CMLog", "cm operation logger init faild!", e);
				return;
			}

			try {
				String storagePath = null;

				// Files are written only when external storage is mounted and the cmlog directory
				// exists or can be created.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File extDir = context.getExternalFilesDir(null);
					if (null != extDir) {
						File dir = new File(extDir.getAbsolutePath(), "cmlog");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						if (dir.exists()) {
							storagePath = dir.getAbsolutePath();
							if (storagePath.charAt(storagePath.length() - 1) != File.separatorChar) {
								storagePath = storagePath + File.separatorChar;
							}
						}
					}
				}

				String patter = null;
				if (!TextUtils.isEmpty(storagePath)) {
					patter = storagePath + logFileName;
				}

				if (!TextUtils.isEmpty(patter)) {
					LogFormatter formatter = new LogFormatter();

					int limit = 1024 * 500; // 限制每份日志文件大小如500k
					int numLogFiles = 3;
					// In the FileHandler pattern, %u is the unique number and %g the generation
					// number. Each file is capped at 512000 bytes and three files rotate, about
					// 1.5 MB per unique number. Append mode keeps earlier output across restarts.
					fileHandler = new FileHandler(patter, limit, numLogFiles, true);
					fileHandler.setLevel(Level.ALL);
					fileHandler.setFormatter(formatter);

					logger.addHandler(fileHandler);
					writeToFile("==================================================================");
					writeToFile("========== new begin process:" + process + "  debug mode:" + debugMode);
				}
			} catch (Exception e) {
				// logger stays set, so later init calls do nothing and writeToFile still calls
				// logger.info without this handler.
				fileHandler = null;
				Log.e("CMLog", "cm operation logger file init faild!", e);
			}

		}

	}

	public static void debug(String tag, String msg) {
		// With logLevel WARN (5) and DEBUG (3), 5 > 3 holds, so unless silent is set the message
		// can only reach Logcat, and with debugMode false it is dropped.
		if (!silent && logLevel > Log.DEBUG) {
			if (debugMode) {
				Log.d(tag, msg);
			}
		} else {
			writeToFile(String.format("[%s][DUBUG]/ %s", tag, msg));
		}
	}

	public static void debugFormatted(String tag, String msg, Object... args) {
		if (!silent && logLevel > Log.DEBUG) {
			if (debugMode) {
				String fmtMsg = String.format(msg, args);
				Log.d(tag, fmtMsg);
			}
		} else {
			String fmtMsg = String.format(msg, args);
			writeToFile(String.format("[%s][DUBUG]/ %s", tag, fmtMsg));
		}
	}

	public static void info(String tag, String msg) {
		if (!silent && logLevel > Log.INFO) {
			if (debugMode) {
				Log.i(tag, msg);
			}
		} else {
			writeToFile(String.format("[%s][INFO]/ %s", tag, msg));
		}
	}

	public static void infoFormatted(String tag, String msg, Object... args) {
		if (!silent && logLevel > Log.INFO) {
			if (debugMode) {
				String fmtMsg = String.format(msg, args);
				Log.i(tag, fmtMsg);
			}
		} else {
			String fmtMsg = String.format(msg, args);
			writeToFile(String.format("[%s][INFO]/ %s", tag, fmtMsg));
		}
	}

	public static void warn(String tag, String msg) {
		// WARN is not above the WARN threshold, so warnings go to the file logger.
		if (!silent && logLevel > Log.WARN) {
			if (debugMode) {
				Log.w(tag, msg);
			}
		} else {
			writeToFile(String.format("[%s][WARN]/ %s", tag, msg));
		}
	}

	public static void warnWithThrowable(String tag, String msg, Throwable t) {
		if (!silent && logLevel > Log.WARN) {
			if (debugMode) {
				Log.w(tag, msg, t);
			}
		} else {
			writeToFile(String.format("[%s][WARN]/ %s\n%s", tag, msg, stackTraceToString(t)));
		}
	}

	public static void warnFormatted(String tag, String msg, Object... args) {
		if (!silent && logLevel > Log.WARN) {
			if (debugMode) {
				String fmtMsg = String.format(msg, args);
				Log.w(tag, fmtMsg);
			}
		} else {
			String fmtMsg = String.format(msg, args);
			writeToFile(String.format("[%s][WARN]/ %s", tag, fmtMsg));
		}
	}

	public static void error(String tag, String msg) {
		if (!silent && logLevel > Log.ERROR) {
			if (debugMode) {
				Log.e(tag, msg);
			}
		} else {
			writeToFile(String.format("[%s][ERROR]/ %s", tag, msg));
		}
	}

	public static void errorWithThrowable(String tag, String msg, Throwable t) {
		if (!silent && logLevel > Log.ERROR) {
			if (debugMode) {
				Log.e(tag, msg, t);
			}
		} else {
			writeToFile(String.format("[%s][ERROR]/ %s\n%s", tag, msg, stackTraceToString(t)));
		}
	}

	public static void errorFormatted(String tag, String msg, Object... args) {
		if (!silent && logLevel > Log.ERROR) {
			if (debugMode) {
				String fmtMsg = String.format(msg, args);
				Log.e(tag, fmtMsg);
			}
		} else {
			String fmtMsg = String.format(msg, args);
			writeToFile(String.format("[%s][ERROR]/ %s", tag, fmtMsg));
		}

	}

	/**
	 * log写入文件
	 */
	private static void writeToFile(String msg) {
		// Exceptions from the logging call are swallowed, so a logging call never throws to its
		// caller.
		if (null != logger) {
			try {
				logger.info(msg);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 获取进程名称
	 */
	private static String getProcessName(Context context) {
		String pn = null;

		// cmdline holds NUL-separated text. trim strips the trailing NULs because it removes every
		// leading and trailing character up to U+0020.
		File cmdline = new File("/proc/self/cmdline");
		if (cmdline.exists() && !cmdline.isDirectory()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
				String ts = reader.readLine();
				if (!TextUtils.isEmpty(ts)) {
					pn = ts.trim();
				}
			} catch (Exception e) {
				Log.e("", "", e);
			} finally {
				if (null != reader) {
					try {
						reader.close();
					} catch (Exception e) {
						Log.e("", "", e);
					}
				}
			}
		}

		// Falls back to the manifest process name when the file is missing, unreadable or empty.
		if (null == pn) {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (null != appInfo) {
				pn = appInfo.processName;
			}
		}
		return pn;
	}

	/**
	 * Produces toString() followed by each frame on its own line, indented four spaces. Causes are
	 * not included, and a null argument throws NullPointerException.
	 */
	private static String stackTraceToString(Throwable ex) {
		StringBuffer stackTrace = new StringBuffer(ex.toString());
		stackTrace.append("\n");

		StackTraceElement[] stackArray = ex.getStackTrace();
		for (int i = 0; i < stackArray.length; i++) {
			StackTraceElement element = stackArray[i];
			stackTrace.append("    ").append(element.toString()).append("\n");
		}
		return stackTrace.toString();
	}

	public static void setSilent(boolean s) {
		silent = s;
	}

	public static boolean isSilent() {
		return silent;
	}
}
