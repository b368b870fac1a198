package com.evdazo.f3.android.util.async_http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler that parses the body as a JSON object; a 2xx body that is no JSON object is a failure.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, String content) {
		JSONObject response;
		try {
			response = new JSONObject(content);
		} catch (Exception e) {
			onFailure(e, content);
			return;
		}
		onSuccess(statusCode, response);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		JSONObject response = null;
		if (content != null) {
			try {
				response = new JSONObject(content);
			} catch (JSONException e) {
				// not JSON: handed on as null
			}
		}
		onFailure(error, response);
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	public void onSuccess(JSONObject response) {
	}

	/** response is null when the body was no JSON object. */
	public void onFailure(Throwable error, JSONObject response) {
	}

	/** The body stored by an earlier successful request, handed over before the request runs. */
	public void onCache(String content) {
	}
}
