/*
 * Holds one cover page read from a JSON object. Each field is taken with optString, so a missing
 * key gives an empty string instead of an exception. The class is Serializable so DetailUI can
 * receive it through an Intent bundle.
 */
package com.evdazo.f3.android.module.shellc;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One cover page from shellc/getcontent: {title, summary, content, pictureUrl, linkUrl}.
 */
public class CoverListBean implements Serializable {
	private String title;
	private String summary;
	private String content;
	private String pictureUrl;
	private String linkUrl;

	public CoverListBean(JSONObject json) {
		title = json.optString("title");
		summary = json.optString("summary");
		content = json.optString("content");
		pictureUrl = json.optString("pictureUrl");
		linkUrl = json.optString("linkUrl");
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
