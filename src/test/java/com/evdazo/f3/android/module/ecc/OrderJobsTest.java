/*
 * Drives the ecc order screens under Robolectric against served JSON answers. It covers the
 * two-tab order centre with paging, refresh, cancel, detail and pay; the order detail screen,
 * whose buttons follow order and pay state; and OneFragmentUI hosting an order list fragment. Each
 * test starts from TestSupport.reset with user id u9 saved, and the assertions then find that id
 * in the request bodies. The page helper builds list answers and sent reads back what was sent to
 * a path under the ORDER prefix, so each serve must come before the action that triggers its
 * request.
 */
package com.evdazo.f3.android.module.ecc;

import static com.evdazo.f3.android.module.ecc.BookingJobsTest.ORDER;
import static com.evdazo.f3.android.TestSupport.open;
import static com.evdazo.f3.android.TestSupport.waitCount;
import static com.evdazo.f3.android.module.ecc.BookingJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.ui.PayActivity;
import com.evdazo.f3.android.module.ecc.Fragment.OrderListFragment;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec608181.android.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tall screen: every row fits, so the lists sit at their ends and can be pulled both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrderJobsTest {
	/**
	 * A seat booking (bespeakType 0), open and unpaid at price 0. Its row and detail offer cancel
	 * but not pay.
	 */
	static final String SEAT = "{\"id\":\"1\",\"orderCode\":\"S1\",\"bespeakType\":0,\"orderStatus\":1,\"payStatus\":0,\"orderPrice\":\"0\"}";
	/**
	 * A dish order (bespeakType 1), open and unpaid at 58. Its row offers pay but not cancel.
	 * Tests derive a used order from it by swapping orderStatus 1 for 2.
	 */
	static final String DISH = "{\"id\":\"2\",\"orderCode\":\"D2\",\"bespeakType\":1,\"orderStatus\":1,\"payStatus\":0,\"orderPrice\":\"58\"}";

	@Before
	public void setUp() {
		TestSupport.reset();
		// The list, cancel and detail requests carry this id as userId, so it is saved before any
		// screen opens.
		new PreferencesManager(RuntimeEnvironment.getApplication()).savePreference(PreferencesManager.USER_NEW_ID, "u9");
	}

	/**
	 * Builds a successful list answer whose curPage against totalPage decides whether a later
	 * pull-up fetches more. For example, page(1, 2, ...) leaves page 2 to load, while page(2, 2,
	 * ...) ends paging.
	 */
	static String page(int cur, int total, String rows) {
		return "{\"result\":true,\"message\":\"\",\"data\":{\"curPage\":" + cur + ",\"totalPage\":" + total + ",\"dataList\":[" + rows + "]}}";
	}

	/**
	 * Returns the body last recorded for an ORDER path, or null when nothing was sent there since
	 * the last clear.
	 */
	private static String sent(String path) {
		return TestSupport.SENT.get(ORDER + path);
	}

	@Test
	public void ordersPageCancelOpenAndPay() {
		// Both tabs ask listOrder, so this one answer fills each list with two rows.
		TestSupport.serve(ORDER + "listOrder", page(1, 2, SEAT + "," + DISH));
		OrderCenterUI center = open(OrderCenterUI.class, new Intent(RuntimeEnvironment.getApplication(), OrderCenterUI.class));
		TestSupport.idle(100);
		// The tags follow the support pager adapter's android:switcher naming of pager id and
		// position: position 0 is the unused list and 1 the used list.
		Fragment unused = center.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		Fragment used = center.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		PullToRefreshListView list = ((OrderListFragment) unused).getListView();
		// The same adapter is read again after each refresh below, so the checks rely on the list
		// updating it in place.
		ListAdapter rows = list.getRefreshableView().getAdapter();
		waitCount(list.getRefreshableView(), 2);
		waitCount(((OrderListFragment) used).getListView().getRefreshableView(), 2);
		// The first request asks for page 1 with page size 10 for the saved user.
		assertTrue(sent("listOrder").contains("\"userId\":\"u9\",\"curPage\":\"1\",\"pageSize\":\"10\""));

		TestSupport.serve(ORDER + "listOrder", page(2, 2, "{\"id\":\"3\",\"bespeakType\":0,\"orderStatus\":1}"));
		// Dragging up by 400 from y 600 pulls at the list's bottom, loading page 2, whose one row
		// makes three.
		TestSupport.drag(list, 50, 600, 0, -400);
		waitCount(list.getRefreshableView(), 3);
		assertTrue(sent("listOrder").contains("\"curPage\":\"2\""));
		// Once page 2 of 2 is shown, another pull-up must send nothing; clearing first lets a null
		// body prove it.
		TestSupport.SENT.clear();
		TestSupport.drag(list, 50, 600, 0, -400);
		TestSupport.idle(300);
		assertNull(sent("listOrder"));
		TestSupport.serve(ORDER + "listOrder", page(1, 2, SEAT + "," + DISH));
		// Dragging down from near the top refreshes: page 1 is asked again and its two rows
		// replace the three.
		TestSupport.drag(list, 50, 5, 0, 400);
		waitCount(list.getRefreshableView(), 2);
		assertTrue(sent("listOrder").contains("\"curPage\":\"1\""));

		// Row 0 is the seat booking; a null convert view makes getView build a fresh row bound to
		// it.
		View seat = rows.getView(0, null, list.getRefreshableView());
		seat.findViewById(R.id.info_rl).performClick();
		// Clicking the row's info area starts OrderDetailUI with the order id as order_id.
		Intent detail = TestSupport.next();
		assertEquals(OrderDetailUI.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("order_id"));
		assertEquals(View.GONE, seat.findViewById(R.id.goto_pay_btn).getVisibility());
		// A refused cancel shows the server's message as a toast and leaves both rows in place.
		TestSupport.serve(ORDER + "cancelOrder", "{\"result\":false,\"message\":\"订单不能取消\"}");
		seat.findViewById(R.id.cancel_order_btn).performClick();
		waitToast("订单不能取消");
		assertEquals(2, rows.getCount());
		// An accepted cancel drops the row, leaving only the dish order. Its request names both
		// the order id and the user.
		TestSupport.serve(ORDER + "cancelOrder", "{\"result\":true,\"message\":\"订单已取消\"}");
		seat.findViewById(R.id.cancel_order_btn).performClick();
		waitCount(list.getRefreshableView(), 1);
		assertTrue(sent("cancelOrder").contains("\"id\":\"1\",\"userId\":\"u9\""));

		// After the cancel, row 0 is the dish order.
		View dish = rows.getView(0, null, list.getRefreshableView());
		assertEquals(View.GONE, dish.findViewById(R.id.cancel_order_btn).getVisibility());
		dish.findViewById(R.id.goto_pay_btn).performClick();
		// Pay starts PayActivity for a result, with a url ending in the order's code.
		Intent pay = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getStringExtra("url").endsWith("pay?orderCode=D2"));

		// a used order bound to a row that showed an unpaid one offers neither pay nor cancel
		TestSupport.serve(ORDER + "listOrder", page(1, 1, DISH + "," + DISH.replace("\"orderStatus\":1", "\"orderStatus\":2")));
		TestSupport.drag(list, 50, 5, 0, 400);
		waitCount(list.getRefreshableView(), 2);
		// Passing row 0, bound to an unpaid open order, as the convert view checks that binding
		// the used order resets the pay button rather than keeping it from the earlier binding.
		View usedRow = rows.getView(1, rows.getView(0, null, list.getRefreshableView()), list.getRefreshableView());
		assertEquals(View.GONE, usedRow.findViewById(R.id.goto_pay_btn).getVisibility());
	}

	/**
	 * Serves getOrder with the given order and opens OrderDetailUI for id 2. It returns only once
	 * the request was sent and the order code view has text, so callers read a filled screen.
	 */
	private OrderDetailUI detail(String order) {
		TestSupport.serve(ORDER + "getOrder", "{\"result\":true,\"message\":\"\",\"data\":" + order + "}");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailUI.class).putExtra("order_id", "2");
		final OrderDetailUI ui = open(OrderDetailUI.class, i);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent("getOrder") != null && ((android.widget.TextView) ui.findViewById(R.id.order_code_tv)).length() > 0;
			}
		});
		return ui;
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void detailShowsOrderDishesAndPay() {
		// listOrderDetail is served before the screen opens because the dish list loads by itself;
		// page 1 of 2 leaves a second page for the pull-up below.
		TestSupport.serve(ORDER + "listOrderDetail", page(1, 2, "{\"dishesName\":\"鱼香肉丝\",\"dishesPrice\":\"12.5\",\"dishesCount\":\"2\"}"));
		OrderDetailUI ui = detail("{\"id\":\"2\",\"orderCode\":\"D2\",\"shopName\":\"川味馆\",\"createdOn\":\"2026-12-16 10:00\",\"bespeakTime\":\"2026-12-20 12:00\","
				+ "\"bespeakType\":1,\"bespeakTypeName\":\"点菜\",\"bespeakPersonCount\":\"4\",\"tableTypeName\":\"包房\",\"orderPrice\":\"58.00\","
				+ "\"orderStatus\":1,\"payStatus\":0,\"payStatusName\":\"未支付\"}");
		List<String> texts = TestSupport.texts(ui.getWindow().getDecorView());
		// The price is expected with a currency sign in front of the served 58.00.
		for (String s : new String[] { "D2", "未支付", "2026-12-16 10:00", "2026-12-20 12:00", "点菜", "4", "包房", "¥58.00" }) {
			assertTrue(texts.toString(), texts.contains(s));
		}
		assertTrue(sent("getOrder").contains("\"id\":\"2\",\"userId\":\"u9\""));
		PullToRefreshListView dishes = (PullToRefreshListView) ui.findViewById(R.id.dish_lv);
		waitCount(dishes.getRefreshableView(), 1);
		assertTrue(TestSupport.texts(dishes.getRefreshableView().getAdapter().getView(0, null, dishes)).contains("鱼香肉丝"));
		TestSupport.serve(ORDER + "listOrderDetail", page(2, 2, "{\"dishesName\":\"米饭\",\"dishesPrice\":\"8\",\"dishesCount\":\"1\"}"));
		// Pulling up the dish list loads page 2 and grows the list to two rows, with curPage 2 in
		// the request.
		TestSupport.drag(dishes, 50, 600, 0, -400);
		waitCount(dishes.getRefreshableView(), 2);
		assertTrue(sent("listOrderDetail").contains("\"curPage\":\"2\""));

		// A dish order shows its dish section and pay but not cancel, matching the list row rules.
		assertEquals(View.VISIBLE, shown(ui, R.id.order_food_ll));
		assertEquals(View.GONE, shown(ui, R.id.cancel_order_btn));
		ui.findViewById(R.id.goto_pay_btn).performClick();
		assertTrue(shadowOf(ui).getNextStartedActivityForResult().intent.getStringExtra("url").endsWith("pay?orderCode=D2"));
	}

	@Test
	public void detailButtonsFollowOrderState() {
		// A seat booking hides the dish section and pay and offers only cancel.
		OrderDetailUI seat = detail(SEAT);
		assertEquals(View.GONE, shown(seat, R.id.order_food_ll));
		assertEquals(View.GONE, shown(seat, R.id.goto_pay_btn));
		assertEquals(View.VISIBLE, shown(seat, R.id.cancel_order_btn));
		TestSupport.serve(ORDER + "cancelOrder", "{\"result\":true,\"message\":\"订单已取消\"}");
		seat.findViewById(R.id.cancel_order_btn).performClick();
		// After a successful cancel, the whole button bar is hidden.
		waitToast("订单已取消");
		assertEquals(View.GONE, shown(seat, R.id.btns_rl));
		// A used order, with orderStatus 2, shows no buttons at all.
		OrderDetailUI used = detail(DISH.replace("\"orderStatus\":1", "\"orderStatus\":2"));
		assertEquals(View.GONE, shown(used, R.id.btns_rl));
	}

	@Test
	public void oneFragmentUIHostsTheFragmentWithItsArguments() {
		// Served first because the hosted fragment asks listOrder once it is added.
		TestSupport.serve(ORDER + "listOrder", page(1, 1, DISH));
		// A plain activity to call showFragment from; its next started intent is the one that
		// opens OneFragmentUI.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle args = new Bundle();
		args.putInt("order_type", OrderListFragment.ORDER_TYPE_USED);
		OneFragmentUI.showFragment(from, OrderListFragment.class, args);
		OneFragmentUI host = open(OneFragmentUI.class, shadowOf(from).getNextStartedActivity());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent("listOrder") != null;
			}
		});
		// The host adds the fragment under the tag fragment, carrying the arguments given to
		// showFragment.
		OrderListFragment f = (OrderListFragment) host.getSupportFragmentManager().findFragmentByTag("fragment");
		assertEquals(OrderListFragment.ORDER_TYPE_USED, f.getArguments().getInt("order_type"));
		assertTrue(f.isAdded());
		// The used list sends orderStatus 2 as the first field of its request.
		assertTrue(sent("listOrder").startsWith("{\"orderStatus\":\"2\""));

		// a view made again for the kept fragment loads its orders again
		waitCount(f.getListView().getRefreshableView(), 1);
		// Detaching and then attaching destroys and rebuilds the fragment's view while the
		// instance stays. executePendingTransactions makes each step happen at once.
		host.getSupportFragmentManager().beginTransaction().detach(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		waitCount(f.getListView().getRefreshableView(), 1);
	}
}
