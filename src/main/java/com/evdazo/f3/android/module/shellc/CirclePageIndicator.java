/*
 * Draws a row of dots for the pages of a ViewPager and follows its page changes. setViewPager
 * makes this view the pager's page-change listener and reads the current page, and onPageSelected
 * then stores each new page and redraws. Each pager callback is passed on to the listener given
 * with setOnPageChangeListener. setCurrentItem moves the pager itself, so setViewPager must come
 * first.
 */
package com.evdazo.f3.android.module.shellc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per item, the current one filled. The item count is the one given to setItemCount, or
 * else the pager adapter's count; the page is taken modulo it, so endless pagers work.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * -1 means no count was set, so getCount falls back to the adapter; any count of 0 or more
	 * overrides it.
	 */
	private int mItemCount = -1;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintOther = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 4 dp in pixels: at density 2 the radius is 8 px, the gap between centres 24 px, and
		// onMeasure asks for 18 px plus padding.
		mRadius = 4 * density;
		mPaintCurrent.setColor(0xFFFF6600);
		mPaintOther.setColor(0xFF999999);
		mPaintOther.setStyle(Paint.Style.STROKE);
		mPaintOther.setStrokeWidth(density);
	}

	public void setItemCount(int count) {
		mItemCount = count;
		invalidate();
	}

	private int getCount() {
		if (mItemCount >= 0) {
			return mItemCount;
		}
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (2 * mRadius + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float gap = 3 * mRadius;
		// Centres the row: with width 300, 3 dots and gap 24, the first centre is at (300 - 48) /
		// 2 = 126, then 150 and 174.
		float x = (getWidth() - gap * (count - 1)) / 2;
		float y = getHeight() / 2f;
		// Maps an endless pager's page onto a dot: page 7 with 3 items gives dot 1.
		int current = mCurrentPage % count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * gap, y, mRadius, i == current ? mPaintCurrent : mPaintOther);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
