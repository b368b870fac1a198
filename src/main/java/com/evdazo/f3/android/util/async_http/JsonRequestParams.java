package com.evdazo.f3.android.util.async_http;

import com.alibaba.fastjson.JSONObject;

/**
 * Request parameters sent as one JSON object; toString() gives its text.
 */
public class JsonRequestParams {
	private final JSONObject params = new JSONObject(true);

	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		return params.toJSONString();
	}
}
