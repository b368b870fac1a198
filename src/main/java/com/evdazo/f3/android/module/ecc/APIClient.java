package com.evdazo.f3.android.module.ecc;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Client of the restaurant backend: posts the parameters as a JSON object to a path under server_url.
 */
public class APIClient {

	private APIClient() {
	}

	public static void post(String path, JsonRequestParams params, AsyncHttpResponseHandler handler) {
		AsyncHttpClient.post(Constants.getServerUrl(path), "application/json", params.toString(), handler);
	}

	/** The payment page of the order. */
	public static String getAliPayUrl(String orderCode) {
		try {
			return Constants.getServerUrl("mealorderclient/meal_orderclient!pay?orderCode=" + URLEncoder.encode(orderCode, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
