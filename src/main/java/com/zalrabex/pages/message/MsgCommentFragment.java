/*
 * Reuses MsgSystemFragment's loading, caching and click handling, changing only the message type
 * ("1") and the cache key.
 */
package com.zalrabex.pages.message;

import android.support.v4.app.Fragment;

public class MsgCommentFragment extends MsgSystemFragment {

	@Override
	public String getType() {
		return "1";
	}
	
	@Override
	public String getSaveTag() {
		return "MsgPrivateTag";
	}
	
	public static Fragment newInstance(){
		return new MsgCommentFragment();
	}

}
