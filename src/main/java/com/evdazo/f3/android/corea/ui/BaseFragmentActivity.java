package com.evdazo.f3.android.corea.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.module.shellc.BaseActivity;
import com.evdazo.f3.ec608181.android.R;

/**
 * Base of the fragment screens; its title bar works as BaseActivity's does.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * A first-level page (a tab) hides the back button; on any other page it finishes the page.
	 */
	public void initUIResource() {
		View back = findViewById(R.id.btn_exit);
		if (back == null) {
			return;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(BaseActivity.ACTIVITYLEVEL) && extras.getInt(BaseActivity.ACTIVITYLEVEL) == 0) {
			back.setVisibility(View.GONE);
		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Back on a first-level page (a tab) goes to the shell's activity manager, as in BaseActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle extras = getIntent().getExtras();
		if (keyCode == KeyEvent.KEYCODE_BACK && extras != null && extras.getInt(BaseActivity.ACTIVITYLEVEL, -1) == 0) {
			Engine.getInstance().getActivityManager().goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
