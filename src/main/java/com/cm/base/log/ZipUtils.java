/*
 * Writes the given files into one zip archive, replacing any existing toFile contents, and reports
 * success as a boolean.
 */
package com.cm.base.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	/**
	 * 压缩文件
	 */
	public static boolean zipFiles(File[] files, File toFile) {
		boolean result = false;
		try {
			FileInputStream is = null;

			final int BUFF_SIZE = 1024;
			byte[] buffer = new byte[BUFF_SIZE];
			FileOutputStream fos = new FileOutputStream(toFile);
			ZipOutputStream zos = new ZipOutputStream(fos);

			// Files that do not exist are skipped. Each entry is named by the file's base name
			// only, so two inputs with the same name make putNextEntry throw ZipException, an
			// IOException, and the result is false.
			for (File file : files) {
				if (!file.exists()) {
					continue;
				}
				is = new FileInputStream(file);
				zos.putNextEntry(new ZipEntry(file.getName()));

				int count = 0;
				while ((count = is.read(buffer, 0, BUFF_SIZE)) > 0) {
					zos.write(buffer, 0, count);
				}
				is.close();
			}
			zos.flush();
			zos.close();

			result = true;
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		}

		return result;
	}
}
