package com.evdazo.f3.android.corea.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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
}
