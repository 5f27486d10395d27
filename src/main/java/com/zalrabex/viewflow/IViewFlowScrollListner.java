/*
 * Scroll callbacks for a view flow; the negative constants mark head, end, top and bottom.
 */
package com.zalrabex.viewflow;

public interface IViewFlowScrollListner {
	public static final int SCROLL_TO_HEAD = -1;
	public static final int SCROLL_TO_END = -2;
	public static final int SCROLL_TO_TOP = -3;
	public static final int SCROLL_TO_BOTTOM = -4;

	void scrollToView(int view);

	void scrollDirection(int direction);
}
