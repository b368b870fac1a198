/*
 * Lays the menu and the content side by side and shows one or the other by scrolling the whole
 * view horizontally: scroll 0 shows the menu, a scroll equal to the menu width shows the content.
 * A sideways drag takes over from the children, moves the scroll with the finger and, on release,
 * snaps to the nearer screen through the Scroller, which computeScroll steps frame by frame. Child
 * 0 and child 1 must exist; any further children are neither measured nor laid out.
 */
package com.evdazo.f3.android.module.shellc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two screens side by side: child 0 is the menu (screen 0, three quarters of the width), child 1
 * the content (screen 1, full width). Screen 1 shows at start; dragging sideways or
 * scrollLeft/scrollRight move between them.
 */
public class SlidingMenuView extends ViewGroup {
	/**
	 * 0 or 1; set when an animation starts, so it names the screen being moved to.
	 */
	public int mCurrentScreen = 1;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private boolean mLocked;
	private boolean mDragging;
	private float mDownX;
	private float mLastX;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int getMenuWidth() {
		return getChildAt(0).getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// On a 1080 px wide view the menu gets 810 px and the content 1080 px, so the scroll range
		// is 0 to 810.
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width * 3 / 4, MeasureSpec.EXACTLY), heightSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int menuWidth = getMenuWidth();
		getChildAt(0).layout(0, 0, menuWidth, b - t);
		getChildAt(1).layout(menuWidth, 0, menuWidth + r - l, b - t);
		if (mScroller.isFinished() && !mDragging) {
			// Skipped while animating or dragging so a relayout does not cut the motion short.
			scrollTo(mCurrentScreen == 0 ? 0 : menuWidth, 0);
		}
	}

	/** Shows the menu. */
	public void scrollLeft() {
		snapToScreen(0);
	}

	/** Hides the menu. */
	public void scrollRight() {
		snapToScreen(1);
	}

	public void lockSlide(boolean lock) {
		mLocked = lock;
	}

	private void snapToScreen(int screen) {
		mCurrentScreen = screen;
		int target = screen == 0 ? 0 : getMenuWidth();
		mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLocked) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			mLastX = ev.getX();
		}
		return mDragging;
	}

	/** Follows the finger between the two screens and settles on the nearer one when let go. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLocked) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger right lowers the scroll and reveals the menu; the clamp keeps it
			// between 0 and the menu width.
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// With an 810 px menu, a release at scroll 404 snaps to the menu and at 405 to the
			// content.
			snapToScreen(getScrollX() < getMenuWidth() / 2 ? 0 : 1);
			break;
		}
		return true;
	}
}
