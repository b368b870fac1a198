/*
 * Tests the shell activity HomeUI and the pages it hosts, starting from the app's launch. It
 * covers bottom tabs that keep their own frames and activity stacks, the side menu, the cover
 * pager with cached and network content, the disk image cache, the personal centre entry, login,
 * back handling, version checks, state restore and result forwarding. Before every test, setUp
 * serves three covers and a version check with upgrades disabled. Tests that need another path
 * serve their own answers before calling start. Helpers reach the top activity of a tab's stack,
 * find a built pager page by its text and read the custom toast's message.
 */
package com.evdazo.f3.android.module.shellc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.personalcentre.CentreUI;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.personalcentre.OldUserTipsToSetPassword;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.corea.ui.WelcomeUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec608181.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shell's jobs from the app's start, against answers the test serves. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	/**
	 * The order centre's class name, which both the orders tab and the menu's login request lead
	 * to.
	 */
	private static final String ORDERS = "com.evdazo.f3.android.module.ecc.OrderCenterUI";
	private static final String HAS_PWD = "app/app_terminal_login!hasPwd.action";
	/**
	 * Bottom tab buttons indexed like the frames and stacks the tests check, so TABS[i] goes with
	 * frameTab[i] and top(i). Index 4 holds the cover page the app starts on.
	 */
	private static final int[] TABS = { R.id.framework_main_bottomicon_home, R.id.framework_main_bottomicon_rank,
			R.id.framework_main_bottomicon_competition, R.id.framework_main_bottomicon_more, R.id.framework_main_bottomicon_sing };
	private ActivityController<HomeUI> ctl;
	private HomeUI home;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Three covers, only the first with a link, so one cover tap can check the web path and
		// another the detail path.
		TestSupport.serve("shellc/getcontent", "{\"info\":[" + cover("1", "http://127.0.0.1/a") + "," + cover("2", "") + "," + cover("3", "") + "]}");
		TestSupport.serve("more/checkversion", "{\"enable\":\"false\"}");
	}

	private static String cover(String n, String link) {
		return "{\"title\":\"T" + n + "\",\"summary\":\"S" + n + "\",\"content\":\"C" + n + "\",\"pictureUrl\":\"\",\"linkUrl\":\"" + link + "\"}";
	}

	/**
	 * startApp's controller is kept for newIntent and recreate.
	 */
	private void start() {
		ctl = TestSupport.startApp();
		home = ctl.get();
	}

	private void tab(int i) {
		home.findViewById(TABS[i]).performClick();
		// Idling 50 ms lets the tab's embedded activity start before it is checked.
		TestSupport.idle(50);
	}

	/**
	 * Finds the top of a tab's stack through the shell's LocalActivityManager, using the id its
	 * stack record carries.
	 */
	private Activity top(int tab) {
		return home.getLocalActivityManager().getActivity(home.activityStack[tab].peek().uUId);
	}

	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * Returns the built pager child showing text, or null if none of the built children shows it.
	 */
	private static View page(ViewGroup pager, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (TestSupport.texts(pager.getChildAt(i)).contains(text)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Toasts here use a custom view, so the text is read from its message view.
	 */
	private static String message() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.framework_message_tv)).getText().toString();
	}

	@Test
	public void tabsStartTheirModulesInOwnFramesAndStacks() {
		start();
		tab(3);
		assertTrue(top(3) instanceof CentreUI);
		// Each tab's embedded window sits in its own frame, while another tab's frame stays
		// hidden.
		assertSame(home.frameTab[3], top(3).getWindow().getDecorView().getParent());
		assertEquals(View.GONE, home.frameTab[4].getVisibility());
		tab(2);
		WebView web = (WebView) top(2).findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constants.SERVER_URL + "shellc/news?client=android"));
		Activity centre = top(3);
		tab(3);
		// Returning to tab 3 reuses its activity, and the stack still holds one.
		assertSame(centre, top(3));
		assertEquals(1, home.activityStack[3].size());
		tab(2);
		// Returning to the web tab reloads its page once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// The second tab needs a login: it starts LoginUI for a result, and the current tab stays
		// 2. A RESULT_OK with a saved user then opens the order centre in stack 1.
		tab(1);
		assertEquals(2, home.currentTabId);
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginUI.class.getName(), cls(login.intent));
		new PreferencesManager(home).savePreference(PreferencesManager.USER_NEW_ID, "u1");
		new PreferencesManager(home).savePreference(PreferencesManager.USER_NEW_PHONE, "13800000000");
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestSupport.idle(50);
		assertEquals(ORDERS, top(1).getClass().getName());
		tab(3);
		assertEquals("当前帐号：13800000000", ((TextView) top(3).findViewById(R.id.centre_phone_tv)).getText().toString());

		// HomeUI.start with 5 sends an intent that, delivered as a new intent, selects tab 4.
		HomeUI.start(home, 5);
		ctl.newIntent(TestSupport.next());
		assertEquals(4, home.currentTabId);

		// a first start that asks for tab_index 1 opens the first tab, not the cover
		home = TestSupport.startApp(new Intent().putExtra("tab_index", 1)).get();
		assertEquals(0, home.currentTabId);
		assertTrue(top(0) instanceof com.evdazo.f3.android.module.ecc.HomeUI);
	}

	@Test
	public void sideMenuTogglesAndOpensModulesFullScreen() {
		start();
		SlidingMenuView menu = (SlidingMenuView) home.findViewById(R.id.sliding_menu_view);
		// btn_exit on the cover page toggles the side menu: the first tap moves to screen 0, the
		// second back to screen 1.
		View left = top(4).findViewById(R.id.btn_exit);
		left.performClick();
		TestSupport.idle(500);
		assertEquals(0, menu.mCurrentScreen);
		left.performClick();
		TestSupport.idle(500);
		assertEquals(1, menu.mCurrentScreen);

		ViewGroup items = (ViewGroup) home.findViewById(R.id.slidemenu_root);
		// Menu items open modules as full activities rather than tabs. Item 3 starts CentreUI,
		// while item 1, the orders, first needs login and passes the order class as class_name.
		items.getChildAt(3).findViewById(R.id.module_shellc_img_home_item_icon).performClick();
		Activity centre = Robolectric.buildActivity(CentreUI.class, TestSupport.next()).setup().get();
		assertEquals("我的", ((TextView) centre.findViewById(R.id.content_tv_title)).getText().toString());
		items.getChildAt(1).findViewById(R.id.module_shellc_img_home_item_icon).performClick();
		Intent login = TestSupport.next();
		assertEquals(LoginUI.class.getName(), cls(login));
		assertEquals(ORDERS, login.getStringExtra("class_name"));
	}

	@Test
	public void coverPagesOpenLinkOrDetailAndFailuresShowTheNotice() {
		start();
		final ViewPager pager = (ViewPager) top(4).findViewById(R.id.viewPager);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(pager, "S2") != null;
			}
		});
		assertTrue(TestSupport.SENT.get("shellc/getcontent").contains("ecid=608181"));
		// The start item is above 1000 and a multiple of three, so item modulo 3 is cover 0, and a
		// right swipe from cover 0 wraps to cover 2.
		assertTrue(pager.getCurrentItem() > 1000 && pager.getCurrentItem() % 3 == 0);
		View dots = top(4).findViewById(R.id.indicator);
		assertEquals(View.VISIBLE, dots.getVisibility());
		// Swipes left, right, right: on to cover 1, back to 0, then back past it to the last.
		String[] seen = { "1o*o", "0*oo", "2oo*" };
		for (int i = 0; i < 3; i++) {
			// Each drag is centred on x 160: the -400 drag starts at 360 and the 400 drags start
			// at -40. Each expected string is the cover index followed by one mark per dot, with *
			// at the current one.
			float dx = i == 0 ? -400 : 400;
			TestSupport.drag(pager, 160 - dx / 2, 100, dx, 0);
			TestSupport.idle(1000);
			assertEquals(seen[i], (pager.getCurrentItem() % 3) + TestSupport.dots(dots));
		}
		page(pager, "S1").performClick();
		Intent web = TestSupport.next();
		assertEquals(WebViewUI.class.getName(), cls(web));
		assertEquals("http://127.0.0.1/a", web.getStringExtra("url"));
		page(pager, "S2").performClick();
		Activity detail = Robolectric.buildActivity(DetailUI.class, TestSupport.next()).setup().get();
		assertTrue(TestSupport.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("T2", "C2")));

		// The cached covers show before the network's failure notice.
		TestSupport.serve("shellc/getcontent", 400, "{\"notice\":\"企业不存在\"}");
		final ViewPager cached = (ViewPager) Robolectric.buildActivity(HomeCorverActivity.class).setup().get().findViewById(R.id.viewPager);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && "企业不存在".equals(message());
			}
		});
		assertNotNull(page(cached, "S1"));
		// A 500 answer whose body is not JSON shows the app's generic loading failure text.
		TestSupport.serve("shellc/getcontent", 500, "oops");
		Robolectric.buildActivity(HomeCorverActivity.class).setup();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getString(R.string.loading_server_failure).equals(message());
			}
		});

		// the network's covers replace the cached ones on the pages already built
		TestSupport.serve("shellc/getcontent", 200, "{\"info\":[" + cover("4", "") + "," + cover("5", "") + "]}", 500);
		final ViewPager fresh = (ViewPager) Robolectric.buildActivity(HomeCorverActivity.class).setup().get().findViewById(R.id.viewPager);
		assertNotNull(page(fresh, "S1"));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(fresh, "S4") != null && page(fresh, "S1") == null;
			}
		});
	}

	@Test
	public void anImageFoundOnDiskIsFetchedAgainOnceItsFileIsGone() throws Exception {
		// Constants is initialised with the application first, since the image cache folder comes
		// from it.
		Constants.InitValue(org.robolectric.RuntimeEnvironment.getApplication());
		String url = Constants.SERVER_URL + "img/a.png";
		// The cache file is named by the MD5 of the url inside the image cache folder.
		File file = new File(Constants.TT_IMG_CACHE_FOLDER + StringUtil.toMD5(url));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2 });
		out.close();
		// The first load finds the two-byte file on disk. After the file is deleted, the second
		// load must ask the server for the url.
		new AsyncImageLoader().loadImageFromUrl(url);
		file.delete();
		TestSupport.serve("img/a.png", "x");
		new AsyncImageLoader().loadImageFromUrl(url);
		assertNotNull(TestSupport.SENT.get("img/a.png"));
	}

	@Test
	public void personalCentreEntryOpensTipsOnceElseTheCentre() {
		start();
		// With no user logged in, the head photo opens the centre directly.
		top(4).findViewById(R.id.headPhoto_entre).performClick();
		assertEquals(CentreUI.class.getName(), cls(TestSupport.next()));

		PreferencesManager pm = new PreferencesManager(home);
		pm.savePreference(PreferencesManager.USER_NEW_ID, "u1");
		pm.savePreference(PreferencesManager.USER_NEW_PHONE, "13800000000");
		final String icon = Constants.SERVER_URL + "img/u1.png";
		// With a user saved, the cover asks for that user's info and loads its icon into the head
		// photo. A hasPwd status of 1 makes the next tap open the password tips.
		TestSupport.serve("app/app_terminal_user!getUserInfo.action", "{\"success\":true,\"bean\":{\"icon\":\"" + icon + "\"}}");
		TestSupport.serve(HAS_PWD, "{\"status\":1}");
		final ImageView head = (ImageView) Robolectric.buildActivity(HomeCorverActivity.class).setup().get().findViewById(R.id.headPhoto_entre);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String uri = ImageLoader.getInstance().getLoadingUriForView(head);
				return uri != null && uri.startsWith(icon);
			}
		});
		assertTrue(TestSupport.SENT.get("app/app_terminal_user!getUserInfo.action").contains("\"userId\":\"u1\""));
		head.performClick();
		Intent tips = TestSupport.next();
		assertEquals(OldUserTipsToSetPassword.class.getName(), cls(tips));
		Activity tip = Robolectric.buildActivity(OldUserTipsToSetPassword.class, tips).setup().get();
		// Showing the tips records that they were seen, so later taps reach the centre even when
		// hasPwd fails with 500.
		assertTrue(pm.getOldUserTips());
		tip.findViewById(R.id.tips_go_btn).performClick();
		assertEquals(CentreUI.class.getName(), cls(TestSupport.next()));
		head.performClick();
		assertEquals(CentreUI.class.getName(), cls(TestSupport.next()));
		TestSupport.serve(HAS_PWD, 500, "");
		head.performClick();
		assertEquals(CentreUI.class.getName(), cls(TestSupport.next()));
	}

	@Test
	public void loginRefusesAWrongNumberThenSignsInAndOpensTheGivenClass() {
		start();
		TestSupport.serve("app/app_terminal_login!login.action", "{\"success\":true,\"bean\":{\"userId\":\"u9\"}}");
		LoginUI.goToLoginWithClassName(home, CentreUI.class.getName());
		final LoginUI login = Robolectric.buildActivity(LoginUI.class, TestSupport.next()).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.login_phone_et);
		// A ten-digit number is refused with a toast; the eleven-digit number that follows passes.
		phone.setText("1380000000");
		((EditText) login.findViewById(R.id.login_password_et)).setText("pw");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000000");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(TestSupport.SENT.get("app/app_terminal_login!login.action").contains("13800000000"));
		// A successful login finishes with RESULT_OK, saves the returned user id and starts the
		// class named to goToLoginWithClassName.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("u9", new PreferencesManager(home).getUserNewId());
		assertEquals(CentreUI.class.getName(), cls(TestSupport.next()));
	}

	@Test
	public void backPopsAPageAsksToExitAtTheRootAndSubPagesFinish() throws Exception {
		start();
		Bundle bundle = new Bundle();
		bundle.putSerializable("contents", new CoverListBean(new JSONObject("{\"title\":\"T\"}")));
		// Pushing DetailUI onto the cover tab's stack makes it two deep.
		home.startNewActivity(DetailUI.class, new Intent().putExtra("bundle", bundle));
		assertEquals(2, home.activityStack[4].size());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back pops the top page and shows the one beneath it. At the root, back asks to
		// exit, and confirming finishes the shell.
		home.dispatchKeyEvent(back);
		assertEquals(1, home.activityStack[4].size());
		assertEquals(View.VISIBLE, top(4).getWindow().getDecorView().getVisibility());
		home.dispatchKeyEvent(back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(50);
		assertTrue(home.isFinishing());

		// An activity started outside the shell finishes itself from its own back button.
		Activity sub = Robolectric.buildActivity(LoginUI.class, new Intent(home, LoginUI.class)).setup().get();
		sub.findViewById(R.id.btn_exit).performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void newerVersionShowsItsRemarkAndUpgradeOpensVerurl() {
		// The upgrade url is built on the central interface server. The dialog's message ends with
		// the served remark, and its positive button views that url.
		final String apk = Constants.getCentralInterfaceServer(org.robolectric.RuntimeEnvironment.getApplication()) + "app.apk";
		TestSupport.serve("more/checkversion", "{\"enable\":\"true\",\"verurl\":\"" + apk + "\",\"remark\":\"修复问题\"}");
		start();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && shadowOf(d).getMessage().toString().endsWith("修复问题");
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = TestSupport.next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
	}

	@Test
	public void tabStacksSurviveRecreationAndAFailedRestoreRestartsFromWelcome() {
		start();
		tab(3);
		// A second page is pushed on tab 3 before recreate, so the current tab and each stack's
		// depth and top class can be checked after.
		home.startNewActivity(WebViewUI.class, new Intent().putExtra("url", "about:blank"));
		ctl.recreate();
		home = ctl.get();
		TestSupport.idle(100);
		assertEquals(3, home.currentTabId);
		assertEquals(2, home.activityStack[3].size());
		assertTrue(top(3) instanceof WebViewUI);
		assertEquals(1, home.activityStack[4].size());
		assertTrue(top(4) instanceof HomeCorverActivity);

		// A bundle holding only a depth for stack 0 fails to restore; the shell then starts
		// WelcomeUI and finishes.
		Bundle broken = new Bundle();
		broken.putInt("stack_0_depth", 1);
		home.onRestoreInstanceState(broken);
		assertEquals(WelcomeUI.class.getName(), cls(TestSupport.next()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void forwardedRequestResultReachesItsForwarder() {
		start();
		final int[] got = new int[2];
		// A request started for a forwarder carries request code 7, and its result goes back to
		// that forwarder with the same code and RESULT_OK.
		home.startForwardActivity(new IActivityForwarder() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				got[0] = requestCode;
				got[1] = resultCode;
			}

			public Activity getActivity() {
				return null;
			}
		}, new Intent(home, CentreUI.class), 7);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(7, request.requestCode);
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(7, got[0]);
		assertEquals(Activity.RESULT_OK, got[1]);
	}
}
