/*
 * Starts the whole app under Robolectric, waits up to ten seconds for the home screen's cover
 * pager to hold at least one page, then prints the visible texts and writes a PNG of the screen. A
 * cover that never arrives only prints a hint, so the texts and the image are still produced.
 */
package com.evdazo.f3.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdazo.f3.android.module.shellc.HomeUI;
import com.evdazo.f3.ec608181.android.R;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in Robolectric, its host here: run with the backend stand-in of stubs/ up
 * (see README). Left out of the normal test run; named by the start command (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		final HomeUI home = TestSupport.startApp().get();
		final View screen = home.getWindow().getDecorView();
		try {
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The pager is looked up in the activity that HomeUI's LocalActivityManager
					// currently hosts.
					ViewPager covers = (ViewPager) home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.viewPager);
					return covers.getAdapter().getCount() > 0;
				}
			});
		} catch (AssertionError e) {
			System.out.println("no cover arrived: is stubs/server.js running?");
		}
		// Half a second of looper time lets posted layout and image work run before the screen is
		// read.
		TestSupport.idle(500);
		List<String> texts = TestSupport.texts(screen);
		System.out.println("On screen:");
		for (String t : texts) {
			System.out.println("  " + t);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target directory must exist there or
		// this throws.
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/app-start.png");
	}
}
