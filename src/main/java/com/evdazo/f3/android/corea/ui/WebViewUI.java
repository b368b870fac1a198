package com.evdazo.f3.android.corea.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdazo.f3.ec608181.android.R;

/**
 * Shows the page of the "url" extra; BaseActivity puts the "title" extra in the title bar.
 */
public class WebViewUI extends UI {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.corea_webview);
		super.onCreate(savedInstanceState);
		mWebView = (WebView) findViewById(R.id.webview);
		// Links open inside this page, not in the browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	public void refreshActivity() {
		mWebView.reload();
	}
}
