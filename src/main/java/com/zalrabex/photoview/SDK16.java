/*
 * Runs a runnable on the view's next animation frame, an API 16 call.
 */
package com.zalrabex.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
