/*
 * Shows one cover page: it reads the CoverListBean from the intent, puts its title in the title
 * bar, loads its picture with the shared ImageLoader and sets its content text.
 */
package com.evdazo.f3.android.module.shellc;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.f3.ec608181.android.R;

/**
 * A cover page in full: the CoverListBean under "contents" in the "bundle" extra.
 */
public class DetailUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_shellc_detail);
		super.onCreate(savedInstanceState);
		// Throws if the intent has no "bundle" extra or no bean under "contents", so the screen
		// must be started with both.
		CoverListBean bean = (CoverListBean) getIntent().getBundleExtra("bundle").getSerializable("contents");
		tbSetBarTitleText(bean.getTitle());
		ImageLoader.getInstance().displayImage(bean.getPictureUrl(), (ImageView) findViewById(R.id.detail_img));
		((TextView) findViewById(R.id.detail_content_tv)).setText(bean.getContent());
	}
}
