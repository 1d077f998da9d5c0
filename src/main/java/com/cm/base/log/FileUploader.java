/*
 * Sends one file to a server as a multipart/form-data POST and reports whether the server accepted
 * it. The body has a single part named "filename" that carries the given file name and the raw
 * file bytes, followed by the closing boundary. The result is true only when the first response
 * line is "0". Any exception yields false.
 */
package com.cm.base.log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUploader {
	/**
	 * 文件上传
	 * 
	 * @param fileName
	 *           表单中的文件名称
	 * @param url
	 *           上传地址的URL
	 * @param upFile
	 *           需要上传的文件
	 */
	public static boolean uploadFile(String fileName, String url, File upFile) {
		boolean result = false;
		String end = "\r\n"; // 换行，在http协议中换行符是由两个字符“\r\n”组成的
		String twoHyphens = "--";
		String boundary = "7d51e5840296"; // 设置分隔字符串boundary
		try {
			URL uploadUrl = new URL(url);

			byte[] buffer = new byte[1024];

			HttpURLConnection urlConnection = (HttpURLConnection) uploadUrl.openConnection();
			// Connecting and reading each time out after 10 seconds (1000 × 10 ms), and the
			// timeout surfaces as an exception caught below.
			urlConnection.setConnectTimeout(1000 * 10);
			urlConnection.setReadTimeout(1000 * 10);
			// 设置输入输出流为true
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);

			// 设置请求方式为POST
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + " boundary=" + boundary);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");

			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			// 将表单数据写到数据输出流
			dos.writeBytes(twoHyphens + boundary + end);
			// The part has no Content-Type header of its own. The empty line written next ends the
			// part headers, so the file bytes follow directly.
			String conDisposition = "Content-Disposition: form-data; name=\"filename\"; filename=\"" + fileName + "\"" + end;
			dos.writeBytes(conDisposition);

			dos.writeBytes(end);

			dos.flush();
			/*
			 * 想服务器发送文件数据
			 */
			FileInputStream fis = new FileInputStream(upFile);
			int count = 0;
			while ((count = fis.read(buffer, 0, 1024)) > 0) {
				dos.write(buffer, 0, count);
			}

			fis.close();

			// CRLF ends the file data, and the boundary followed by "--" closes the multipart
			// body.
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			dos.close();

			DataInputStream responseIs = new DataInputStream(urlConnection.getInputStream());
			String line = responseIs.readLine();
			// Any other reply, including an empty response, leaves result false.
			if (null != line && line.trim().equals("0")) {
				result = true;
			} else {
				result = false;
			}
			responseIs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
