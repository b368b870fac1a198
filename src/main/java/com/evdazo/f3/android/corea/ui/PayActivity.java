package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;

/**
 * The payment page of an order in a WebView. The payment service is a stand-in that never reports
 * an order paid, so this page sets no result: leaving it returns RESULT_CANCELED.
 */
public class PayActivity extends WebViewUI {

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "订单支付");
		return intent;
	}
}
