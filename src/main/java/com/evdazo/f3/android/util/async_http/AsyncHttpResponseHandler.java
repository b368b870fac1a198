package com.evdazo.f3.android.util.async_http;

/**
 * Callbacks of one request, called on the main thread: onStart, then onSuccess or onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onFinish() {
	}

	/** A 2xx answer; hands the body on to onSuccess(String). */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(String content) {
	}

	/** A status outside 2xx or an I/O error; content is the body when there is one. */
	public void onFailure(Throwable error, String content) {
	}
}
