/*
 * Exercises three paging and list widgets under Robolectric. A shared activity hosts each widget
 * in turn. pullList wires a PullToRefreshListView whose listener counts pull-down and pull-up
 * refreshes, and state renders those counts with header and footer visibility as a string. The
 * pull test shows each mode refreshes only in its allowed direction and needs onRefreshComplete
 * before counting again. The pager test checks timed advance with wrap, holding under a finger and
 * tap reporting, and the indicator test checks the filled dot follows the current item modulo the
 * count.
 */
package com.evdazo.f3.android.util.udview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdazo.f3.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh activity and
	 * counters.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * calls[0] counts pull-down refreshes and calls[1] pull-up; they accumulate over every list
	 * built in one test, so later expected strings keep earlier counts.
	 */
	final int[] calls = new int[2];

	PullToRefreshListView pullList(PullToRefreshBaseNew.Mode mode) {
		PullToRefreshListView ptr = new PullToRefreshListView(activity);
		ptr.setMode(mode);
		ptr.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener2() {
			public void onPullDownToRefresh() {
				calls[0]++;
			}

			public void onPullUpToRefresh() {
				calls[1]++;
			}
		});
		// setContentView replaces the previous list, so only the newest one is attached, and
		// idling lets layout finish before any drag.
		activity.setContentView(ptr);
		TestSupport.idle(50);
		return ptr;
	}

	String state(PullToRefreshListView ptr) {
		// Child 0 is read as the header and child 2 as the footer; counts 0 and 1 with only the
		// footer visible give "0,1 foot".
		return calls[0] + "," + calls[1] + (ptr.getChildAt(0).getVisibility() == View.VISIBLE ? " head" : "")
				+ (ptr.getChildAt(2).getVisibility() == View.VISIBLE ? " foot" : "");
	}

	@Test
	public void pullRefreshesOnlyWhereTheModeAllowsOncePerRefresh() {
		PullToRefreshListView up = pullList(PullToRefreshBaseNew.Mode.PULL_UP_TO_REFRESH);
		// In pull-up mode the positive drag is ignored, and the short -40 drag stays under the
		// trigger, so nothing counts.
		TestSupport.drag(up, 100, 200, 0, 300);
		TestSupport.drag(up, 100, 200, 0, -40);
		assertEquals("0,0", state(up));
		TestSupport.drag(up, 100, 200, 0, -300);
		// The second pull comes while still refreshing and is ignored, so the pull-up count stays
		// at 1.
		TestSupport.drag(up, 100, 200, 0, -300);
		assertEquals("0,1 foot", state(up));
		// onRefreshComplete re-arms the list, so the next pull-up counts again.
		up.onRefreshComplete();
		TestSupport.drag(up, 100, 200, 0, -300);
		assertEquals("0,2 foot", state(up));

		PullToRefreshListView down = pullList(PullToRefreshBaseNew.Mode.PULL_DOWN_TO_REFRESH);
		TestSupport.drag(down, 100, 200, 0, -300);
		// The pull-down list ignores the upward drag; "0,2" keeps the earlier counts and shows
		// neither header nor footer.
		assertEquals("0,2", state(down));
		// setRefreshing(true) calls neither listener, and the drag during that state is swallowed
		// while the header shows.
		down.setRefreshing(true);
		TestSupport.drag(down, 100, 200, 0, 300);
		assertEquals("0,2 head", state(down));
		down.onRefreshComplete();
		TestSupport.drag(down, 100, 200, 0, 300);
		assertEquals("1,2 head", state(down));

		PullToRefreshListView both = pullList(PullToRefreshBaseNew.Mode.BOTH);
		// BOTH counts each direction once per refresh: 1,2 becomes 2,2, then after completion 2,3
		// with the footer showing.
		TestSupport.drag(both, 100, 200, 0, 300);
		both.onRefreshComplete();
		TestSupport.drag(both, 100, 200, 0, -300);
		assertEquals("2,3 foot", state(both));
	}

	/**
	 * Builds an adapter of n blank views; each page object is its view, added on instantiate and
	 * removed on destroy.
	 */
	static PagerAdapter pages(final int n) {
		return new PagerAdapter() {
			public int getCount() {
				return n;
			}

			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(container.getContext());
				container.addView(v);
				return v;
			}

			public void destroyItem(ViewGroup container, int position, Object o) {
				container.removeView((View) o);
			}
		};
	}

	@Test
	public void autoScrollTurnsWrapsHoldsUnderAFingerAndReportsTaps() {
		// This pager is never attached to the window and stays on page 0, unlike the attached one.
		AutoScrollViewPager detached = new AutoScrollViewPager(activity);
		detached.setAdapter(pages(3));
		AutoScrollViewPager pager = new AutoScrollViewPager(activity);
		pager.setAdapter(pages(3));
		activity.setContentView(pager, new ViewGroup.LayoutParams(300, 150));
		final int[] tapped = { -1 };
		pager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
			public void onPageClick(AutoScrollViewPager p, int position) {
				tapped[0] = position;
			}
		});
		// Just over one interval moves page 0 to 1; the next 8000 ms go 1 to 2 to 0, wrapping from
		// the last page.
		TestSupport.idle(4100);
		assertEquals(1, pager.getCurrentItem());
		TestSupport.idle(8000);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, detached.getCurrentItem());
		// While the finger is down the page holds even through 9000 ms of idling.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		TestSupport.idle(9000);
		assertEquals(0, pager.getCurrentItem());
		MotionEvent upEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0);
		pager.dispatchTouchEvent(upEvent);
		// An up event at the same spot with no movement reports a tap on the current page 0.
		assertEquals(0, tapped[0]);
		// After release, auto-advance resumes and one interval reaches page 1.
		TestSupport.idle(4100);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void indicatorFillsTheCurrentDotModuloTheCount() {
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(pages(3));
		LinearLayout root = new LinearLayout(activity);
		CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
		root.addView(pager, 300, 100);
		root.addView(indicator, 300, 20);
		activity.setContentView(root);
		indicator.setViewPager(pager);
		// Page 2 of 3 fills the third dot, rendered "oo*" with o for empty and * for filled.
		pager.setCurrentItem(2);
		TestSupport.idle(500);
		assertEquals("oo*", TestSupport.dots(indicator));
		// With the count cut to 2, item 2 maps to 2 mod 2 = 0, so the first dot fills.
		indicator.setItemCount(2);
		assertEquals("*o", TestSupport.dots(indicator));
	}
}
