/*
 * Runs the ecc shop screens under Robolectric against answers served for paths under prefix P. It
 * covers the located home list with its banner and address, the home with no location provider,
 * shop search with its history, the shop centre's tabs, and the shop info page with its comments.
 * Helpers build answers (ok, shops, shop, comments), read one key of a recorded JSON request
 * (sent), and wait for background work (waitFor, waitIdle, settle). pullUpLoadsPageTwoThenStops is
 * shared by the home list and the comment list and checks, in order, a failed load, a second page
 * and the stop after the last page.
 */
package com.evdazo.f3.android.module.ecc;

import static com.evdazo.f3.android.TestSupport.next;
import static com.evdazo.f3.android.TestSupport.open;
import static com.evdazo.f3.android.TestSupport.waitCount;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.module.ecc.Fragment.ShopInfoFragment;
import com.evdazo.f3.android.util.SearchHistoryUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec608181.android.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	/**
	 * Path prefix of every shop request the tests serve and read back.
	 */
	static final String P = "mealshopclient/meal_shopclient!";
	Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Wraps data in a successful answer envelope with an empty message.
	 */
	static String ok(String data) {
		return "{\"result\":true,\"message\":\"\",\"data\":" + data + "}";
	}

	/**
	 * A paged shop answer; curPage equal to totalPage marks the last page.
	 */
	static String shops(int cur, int total, String rows) {
		return ok("{\"curPage\":" + cur + ",\"totalPage\":" + total + ",\"dataList\":[" + rows + "]}");
	}

	/**
	 * One shop row whose address is the name plus a suffix, with distance in kilometres, so the
	 * home test can check how distance is rounded and capped.
	 */
	static String shop(String id, String name, double km) {
		return "{\"id\":\"" + id + "\",\"shopName\":\"" + name + "\",\"shopAddress\":\"" + name + "路\",\"shopLogo\":null,\"distance\":" + km + "}";
	}

	/**
	 * Parses the body last sent to path as JSON and returns one field as a string, so the path
	 * must have been sent to before it is read.
	 */
	static String sent(String path, String key) throws Exception {
		return new JSONObject(TestSupport.SENT.get(path)).getString(key);
	}

	static void waitFor(Callable<Boolean> c) {
		TestSupport.waitFor(c);
	}

	/** Scrolls the list to its end and pulls up there. */
	static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Selecting the last row brings the list to its end before the drag, so the upward drag of
		// 300 from y 400 pulls from the bottom.
		list.setSelection(list.getCount() - 1);
		TestSupport.idle(50);
		TestSupport.drag(ptr, 100, 400, 0, -300);
	}

	/** Lets an answer already sent arrive. */
	static void settle() throws InterruptedException {
		// Ten rounds of running the main looper for 30 ms and sleeping 30 ms, about 600 ms in all,
		// give a background answer time to arrive and its callback time to run.
		for (int i = 0; i < 10; i++) {
			TestSupport.idle(30);
			Thread.sleep(30);
		}
	}

	/**
	 * A pull-up answered with a false result ends its spinner; the next asks the path for page 2
	 * again and the list grows to rows; a pull-up on the last page asks nothing.
	 */
	static void pullUpLoadsPageTwoThenStops(PullToRefreshListView ptr, int rows, String path, String pageKey, String pageTwo) throws Exception {
		// A false result must end the spinner without advancing the page, because the next pull-up
		// is expected to ask for page 2 again.
		TestSupport.serve(path, "{\"result\":false,\"message\":\"\"}");
		pullUp(ptr);
		waitIdle(ptr);
		TestSupport.serve(path, pageTwo);
		pullUp(ptr);
		waitCount(ptr.getRefreshableView(), rows);
		assertEquals("2", sent(path, pageKey));
		// Clearing and settling before the null check shows that the last-page pull-up sent
		// nothing, rather than that its request was still on the way.
		TestSupport.SENT.clear();
		pullUp(ptr);
		waitIdle(ptr);
		settle();
		assertNull(TestSupport.SENT.get(path));
	}

	static void waitIdle(final PullToRefreshListView ptr) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Child 2 of the pull-to-refresh view is treated as its loading footer; GONE means
				// the load has finished.
				return ptr.getChildAt(2).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void homeListFromTheShellTab() throws Exception {
		// A network fix, with fine and coarse permissions granted, lets the home locate; its lat
		// and lng reappear in the listShop and getAddressInfo requests.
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
		// The home is reached through the shell's home tab, so it runs as the current activity of
		// the shell's LocalActivityManager.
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
		// Four rows: two rows ahead of the shops, then the two shops at positions 2 and 3.
		waitCount(list, 4);
		assertEquals("26.5", sent(P + "listShop", "lat"));
		assertEquals("119.25", sent(P + "getAddressInfo", "lng"));
		// 12.46 km is shown with one decimal as 12.5km, while 45 km is shown as >30km.
		assertEquals("[老街面馆, 老街面馆路, 12.5km]", TestSupport.texts(list.getAdapter().getView(2, null, list)).toString());
		assertEquals("[远方酒家, 远方酒家路, >30km]", TestSupport.texts(list.getAdapter().getView(3, null, list)).toString());
		final ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null;
			}
		});
		assertEquals(2, banner.getAdapter().getCount());
		// Running the clock past four seconds lets the two-page banner advance once, from page 0
		// to page 1.
		TestSupport.idle(4100);
		assertEquals(1, banner.getCurrentItem());
		// The address joins the district, street and street number from the getAddressInfo answer.
		assertEquals("鼓楼区中山路8号", ((TextView) home.findViewById(R.id.ecc_lacation_address_tv)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ecc_location_iv).getVisibility());

		// Page 2 adds one shop to the four rows, making five.
		pullUpLoadsPageTwoThenStops(ptr, 5, P + "listShop", "curPage", shops(2, 2, shop("3", "小吃店", 1)));

		// Position 3 is the second shop; its name, id and address travel to ShopCenterUI as
		// extras.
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
		// With both providers off, the home shows a dialog whose positive button opens the
		// location source settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TestSupport.serve(P + "getAddressInfo", "{\"result\":false,\"message\":\"无\"}");
		HomeUI home = open(HomeUI.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(10);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
		// With no address answer, the location line falls back to the app name.
		TestSupport.idle(500);
		assertEquals(app.getString(R.string.Global_AppName), ((TextView) home.findViewById(R.id.ecc_lacation_address_tv)).getText().toString());
	}

	/** The rows of the search history, footer left out. */
	static String rows(ListView history) {
		StringBuilder sb = new StringBuilder();
		// The last adapter row is the footer, hence getCount minus one; an empty history still
		// yields one placeholder row.
		for (int i = 0; i < history.getAdapter().getCount() - 1; i++) {
			sb.append(((TextView) history.getAdapter().getView(i, null, history)).getText()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Serves the answer, types word and taps search, waits until listShop was sent, then settles
	 * so the answer is shown.
	 */
	void searchFor(final SearchUI ui, final String word, String answer) throws Exception {
		TestSupport.SENT.clear();
		TestSupport.serve(P + "listShop", answer);
		((EditText) ui.findViewById(R.id.ecc_search_nameEdt)).setText(word);
		ui.findViewById(R.id.ecc_search_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestSupport.SENT.containsKey(P + "listShop");
			}
		});
		settle();
	}

	@Test
	public void searchJob() throws Exception {
		final SearchUI ui = open(SearchUI.class, null);
		ListView history = (ListView) ui.findViewById(R.id.ecc_search_history_lv);
		ListView results = (ListView) ui.findViewById(R.id.ecc_search_result_lv);
		EditText box = (EditText) ui.findViewById(R.id.ecc_search_nameEdt);
		View searchBtn = ui.findViewById(R.id.ecc_search_btn);
		View clear = ui.findViewById(R.id.ecc_search_delete_rl);
		// An empty history shows a single placeholder row, and the search button stays hidden with
		// no text; a tap on it sends nothing.
		assertEquals("暂无搜索记录;", rows(history));
		assertEquals(View.GONE, searchBtn.getVisibility());
		searchBtn.performClick();
		settle();
		assertNull(TestSupport.SENT.get(P + "listShop"));

		// A search with text sends the word as ShopName and swaps the history for the results.
		searchFor(ui, "面", shops(1, 1, shop("1", "老街面馆", 2)));
		assertEquals(View.VISIBLE, searchBtn.getVisibility());
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals("面", sent(P + "listShop", "ShopName"));
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		assertEquals(View.GONE, ui.findViewById(R.id.module_ecc_search_history_ll).getVisibility());
		// An empty result shows the no-result view and hides the result list.
		searchFor(ui, "粥", shops(1, 1, ""));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.ecc_no_search_result_rl).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		searchFor(ui, "面", shops(1, 1, shop("1", "老街面馆", 2)));
		// Repeating a word does not store it twice; the stored history is the words newest first,
		// each followed by a comma.
		assertEquals("面,粥,", SearchHistoryUtil.getCurrentHistory(ui));

		// The clear control empties the box and brings the history back, whose rows list the
		// stored words in reverse order.
		clear.performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.module_ecc_search_history_ll).getVisibility());
		assertEquals("粥;面;", rows(history));
		TestSupport.SENT.clear();
		// Tapping history row 0 searches its word again and writes it into the box.
		history.getAdapter().getView(0, null, history).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestSupport.SENT.containsKey(P + "listShop");
			}
		});
		assertEquals("粥", sent(P + "listShop", "ShopName"));
		assertEquals("粥", box.getText().toString());
		box.setText("");
		// With two words stored, row 2 is the footer, and its text clears the whole history.
		history.getAdapter().getView(2, null, history).findViewById(R.id.search_history_footer_tv).performClick();
		assertEquals("暂无搜索记录;", rows(history));
	}

	/**
	 * Opens ShopCenterUI through its static starter from a plain activity, with shop name, id 7
	 * and address.
	 */
	ShopCenterUI startShop() {
		ShopCenterUI.showShopCenterUI(open(Activity.class, null), "老街面馆", "7", "中山路8号");
		return open(ShopCenterUI.class, next());
	}

	@Test
	public void shopCentreKeepsTabsPagerAndIndicatorInStep() {
		ShopCenterUI ui = startShop();
		assertEquals("老街面馆", ((TextView) ui.findViewById(R.id.content_tv_title)).getText().toString());
		ViewPager pager = (ViewPager) ui.findViewById(R.id.viewPager);
		RadioGroup group = (RadioGroup) ui.findViewById(R.id.radio_group);
		assertEquals(2, pager.getAdapter().getCount());
		// Checking the second tab moves the pager to page 1 and swaps which indicator shows.
		// Paging back to 0 checks the first tab again, so both directions stay in step.
		ui.findViewById(R.id.order_shop_rb).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.indicator_2).getVisibility());
		assertEquals(View.INVISIBLE, ui.findViewById(R.id.indicator_1).getVisibility());
		pager.setCurrentItem(0);
		TestSupport.idle(500);
		assertEquals(R.id.order_sit_rb, group.getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.indicator_1).getVisibility());
		assertEquals(View.INVISIBLE, ui.findViewById(R.id.indicator_2).getVisibility());
	}

	/**
	 * A comment page whose answer uses currentPage and totalCount, unlike the shop list's curPage
	 * and totalPage; requests also name the page currentPage.
	 */
	static String comments(int page, int total, String name) {
		return ok("{\"currentPage\":" + page + ",\"pageCount\":1,\"pageSize\":10,\"totalCount\":" + total
				+ ",\"items\":[{\"userName\":\"" + name + "\",\"createdOn\":\"2024-05-01\",\"evaluateStar\":4.5,\"evaluateDesc\":\"好吃\",\"portraitUrl\":\"\",\"images\":[{\"url\":\"\"}]}]}");
	}

	@Test
	public void shopInfoJob() throws Exception {
		// The detail answer carries two banners, each with a link that the banner opens.
		TestSupport.serve(P + "detail", ok("{\"id\":\"7\",\"shopName\":\"老街面馆\",\"shopTel\":\"0591-888\",\"shopAddress\":\"中山路8号\",\"shopDesc\":\"百年老店\","
				+ "\"businessTime\":\"10:00-21:00\",\"starRate\":\"4\",\"banners\":[{\"photoUrl\":\"\",\"linkUrl\":\"http://x/1\"},{\"photoUrl\":\"\",\"linkUrl\":\"http://x/2\"}]}"));
		TestSupport.serve(P + "listComment", comments(1, 2, "小王"));
		ShopCenterUI ui = startShop();
		TestSupport.idle(100);
		// The info fragment sits at pager position 1 and is found by the support adapter's tag.
		ShopInfoFragment f = (ShopInfoFragment) ui.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.ecc_comment_pullToRefreshListView);
		final ListView list = ptr.getRefreshableView();
		// The header is taken from position 0 before the detail arrives, and the wait below relies
		// on this same view being filled later.
		final View head = list.getAdapter().getView(0, null, list);
		waitCount(list, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) head.findViewById(R.id.phone_tv)).length() > 0;
			}
		});
		assertEquals("7", sent(P + "detail", "shopId"));
		assertTrue(TestSupport.texts(head).containsAll(java.util.Arrays.asList("0591-888", "10:00-21:00", "中山路8号", "百年老店")));
		assertTrue(TestSupport.texts(list.getAdapter().getView(1, null, list)).containsAll(java.util.Arrays.asList("小王", "好吃")));
		TextView remark = (TextView) head.findViewById(R.id.remark_tv);
		// Tapping the description expands it to 999 lines, and its button folds it back to 2.
		head.findViewById(R.id.shop_remark_ll).performClick();
		assertEquals(999, remark.getMaxLines());
		head.findViewById(R.id.shop_remark_btn).performClick();
		assertEquals(2, remark.getMaxLines());

		// A dial activity is registered so the phone tap's ACTION_DIAL intent can resolve; only
		// its tel data is compared.
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0591-888"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "Dialer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		head.findViewById(R.id.phone_tv).performClick();
		assertEquals(dial.getData(), next().getData());
		View banner = head.findViewById(R.id.banner_asvp);
		assertEquals(2, ((ViewPager) banner).getAdapter().getCount());
		// A drag with no movement acts as a tap on the banner and opens the first page's link in
		// WebViewUI.
		TestSupport.drag(banner, 100, 400, 0, 0);
		Intent web = next();
		assertEquals(WebViewUI.class.getName(), web.getComponent().getClassName());
		assertEquals("http://x/1", web.getStringExtra("url"));

		// Page 2 of the comments adds one row to the header and first comment, making three.
		pullUpLoadsPageTwoThenStops(ptr, 3, P + "listComment", "currentPage", comments(2, 2, "小李"));
	}
}
