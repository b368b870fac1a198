package com.evdazo.f3.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a URL into a file.
 */
public class FileDownLoad {

	private FileDownLoad() {
	}

	/**
	 * Fetches url with GET into path; the file appears only when the whole body has arrived.
	 * @param headers not used; the caller passes null
	 * @return whether the file was written
	 */
	public static boolean downloadFile(String url, String path, Map<String, String> headers) {
		File file = new File(path);
		File part = new File(path + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return part.renameTo(file);
		} catch (Exception e) {
			LogManager.logEx(e);
			part.delete();
			return false;
		}
	}
}
