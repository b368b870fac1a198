/*
 * Extends Activity directly rather than UI, so it has none of the title bar handling; the layout's
 * close button only finishes the activity.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evdazo.f3.ec608181.android.R;

/**
 * Help page shown at start-up; its button closes it.
 */
public class SettingHelpUI extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corea_help);
		findViewById(R.id.help_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
