/*
 * onCreate wires the phone field, the password field and the button; onClick checks the input
 * locally, then posts msisdn and password as JSON through APIClient. The response handler shows
 * the loading dialog on start and hides it on finish. A true success stores userId and phone in
 * PreferencesManager before the screen finishes. A failed check, rejected sign-in, parse error or
 * network failure only shows a toast and leaves the screen open.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec608181.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with phone number and password. On success the user id and phone are saved, the result
 * is RESULT_OK and, when opened by goToLoginWithClassName, that class is started.
 */
public class LoginUI extends UI {
	private static final String EXTRA_CLASS_NAME = "class_name";
	private EditText mPhoneEt;
	private EditText mPasswordEt;

	public static void goToLoginWithClassName(Context context, String className) {
		Intent intent = new Intent(context, LoginUI.class);
		intent.putExtra(EXTRA_CLASS_NAME, className);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.corea_login);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("登录");
		mPhoneEt = (EditText) findViewById(R.id.login_phone_et);
		mPasswordEt = (EditText) findViewById(R.id.login_password_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone is trimmed before it is checked and is the value later saved, while the
		// password is sent exactly as typed; the phone is final so the callback can store it.
		final String phone = mPhoneEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString();
		// An invalid number or an empty password stops here with a toast, and no request is sent.
		if (!StringUtil.IsUserNumber(phone)) {
			showToast("请输入正确的手机号码");
			return;
		}
		if (password.length() == 0) {
			showToast("请输入密码");
			return;
		}
		Map<String, String> in = new HashMap<String, String>();
		in.put("msisdn", phone);
		in.put("password", password);
		APIClient.post("app/app_terminal_login!login.action", in, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject out = JSON.parseObject(content);
					// getBooleanValue gives false when "success" is absent, so an answer without
					// it also counts as a wrong phone or password.
					if (!out.getBooleanValue("success")) {
						showToast("手机号码或密码错误");
						return;
					}
					PreferencesManager manager = new PreferencesManager(LoginUI.this);
					// If "bean" is absent, getJSONObject returns null and this call throws, which
					// the catch below turns into a format-error toast; nothing has been saved at
					// that point.
					manager.savePreference(PreferencesManager.USER_NEW_ID, out.getJSONObject("bean").getString("userId"));
					manager.savePreference(PreferencesManager.USER_NEW_PHONE, phone);
				} catch (Exception e) {
					showToast(R.string.data_format_error);
					// Returning here keeps the screen open and sets no result.
					return;
				}
				setResult(RESULT_OK);
				String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
				// Only a screen opened through goToLoginWithClassName has a class to continue to;
				// otherwise it just closes with RESULT_OK.
				if (className != null) {
					Intent intent = new Intent();
					intent.setClassName(LoginUI.this, className);
					startActivity(intent);
				}
				finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
		});
	}
}
