package com.evdazo.f3.android.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * The stack of the app's open screens; weak references, so a closed screen is not kept alive.
 */
public class ScreenManager {
	private static ScreenManager instance;
	private final Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(new WeakReference<Activity>(activity));
	}
}
