package com.evdazo.f3.android.module.shellc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdazo.f3.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheCoverTab() {
		HomeUI home = TestSupport.startApp().get();
		assertEquals(4, home.currentTabId);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof HomeCorverActivity);
	}
}
