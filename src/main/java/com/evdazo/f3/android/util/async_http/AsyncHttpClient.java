/*
 * Sends one POST per call on a new thread and reports back on the main thread. onStart is queued
 * to the main looper before the thread starts and the result is queued after the response is read,
 * so onStart comes first, then exactly one of onSuccess or onFailure, then onFinish. No state is
 * shared between calls.
 */
package com.evdazo.f3.android.util.async_http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a POST on a background thread with HttpURLConnection and posts the handler's callbacks to the main looper.
 */
public class AsyncHttpClient {

	private AsyncHttpClient() {
	}

	public static void post(final String url, final String contentType, final String body, final AsyncHttpResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				handler.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				int status = 0;
				String content = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
						byte[] data = body.getBytes("UTF-8");
						// Fixed-length mode sends the UTF-8 byte count as the length, not the
						// character count.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
						status = conn.getResponseCode();
						// For status 400 and up the body is on the error stream, which may be
						// null; read then returns null.
						content = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
						// 3xx codes also count as failure, with their body as content.
						if (status < 200 || status > 299) {
							error = new IOException("HTTP " + status);
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					error = e;
				}
				final int resultStatus = status;
				final String resultContent = content;
				final Throwable resultError = error;
				main.post(new Runnable() {
					public void run() {
						if (resultError == null) {
							handler.onSuccess(resultStatus, resultContent);
						} else {
							handler.onFailure(resultError, resultContent);
						}
						handler.onFinish();
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
