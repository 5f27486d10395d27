/*
 * A pull-to-refresh list for the older API, wrapping the library's InternalListView.
 */
package com.zalrabex.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new com.zalrabex.pulltorefresh.library.PullToRefreshListView.InternalListView(context, attrs);
	}

	/**
	 * Scroll callbacks are set on the inner list, which is what scrolls its rows.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
