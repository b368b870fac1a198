package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec608181.android.R;

/**
 * Personal centre: the signed-in phone, or a sign-in button when nobody is signed in.
 */
public class CentreUI extends UI implements SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView mPhoneTv;
	private View mLoginBtn;
	private SharedPreferences mPreferences;

	public static void goCentreUI(Context context) {
		context.startActivity(new Intent(context, CentreUI.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.corea_centre);
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("title")) {
			tbSetBarTitleText("个人中心");
		}
		mPhoneTv = (TextView) findViewById(R.id.centre_phone_tv);
		mLoginBtn = findViewById(R.id.centre_login_btn);
		mLoginBtn.setOnClickListener(this);
		// The shell keeps this page while other tabs show, so a sign-in made there shows at once.
		mPreferences = getSharedPreferences(PreferencesManager.PREFERENCES_NAME, MODE_PRIVATE);
		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		showUser();
	}

	/** Read again on each return, so a sign-in made meanwhile shows. */
	@Override
	protected void onResume() {
		super.onResume();
		showUser();
	}

	private void showUser() {
		PreferencesManager manager = new PreferencesManager(this);
		if (TextUtils.isEmpty(manager.getUserNewId())) {
			mPhoneTv.setText("您还没有登录");
			mLoginBtn.setVisibility(View.VISIBLE);
		} else {
			mPhoneTv.setText("当前帐号：" + manager.getUserNewPhone());
			mLoginBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginUI.class));
	}
}
