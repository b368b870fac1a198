/*
 * Shows a shop in two ViewPager pages, reservation first and shop info second, with a two-button
 * radio group above them. Indicator bars follow the checked button. The radio group and the pager
 * keep each other in step: checking a button moves the pager, and selecting a page checks its
 * button. RADIO_BUTTON_ID, mIndicatorView and the fragment array share the same index order.
 */
package com.evdazo.f3.android.module.ecc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.module.ecc.Fragment.ReserveFragment;
import com.evdazo.f3.android.module.ecc.Fragment.ShopInfoFragment;
import com.evdazo.f3.ec608181.android.R;

public class ShopCenterUI extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * Extra keys written by showShopCenterUI; the title uses only the name, but all extras reach
	 * both fragments.
	 */
	private static final String SHOP_NAME = "shop_name";
	private static final String SHOP_ID = "shop_id";
	private static final String SHOP_ADDRESS = "shop_address";

	private String mShopName;
	private String mShopId;

	private ViewPager mPager;

	private View[] mIndicatorView;

	private FragmentAdapter mAdapter;

	RadioGroup mRadioGroup;

	/**
	 * Index i matches pager page i and mIndicatorView[i], so order_sit_rb maps to page 0.
	 */
	private int[] RADIO_BUTTON_ID = { R.id.order_sit_rb, R.id.order_shop_rb };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.module_ecc_shop_center);

		initData();

		mAdapter = new FragmentAdapter(getSupportFragmentManager(),
				initFragments());
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(this);

		mIndicatorView = new View[2];
		mIndicatorView[0] = findViewById(R.id.indicator_1);
		mIndicatorView[1] = findViewById(R.id.indicator_2);
		initUIResource();
		setTitle();
	}

	private Fragment[] initFragments() {
		Fragment[] fragments = new Fragment[2];

		ReserveFragment rf = new ReserveFragment();
		// Both fragments get the same intent extras bundle as their arguments.
		rf.setArguments(getIntent().getExtras());
		ShopInfoFragment sif = new ShopInfoFragment();
		sif.setArguments(getIntent().getExtras());

		fragments[0] = rf;
		fragments[1] = sif;
		return fragments;
	}

	private void initData() {
		mShopName = getIntent().getStringExtra(SHOP_NAME);
		mShopId = getIntent().getStringExtra(SHOP_ID);
	}

	private void setTitle() {
		findViewById(R.id.content_title_img).setVisibility(View.GONE);
		((TextView) findViewById(R.id.content_tv_title)).setText(mShopName);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Example: checking order_shop_rb finds i = 1, moves the pager to page 1 and shows only
		// indicator_2; an id not in the array changes nothing.
		for (int i = 0; i < RADIO_BUTTON_ID.length; ++i) {
			if (RADIO_BUTTON_ID[i] == checkId) {
				mPager.setCurrentItem(i);
				for (int j = 0; j < mIndicatorView.length; ++j) {
					mIndicatorView[j].setVisibility(View.INVISIBLE);
				}
				mIndicatorView[i].setVisibility(View.VISIBLE);
				break;
			}
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The resulting onCheckedChanged sets the pager to the page already showing and updates
		// the indicators.
		mRadioGroup.check(RADIO_BUTTON_ID[position]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private static class FragmentAdapter extends FragmentPagerAdapter {

		private Fragment[] mFragments;

		public FragmentAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public int getCount() {
			// Reports zero pages when no fragment array was given.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}
	}

	/**
	 * The address is passed only in the extras, where the fragments can read it.
	 */
	public static void showShopCenterUI(Context context, String name, String id, String address) {
		Intent i = new Intent(context, ShopCenterUI.class);
		i.putExtra(SHOP_NAME, name);
		i.putExtra(SHOP_ADDRESS, address);
		i.putExtra(SHOP_ID, id);
		context.startActivity(i);
	}
}
