/*
 * Navigation calls that first-level pages hand to the shell; Engine holds the current instance
 * through setActivityManager, and BaseFragmentActivity calls goBack on it when back is pressed on
 * a tab.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;

/**
 * The page stack that first-level pages hand their navigation to (shellc.HomeUI).
 */
public interface IActivtyManager {
	public void startNewActivity(Class<?> clazz, Intent extras);

	public void startNewActivity(Class<?> clazz, Intent extras, int requestCode);

	public void startForwardActivity(IActivityForwarder forwarder, Intent extras, int requestCode);

	public Context getContext();

	public void goBack();

	public void goHome();

	public void startTopActivity(Class<?> clazz, Intent extras);
}
