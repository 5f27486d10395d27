/*
 * Supplies a title string for a given position.
 */
package com.zalrabex.viewflow;

public interface TitleProvider {
	public String getTitle(int position);
}
