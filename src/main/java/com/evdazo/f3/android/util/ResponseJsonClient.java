package com.evdazo.f3.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeSet;

/**
 * Posts ContentValues form-encoded to a full URL; with the cache on, the body last received for the same
 * URL and values goes to onCache before the request runs, and a successful body replaces it.
 */
public class ResponseJsonClient {
	private static final String CACHE_FILE = "tt_response_cache";

	private ResponseJsonClient() {
	}

	public static void post(String url, ContentValues values, boolean cache, final JsonHttpResponseHandler handler) {
		String body = encode(values);
		final String key = url + "?" + body;
		final SharedPreferences store = cache ? Engine.getAppContext().getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE) : null;
		final String cached = store == null ? null : store.getString(key, null);
		if (cached != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					handler.onCache(cached);
				}
			});
		}
		AsyncHttpClient.post(url, "application/x-www-form-urlencoded", body, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				handler.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (store != null) {
					store.edit().putString(key, content).apply();
				}
				handler.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}
		});
	}

	/** Keys in sorted order, so the same values always give the same body and cache key. */
	private static String encode(ContentValues values) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String name : new TreeSet<String>(values.keySet())) {
				Object value = values.get(name);
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(name, "UTF-8")).append('=');
				sb.append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
