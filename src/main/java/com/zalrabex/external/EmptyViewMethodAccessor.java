/*
 * Contract for objects that accept an empty view through two separate setters.
 */
package com.zalrabex.external;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
