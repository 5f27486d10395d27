/*
 * A pull-to-refresh grid for the older API, whose wrapped view is the library's InternalGridView
 * rather than a plain GridView.
 */
package com.zalrabex.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new com.zalrabex.pulltorefresh.library.PullToRefreshGridView.InternalGridView(context, attrs);
	}
}
