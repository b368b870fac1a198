package com.evdazo.f3.android.util.udview;

import android.app.Dialog;
import android.content.Context;

import com.evdazo.f3.ec608181.android.R;

/**
 * A dialog showing only a spinner (the loading layout without a message) while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.module_shellc_loading);
	}
}
