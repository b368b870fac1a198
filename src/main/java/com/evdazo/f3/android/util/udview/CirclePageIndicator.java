package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same view as module.shellc.CirclePageIndicator, under the name module ecc looks up.
 */
public class CirclePageIndicator extends com.evdazo.f3.android.module.shellc.CirclePageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
