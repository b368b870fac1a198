/*
 * Hosts any single fragment in an otherwise empty activity: showFragment puts the fragment's
 * class, and optionally an arguments bundle, into the intent, and onCreate creates that class by
 * reflection and places it in content_rl under the tag "fragment".
 */
package com.evdazo.f3.android.module.ecc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.ec608181.android.R;

public class OneFragmentUI extends BaseFragmentActivity {
	private static final String FRAGMENT_TAG = "fragment";
	private static final String FRAGMENT_ARGUMENTS = "arguments";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_ecc_one_frament_activity);
		Fragment fragment = createFragment();
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.replace(R.id.content_rl, fragment, FRAGMENT_TAG);
		tran.commit();
	}
	
	private Fragment createFragment() {
		
		// The Class travels as a Serializable extra, and newInstance needs the fragment class to
		// have a public no-argument constructor.
		Class clz = (Class) getIntent().getExtras().get(FRAGMENT_TAG);
		Fragment fragment = null;
		try {
			fragment = (Fragment) clz.newInstance();
			if (this.getIntent() != null && this.getIntent().getExtras() != null &&
					getIntent().getExtras().containsKey(FRAGMENT_ARGUMENTS))
				fragment.setArguments(getIntent().getExtras().getBundle(FRAGMENT_ARGUMENTS));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during creation returns null instead of a fragment.
			fragment = null;
		}
		return fragment;
	}
	
	public static void showFragment(Context context, Class<? extends Fragment> clz) {
		Intent intent = new Intent(context, OneFragmentUI.class);
		intent.putExtra(FRAGMENT_TAG, clz);
		context.startActivity(intent);
	}
	
	public static void showFragment(Context context, Class<? extends Fragment> clz, Bundle arguments) {
		Intent intent = new Intent(context, OneFragmentUI.class);
		intent.putExtra(FRAGMENT_TAG, clz);
		intent.putExtra(FRAGMENT_ARGUMENTS, arguments);
		context.startActivity(intent);
	}
}
