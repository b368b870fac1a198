package com.evdazo.f3.android.module.ecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.util.SearchHistoryUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec608181.android.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	static final String P = "mealshopclient/meal_shopclient!";
	Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	static String ok(String data) {
		return "{\"result\":true,\"message\":\"\",\"data\":" + data + "}";
	}

	static String shops(int cur, int total, String rows) {
		return ok("{\"curPage\":" + cur + ",\"totalPage\":" + total + ",\"dataList\":[" + rows + "]}");
	}

	static String shop(String id, String name, double km) {
		return "{\"id\":\"" + id + "\",\"shopName\":\"" + name + "\",\"shopAddress\":\"" + name + "路\",\"shopLogo\":null,\"distance\":" + km + "}";
	}

	static String sent(String path, String key) throws Exception {
		return new JSONObject(TestSupport.SENT.get(path)).getString(key);
	}

	/** The app's own start setup, for screens started directly. */
	void appSetup() {
		Engine.init(Robolectric.buildActivity(Activity.class).get());
		Constants.InitValue(app);
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	static void waitFor(Callable<Boolean> c) {
		TestSupport.waitFor(c);
	}

	/** A finger drag by dy (negative: up) over the view. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], 100, i == 0 ? 400 : 400 + dy, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		TestSupport.idle(10);
	}

	/** Scrolls the list to its end and pulls up there. */
	static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		TestSupport.idle(50);
		drag(ptr, -300);
	}

	static int count(final ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static void waitCount(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(list) == n;
			}
		});
	}

	static void waitIdle(final PullToRefreshListView ptr) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ptr.getChildAt(2).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void homeListFromTheShellTab() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(26.5);
		here.setLongitude(119.25);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		TestSupport.serve(P + "getAddressInfo", ok("{\"result\":{\"addressComponent\":{\"district\":\"鼓楼区\",\"street\":\"中山路\",\"street_number\":\"8号\"}}}"));
		TestSupport.serve(P + "getMealAdvertCompany", ok("{\"dataList\":[{\"photoUrl\":\"\",\"linkUrl\":\"a\"},{\"photoUrl\":\"\",\"linkUrl\":\"b\"}]}"));
		TestSupport.serve(P + "listShop", shops(1, 2, shop("1", "老街面馆", 12.46) + "," + shop("2", "远方酒家", 45)));
		final com.evdazo.f3.android.module.shellc.HomeUI shell = TestSupport.startApp().get();
		shell.findViewById(R.id.framework_main_bottomicon_home).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shell.getLocalActivityManager().getCurrentActivity() instanceof HomeUI;
			}
		});
		HomeUI home = (HomeUI) shell.getLocalActivityManager().getCurrentActivity();
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.ecc_pullToRefreshListView);
		ListView list = ptr.getRefreshableView();
		waitCount(list, 4);
		assertEquals("26.5", sent(P + "listShop", "lat"));
		assertEquals("119.25", sent(P + "getAddressInfo", "lng"));
		assertEquals("[老街面馆, 老街面馆路, 12.5km]", TestSupport.texts(list.getAdapter().getView(2, null, list)).toString());
		assertEquals("[远方酒家, 远方酒家路, >30km]", TestSupport.texts(list.getAdapter().getView(3, null, list)).toString());
		final ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null;
			}
		});
		assertEquals(2, banner.getAdapter().getCount());
		TestSupport.idle(4100);
		assertEquals(1, banner.getCurrentItem());
		assertEquals("鼓楼区中山路8号", ((TextView) home.findViewById(R.id.ecc_lacation_address_tv)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ecc_location_iv).getVisibility());

		TestSupport.serve(P + "listShop", shops(2, 2, shop("3", "小吃店", 1)));
		pullUp(ptr);
		waitCount(list, 5);
		assertEquals("2", sent(P + "listShop", "curPage"));
		TestSupport.SENT.clear();
		pullUp(ptr);
		waitIdle(ptr);
		TestSupport.idle(200);
		assertNull(TestSupport.SENT.get(P + "listShop"));

		next();
		list.performItemClick(null, 3, 3);
		Intent shopIntent = next();
		assertEquals(ShopCenterUI.class.getName(), shopIntent.getComponent().getClassName());
		assertEquals("远方酒家", shopIntent.getStringExtra("shop_name"));
		assertEquals("2", shopIntent.getStringExtra("shop_id"));
		assertEquals("远方酒家路", shopIntent.getStringExtra("shop_address"));
		home.findViewById(R.id.ecc_search_iv).performClick();
		assertEquals(SearchUI.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.user_center_iv).performClick();
		assertEquals(OrderCenterUI.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void homeWithoutLocationAsksForTheSettings() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TestSupport.serve(P + "getAddressInfo", "{\"result\":false,\"message\":\"无\"}");
		appSetup();
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(10);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
		TestSupport.idle(500);
		assertEquals(app.getString(R.string.Global_AppName), ((TextView) home.findViewById(R.id.ecc_lacation_address_tv)).getText().toString());
	}
}
