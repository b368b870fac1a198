package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that turns to the next page every few seconds while it is attached, back to the first
 * after the last. A touch holds the timer until the finger is lifted; a tap that barely moves is
 * reported to the OnPageClickListener with the current page.
 */
public class AutoScrollViewPager extends ViewPager {

	public interface OnPageClickListener {
		void onPageClick(AutoScrollViewPager pager, int position);
	}

	private static final long INTERVAL = 4000;

	private final Handler mHandler = new Handler();
	private final Runnable mTurnPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	private OnPageClickListener mOnPageClickListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public AutoScrollViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		mOnPageClickListener = listener;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		startAutoScroll();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTurnPage);
		super.onDetachedFromWindow();
	}

	/** (Re)starts the timer; a detached pager does not run it. */
	private void startAutoScroll() {
		mHandler.removeCallbacks(mTurnPage);
		if (getWindowToken() != null) {
			mHandler.postDelayed(mTurnPage, INTERVAL);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHandler.removeCallbacks(mTurnPage);
			break;
		case MotionEvent.ACTION_UP:
			if (mOnPageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
					&& Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				mOnPageClickListener.onPageClick(this, getCurrentItem());
			}
			startAutoScroll();
			break;
		case MotionEvent.ACTION_CANCEL:
			startAutoScroll();
			break;
		}
		return handled;
	}
}
