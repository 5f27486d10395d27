/*
 * Callback that hands over a CollectBean through onCollectAdd.
 */
package com.zalrabex.view;

import com.zalrabex.models.CollectBean;

public interface onCollectListner {
	public void onCollectAdd(CollectBean clips);
}
