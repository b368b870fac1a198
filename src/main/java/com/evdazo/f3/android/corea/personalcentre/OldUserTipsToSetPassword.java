package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec608181.android.R;

/**
 * Tells a user without a password to set one; shown once, then the button goes on to CentreUI.
 */
public class OldUserTipsToSetPassword extends UI {

	public static void goTips(Context context) {
		context.startActivity(new Intent(context, OldUserTipsToSetPassword.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.corea_tips);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("温馨提示");
		new PreferencesManager(this).savePreference(PreferencesManager.OLD_USER_TIPS, true);
		findViewById(R.id.tips_go_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CentreUI.goCentreUI(this);
		finish();
	}
}
