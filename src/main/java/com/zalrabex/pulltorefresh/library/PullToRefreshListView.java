/*
 * Puts a ListView inside the pull-to-refresh base. createRefreshableView supplies
 * InternalListView, which adds an empty, unselectable header and footer row and does not report
 * them as room to scroll. The setters pass the adapter and the scroll and item-click listeners
 * straight to that inner list.
 */
package com.zalrabex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalrabex.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The base builds its child here, so the spacer rows and edge checks exist only because
		// this subclass is returned.
		return new InternalListView(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * The list inside the widget. It starts with an empty header and footer row, so list positions
	 * run one ahead of adapter indexes (callers rely on this).
	 */
	public static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// With 5 adapter items getCount() is 7: the header is at position 0, item i at i+1,
			// and the footer at 6.
			addHeaderView(new FrameLayout(context), null, false);
			addFooterView(new FrameLayout(context), null, false);
		}

		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		// The empty header and footer rows are nothing to scroll to.
		@Override
		public boolean canScrollVertically(int direction) {
			int n = getChildCount();
			// Upward is refused once position 0 or 1 is first visible and the top child is not
			// above the padding, so the empty header alone never counts as content above.
			if (n > 0 && direction < 0 && getFirstVisiblePosition() <= 1
					&& getChildAt(0).getTop() >= getListPaddingTop())
				return false;
			// Same test at the bottom: with 5 items getCount()-2 is 5, so the last item (5) or the
			// footer (6) being visible, with the last child's bottom inside the padding, refuses
			// downward.
			if (n > 0 && direction > 0 && getLastVisiblePosition() >= getCount() - 2
					&& getChildAt(n - 1).getBottom() <= getHeight() - getListPaddingBottom())
				return false;
			// With no children, or away from either edge, ListView decides.
			return super.canScrollVertically(direction);
		}
	}
}
