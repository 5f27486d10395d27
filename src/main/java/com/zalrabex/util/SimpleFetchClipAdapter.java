/*
 * Adds no behaviour to FetchClipAdapter; the constructor only passes its arguments through.
 */
package com.zalrabex.util;

import android.content.Context;

public class SimpleFetchClipAdapter extends FetchClipAdapter {

	public SimpleFetchClipAdapter(Context context, String albumID, boolean localFirst) {
		super(context, albumID, localFirst);
	}
	
}
