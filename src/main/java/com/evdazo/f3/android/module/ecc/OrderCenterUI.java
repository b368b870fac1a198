/*
 * Order list screen with two swipeable pages, unused and used orders, kept in step with a
 * two-button radio group and two indicator bars. Checking a button moves the pager and shows that
 * button's indicator. Swiping the pager checks the matching button, which runs the same handler,
 * so both routes end in onCheckedChanged. Index i means the same page in RADIO_BUTTON_ID,
 * mIndicatorView and the adapter's fragments.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.module.ecc.Fragment.OrderListFragment;
import com.evdazo.f3.ec608181.android.R;

public class OrderCenterUI extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	RadioGroup  mRadioGroup;

	private View[] mIndicatorView;

	private ViewPager mPager;

	private FragmentAdapter mAdapter;

	/**
	 * Index order must match the adapter: 0 is the unused-orders page, 1 the used-orders page.
	 */
	private int[] RADIO_BUTTON_ID = {R.id.order_sit_rb, R.id.order_shop_rb};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_ecc_shop_center);
		mAdapter = new FragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		mIndicatorView = new View[2];
		mIndicatorView[0] = findViewById(R.id.indicator_1);
		mIndicatorView[1] = findViewById(R.id.indicator_2);

		// The labels set here replace any text the layout gives the buttons.
		RadioButton unusedView = (RadioButton) findViewById(R.id.order_sit_rb);
		RadioButton usedView = (RadioButton) findViewById(R.id.order_shop_rb);
		unusedView.setText(getString(R.string.module_reservea_order_unused));
		usedView.setText(getString(R.string.module_reservea_order_used));
		initUIResource();
		setTitle();

	}
	
	private void setTitle() {
		findViewById(R.id.content_title_img).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.content_tv_title);
		title.setText("订单列表");
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id to its page index; an id not in RADIO_BUTTON_ID, such as -1
		// when the group is cleared, changes nothing.
		int i;
		for (i = 0; i < RADIO_BUTTON_ID.length; ++i) {
			if (RADIO_BUTTON_ID[i] == checkedId)
				break;
		}
		if (i == RADIO_BUTTON_ID.length) {
			return;
		}
		mPager.setCurrentItem(i);
		// All bars are hidden first so exactly one is visible afterwards.
		for (int j = 0; j < mIndicatorView.length; ++j) {
			mIndicatorView[j].setVisibility(View.INVISIBLE);
		}
		mIndicatorView[i].setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is 0 or 1, matching RADIO_BUTTON_ID; the check fires onCheckedChanged, which
		// updates the indicator.
		mRadioGroup.check(RADIO_BUTTON_ID[position]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	public static void show(Context context) {
		Intent it = new Intent(context, OrderCenterUI.class);
		context.startActivity(it);
	}

	private static class FragmentAdapter extends FragmentPagerAdapter {
		
		private Fragment[] fragments;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
			// Both fragments are built up front. Page 0 lists unused orders and page 1 used ones.
			fragments = new Fragment[]{OrderListFragment.newInstance(OrderListFragment.ORDER_TYPE_UNUSED), OrderListFragment.newInstance(OrderListFragment.ORDER_TYPE_USED)};
		}

		@Override
		public int getCount() {
			// Must stay equal to the length of fragments, RADIO_BUTTON_ID and mIndicatorView.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

	}
}
