package com.evdazo.f3.android.corea.personalcentre;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;

/**
 * Client of the user backend: posts the request object as JSON to a path under server_url.
 */
public class APIClient {

	private APIClient() {
	}

	public static void post(String path, Object in, AsyncHttpResponseHandler handler) {
		AsyncHttpClient.post(Constants.getServerUrl(path), "application/json", JSON.toJSONString(in), handler);
	}
}
