/*
 * Launcher step with no layout of its own: it starts HomeUI and finishes at once, so pressing back
 * in the shell does not come back here.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdazo.f3.android.module.shellc.HomeUI;

/**
 * Launcher: opens the shell and closes itself.
 */
public class WelcomeUI extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, HomeUI.class));
		finish();
	}
}
