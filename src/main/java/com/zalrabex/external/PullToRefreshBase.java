/*
 * Subclasses only supply the wrapped view. The nested Mode and OnRefreshListener2 hide the library
 * types of the same names inside this class, which is why those are written out in full here.
 */
package com.zalrabex.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The older pull-to-refresh API (PULL_DOWN_TO_REFRESH, callbacks without arguments) mapped onto
 * com.zalrabex.pulltorefresh.library.PullToRefreshBase, which does the work.
 */
public abstract class PullToRefreshBase<T extends View> extends
		com.zalrabex.pulltorefresh.library.PullToRefreshBase<T> {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnRefreshListener2 {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The call inside resolves to the library's setMode because its argument is the library's
	 * Mode; BOTH maps to BOTH, so DISABLED cannot be reached through this overload.
	 */
	public void setMode(Mode mode) {
		setMode(mode == Mode.PULL_DOWN_TO_REFRESH ? com.zalrabex.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START
				: mode == Mode.PULL_UP_TO_REFRESH ? com.zalrabex.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END
						: com.zalrabex.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
	}

	public void setOnRefreshListener(final OnRefreshListener2 listener) {
		// A null listener clears the library's listener; otherwise the wrapper drops the view
		// argument the library passes and calls the argument-free callback.
		setOnRefreshListener(listener == null ? null
				: new com.zalrabex.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<T>() {
					public void onPullDownToRefresh(com.zalrabex.pulltorefresh.library.PullToRefreshBase<T> v) {
						listener.onPullDownToRefresh();
					}

					public void onPullUpToRefresh(com.zalrabex.pulltorefresh.library.PullToRefreshBase<T> v) {
						listener.onPullUpToRefresh();
					}
				});
	}
}
