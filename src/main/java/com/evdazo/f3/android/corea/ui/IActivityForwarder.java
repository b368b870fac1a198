/*
 * Lets an object receive activity results passed on to it and supply its Activity.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Intent;

public interface IActivityForwarder {
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public Activity getActivity();
}
