/*
 * Declares a single no-argument callback, onImageTouched, for implementers.
 */
package com.zalrabex.content;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
