/*
 * Styles the toolbar's left button with the slide-menu background and icon, leaving it hidden
 * until a subclass shows it.
 */
package com.evdazo.f3.android.module.shellc;

import android.widget.ImageView;

import com.evdazo.f3.ec608181.android.R;

public class SlideBaseActivity extends BaseActivity {
	@Override
	public void initUIResource() {
		super.initUIResource();
		tbShowButtonLeft(false);
		ImageView button = tbGetButtonLeft();
		button.setBackgroundResource(R.drawable.framework_btn_commen_bg);
		button.setImageResource(R.drawable.module_shellc_top_menu_n);
	}
}
