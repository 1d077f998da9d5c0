/*
 * Downloads the APK named by the ApkUpdateDialog to its storage directory on a background thread.
 * Progress and the final result are posted to the dialog's handler. The dialog's boolean flags
 * control the run: isCanceled is held true for the whole run, isUpdating selects between
 * foreground progress messages and a background completion message, and isDownloading stops the
 * copy loop when set. Any IOException leads to message -1.
 */
package com.velberia.airpurifier.citylist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadRunnable
    implements Runnable
{
    final ApkUpdateDialog downloader;

    DownloadRunnable(ApkUpdateDialog task)
    {
        downloader = task;
    }

    @Override
    public final void run()
    {
        int i;
        try
        {
			// Held true until the finally block so that DownloadStartListener does not start a
			// second thread while this one is running.
			downloader.isCanceled = true;
			URL url = new URL(downloader.apkUrl);
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.connect();
			i = httpurlconnection.getContentLength();
			InputStream inputstream = httpurlconnection.getInputStream();
			File file = new File(downloader.storageDir);
			if(!file.exists())
				file.mkdir();
			// String.format with no arguments returns the pattern unchanged apart from escapes, so
			// the file name is used as given; UpdateHandler builds the same path the same way.
			String s = String.format(downloader.apkFileName);
			File file1 = new File((new StringBuilder(String.valueOf(downloader.storageDir))).append("/").append(s).toString());
			// Any earlier file with this name is removed so the new download is not mixed with old
			// bytes.
			if(file1.exists())
				file1.delete();
			FileOutputStream fileoutputstream = new FileOutputStream(file1);
			byte abyte0[] = new byte[1024];
			int j = 0;
			do
			{
				int k = inputstream.read(abyte0);
				j += k;
				// Progress is posted only when isUpdating is false. For example, j = 51200 and a
				// content length i = 102400 give 51200 / 102400 * 100 = 50, which UpdateHandler
				// shows as "50%".
				if(!downloader.isUpdating)
				{
					downloader.progress = (int)((float)j / (float)i * 100F);
					downloader.handler.sendEmptyMessage(1);
				}
				// End of stream ends the loop with message 2 (install now) in foreground mode or
				// message 3 (post a notification) when isUpdating is true.
				if(k <= 0)
				{
					if(!downloader.isUpdating)
						downloader.handler.sendEmptyMessage(2);
					else
						downloader.handler.sendEmptyMessage(3);
					break;
				}
				fileoutputstream.write(abyte0, 0, k);
			} while(!downloader.isDownloading);
			fileoutputstream.close();
			inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
            downloader.handler.sendEmptyMessage(-1);
        } finally {
			// Runs on success and failure alike, so a later start request can launch a new
			// download thread.
			downloader.isCanceled = false;
		}
    }
}
