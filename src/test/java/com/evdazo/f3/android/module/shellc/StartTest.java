/*
 * Drives the app's launch path under Robolectric. The welcome activity finishes and starts HomeUI,
 * which first opens the help screen for a result and only builds its bottom tabs, side menu and
 * cover tab once that result returns. With storage removed and no active network, the start shows
 * toasts and goes on, and a version-check request carrying version=1 is recorded. A second HomeUI
 * start skips help, and a failed space check only shows an alert dialog.
 */
package com.evdazo.f3.android.module.shellc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.ui.SettingHelpUI;
import com.evdazo.f3.android.corea.ui.WelcomeUI;
import com.evdazo.f3.ec608181.android.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Welcome, help once per version, tabs + cover shell, side menu, cover tab, version check; checks only warn. */
	@Test
	public void startShowsHelpOnceThenBuildsTabsMenuAndCover() {
		TestSupport.reset();
		TestSupport.serve("more/checkversion", "{\"enable\":\"false\"}");
		TestSupport.hostFlags();
		// Removed storage leads to the msg_no_sdcard toast checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// A null active network leads to the msg_no_network toast checked below.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
		assertTrue(welcome.isFinishing());
		// HomeUI is built from the intent the welcome activity started, so it gets whatever that
		// intent carries.
		HomeUI home = Robolectric.buildActivity(HomeUI.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		Intent help = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SettingHelpUI.class.getName(), help.getComponent().getClassName());
		// The side menu does not exist yet while the help result is pending, so the lookup yields
		// null.
		assertNull(home.findViewById(R.id.sliding_menu_view));
		// Only after help returns RESULT_OK do the tabs and menu appear, and idle lets the posted
		// work run.
		shadowOf(home).receiveResult(help, Activity.RESULT_OK, null);
		TestSupport.idle(100);
		// Labels are read from the parent of the home icon so every sibling tab is covered;
		// frameTab has five slots though four labels show, and the side menu swaps the third label
		// for search.
		assertEquals(Arrays.asList("商家", "订单", "资讯", "我的"), TestSupport.texts((View) home.findViewById(R.id.framework_main_bottomicon_home).getParent()));
		assertEquals(5, home.frameTab.length);
		assertEquals(Arrays.asList("商家", "订单", "搜索", "我的"), TestSupport.texts(home.findViewById(R.id.slidemenu_root)));
		// The start lands on tab id 4, whose embedded activity is HomeCorverActivity.
		assertEquals(4, home.currentTabId);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof HomeCorverActivity);
		assertTrue(ShadowToast.showedToast(home.getString(R.string.msg_no_sdcard)));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.msg_no_network)));
		// waitFor polls until the request is recorded, so the check does not depend on when it is
		// sent.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.SENT.containsKey("more/checkversion");
			}
		});
		assertTrue(TestSupport.SENT.get("more/checkversion").contains("version=1"));

		// The next start of the same version skips the help; low space only warns.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No intent is passed, and help is skipped on this second start, so idling alone yields
		// the tabs.
		HomeUI again = Robolectric.buildActivity(HomeUI.class).setup().get();
		TestSupport.idle(100);
		assertEquals(4, again.currentTabId);
		// Mounted storage passes the card check, but the low-space warning appears as an alert
		// dialog and the cover tab still opens.
		assertEquals(home.getString(R.string.msg_no_space), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof HomeCorverActivity);
	}
}
