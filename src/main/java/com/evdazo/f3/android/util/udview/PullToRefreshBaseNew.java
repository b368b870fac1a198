package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A refreshable view between a header and a footer indicator. Dragging down while the view is at
 * its top, or up while it is at its bottom, further than a threshold starts a refresh where the
 * mode allows it: the indicator of that end shows and the listener is called once. The indicators
 * stay until onRefreshComplete.
 */
public abstract class PullToRefreshBaseNew<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener2 {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	private static final int DRAG_NONE = 0;
	private static final int DRAG_PULLING = 1;
	private static final int DRAG_DONE = 2;

	private final T mRefreshableView;
	private final View mHeader;
	private final View mFooter;
	private final int mTouchSlop;
	private final int mThreshold;

	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2 mListener;
	private boolean mRefreshing = false;
	private int mDragState = DRAG_NONE;
	private float mDownY;

	public PullToRefreshBaseNew(Context context) {
		this(context, null);
	}

	public PullToRefreshBaseNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = createIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = createIndicator(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private View createIndicator(Context context) {
		LinearLayout indicator = new LinearLayout(context);
		indicator.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		indicator.setPadding(0, padding, 0, padding);
		indicator.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载…");
		text.setPadding(padding, 0, 0, 0);
		indicator.addView(text);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		mListener = listener;
	}

	/**
	 * Shows the indicator as if a pull-down refresh ran; the listener is not called. The argument
	 * is not used.
	 */
	public void setRefreshing(boolean doScroll) {
		mRefreshing = true;
		mHeader.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * True when a drag by dy (positive is down) may start a refresh in the current state.
	 */
	private boolean canPull(float dy) {
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0) {
			return mMode != Mode.PULL_UP_TO_REFRESH && !mRefreshableView.canScrollVertically(-1);
		}
		return mMode != Mode.PULL_DOWN_TO_REFRESH && !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragState = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragState == DRAG_NONE && canPull(ev.getY() - mDownY)) {
				mDragState = DRAG_PULLING;
			}
			break;
		}
		return mDragState == DRAG_PULLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragState = DRAG_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mDragState == DRAG_NONE && canPull(dy)) {
				mDragState = DRAG_PULLING;
			}
			if (mDragState == DRAG_PULLING && Math.abs(dy) > mThreshold) {
				mDragState = DRAG_DONE;
				startRefresh(dy > 0);
			}
			return true;
		default:
			mDragState = DRAG_NONE;
			return true;
		}
	}

	private void startRefresh(boolean pullDown) {
		mRefreshing = true;
		(pullDown ? mHeader : mFooter).setVisibility(View.VISIBLE);
		if (mListener != null) {
			if (pullDown) {
				mListener.onPullDownToRefresh();
			} else {
				mListener.onPullUpToRefresh();
			}
		}
	}
}
