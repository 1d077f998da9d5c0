/*
 * Appends timestamped lines to a report file. The file lives under external storage when that is
 * mounted and under basePath otherwise, and the directory and file are created as needed.
 */
package com.ralsadex.device.manager;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public final class ReportLogger {

	public static String basePath;
	public static String reportNetPath = "/tclshbczqj/report_net.txt";
	public static String reportLocalPath = "/tclshbczqj/report_local.txt";

	/**
	 * 写数据入日志文件.
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean writeLog(String str) {

		// 先判断sd卡是否挂载
		boolean sdState = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String strFile = null;
		if (sdState) {
			// 拿到SD在手机中的路径
			File sdcardDir = Environment.getExternalStorageDirectory();

			strFile = new StringBuilder(String.valueOf(sdcardDir.getPath())).append(reportLocalPath).toString();
		} else {

			// basePath must be set before this branch runs, because String.valueOf turns null into
			// the text "null".
			strFile = new StringBuilder(String.valueOf(basePath)).append(reportLocalPath).toString();
		}

		// Splits at the last slash: for /sdcard/tclshbczqj/report_local.txt, filePath is
		// /report_local.txt and dirPath is /sdcard/tclshbczqj, and the two are joined again below.
		String filePath = strFile.substring(strFile.lastIndexOf("/"));
		String dirPath = strFile.substring(0, strFile.lastIndexOf("/"));

		try {

			File dirs = new File(dirPath);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		File file = new File(new StringBuilder(String.valueOf(dirPath)).append(filePath).toString());
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// The file is opened in append mode, and each call writes the Date text, a colon, the
			// message and CRLF in the default charset. Any exception makes the method return
			// false.
			FileOutputStream outstream = new FileOutputStream(file, true);
			str = new StringBuilder(String.valueOf(new Date().toString())).append(": ").append(str).append("\r\n").toString();

			outstream.write(str.getBytes());
			outstream.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
