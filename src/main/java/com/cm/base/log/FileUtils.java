/*
 * Two small helpers: one makes a path end in the platform separator, and one reads a whole asset
 * file as UTF-8 text.
 */
package com.cm.base.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
	/**
	 * 路径字符串尾部添加目录分隔符
	 */
	public static String withTrailingSeparator(final String path) {
		String r;
		do {
			// Null or empty input yields the separator alone, e.g. "/". "logs" becomes "logs/",
			// and "logs/" is returned unchanged.
			if (TextUtils.isEmpty(path)) {
				r = File.separator;
				break;
			}

			r = path.charAt(path.length() - 1) != File.separatorChar ? path + File.separatorChar : path;
		} while (false);
		return r;
	}
	
	public static String readAssetText(Context context, String fileName){
		String result = null;
		// Returns null when the asset cannot be opened or read, since the IOException is
		// swallowed.
		try {
			InputStream is = context.getAssets().open(fileName);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int readCount = 0;
	        while ((readCount = is.read(buffer)) != -1) {
	            os.write(buffer, 0, readCount);
	        }
	        result = os.toString("UTF-8");
	        os.close();
	        is.close();
		} catch (IOException ex){
			
		}
		
		return result;
	}
}
