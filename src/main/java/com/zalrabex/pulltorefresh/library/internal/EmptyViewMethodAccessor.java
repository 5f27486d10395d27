package com.zalrabex.pulltorefresh.library.internal;

import android.view.View;

/**
 * Exposes both the public and the internal empty-view setter, so either can be called through this
 * interface.
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Sets the empty view.
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the empty view internally.
	 * 
	 * @param newEmptyView - Empty View to be used
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
