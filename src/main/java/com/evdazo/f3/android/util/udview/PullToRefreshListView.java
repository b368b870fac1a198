package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TTListView that refreshes on a pull. The XML attributes stay on this wrapper (id, size,
 * visibility, background); the list inside is plain.
 */
public class PullToRefreshListView extends PullToRefreshBaseNew<TTListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TTListView createRefreshableView(Context context, AttributeSet attrs) {
		return new TTListView(context);
	}
}
