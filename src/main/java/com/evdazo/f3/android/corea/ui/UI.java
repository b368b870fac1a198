package com.evdazo.f3.android.corea.ui;

import com.evdazo.f3.android.module.shellc.BaseActivity;
import com.evdazo.f3.ec608181.android.R;

/**
 * Base of the module screens: BaseActivity with its loading dialog under shorter names.
 */
public class UI extends BaseActivity {

	public void showLoadingDialog() {
		showOperationLoading(R.string.loadingui);
	}

	public void dismissLoadingDialog() {
		hideOperationLoading();
	}
}
