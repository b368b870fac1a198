/*
 * A ListView subclass whose two constructors only pass their arguments on; PullToRefreshListView
 * builds it with a context alone.
 */
package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view inside a PullToRefreshListView.
 */
public class TTListView extends ListView {

	public TTListView(Context context) {
		super(context);
	}

	public TTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
