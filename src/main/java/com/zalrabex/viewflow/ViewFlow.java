/*
 * Lays pages side by side at x = index * width and moves between them by scrolling the container,
 * not the children. mCurrent is the selected page: setSelection jumps to it, a drag scrolls by
 * hand, and snapTo animates through the Scroller, which computeScroll advances each frame. Pages
 * are built lazily and only dropped when a new adapter is set; the scroll listener hears of page
 * changes and of swipes past either end.
 */
package com.zalrabex.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows one adapter view at a time, full size; a horizontal swipe or fling moves to the
 * neighbouring one. Child index equals adapter position: pages are made on demand up to the one
 * after the selected page, so getChildAt(position) gives the page of that position.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** Told of page switches (implemented by flow indicators). */
	public interface ViewSwitchListener {
	}

	private Adapter mAdapter;
	private int mCurrent = INVALID_POSITION;
	private IViewFlowScrollListner mScrollListner;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mSnapVelocity;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fling faster than 600dp per second switches page even after a short drag, e.g. 1200
		// px/s at density 2.0.
		mSnapVelocity = (int) (600 * getResources().getDisplayMetrics().density);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		// Clearing first means a null or empty adapter leaves no pages and mCurrent at
		// INVALID_POSITION.
		mCurrent = INVALID_POSITION;
		removeAllViewsInLayout();
		setSelection(initialPosition);
	}

	public void setScrollListner(IViewFlowScrollListner listner) {
		mScrollListner = listner;
	}

	@Override
	public View getSelectedView() {
		return mCurrent >= 0 && mCurrent < getChildCount() ? getChildAt(mCurrent) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0)
			return;
		// Clamps into range, e.g. position 9 with 4 items selects 3.
		mCurrent = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		// One page past the selection is built so that dragging toward it shows it.
		fillTo(mCurrent + 1);
		mScroller.forceFinished(true);
		// Before the first layout the width is 0; onLayout redoes this scroll once the width is
		// known.
		scrollTo(mCurrent * getWidth(), 0);
	}

	// Adds the pages up to position, so that child index stays equal to adapter position.
	private void fillTo(int position) {
		int last = Math.min(position, mAdapter.getCount() - 1);
		// Pages are only appended at the end, which keeps child index equal to adapter position.
		if (getChildCount() > last)
			return;
		for (int i = getChildCount(); i <= last; i++) {
			View child = mAdapter.getView(i, null, this);
			addViewInLayout(child, i, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * w, 0, (i + 1) * w, h);
		// Restoring the offset during a drag or animation would make the page jump, so it is done
		// only at rest.
		if (!mDragging && mScroller.isFinished())
			scrollTo(Math.max(mCurrent, 0) * w, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Takes the gesture from the pages only after a mostly horizontal move past the touch
		// slop; taps and vertical moves still reach them.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || getChildCount() == 0)
			return false;
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging)
				checkDrag(ev);
			if (mDragging) {
				// Clamped to the built pages, e.g. three pages 480 wide allow 0 to 960.
				int max = (getChildCount() - 1) * getWidth();
				int x = getScrollX() + (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float v = mVelocityTracker.getXVelocity();
				float dx = ev.getX() - mDownX;
				int next = mCurrent;
				// A drag goes one page back (rightward) or on (leftward) when flung fast enough or
				// moved over a third of the width, e.g. 200px on a 480px view.
				if (dx > 0 && (v > mSnapVelocity || dx > getWidth() / 3))
					next--;
				else if (dx < 0 && (-v > mSnapVelocity || -dx > getWidth() / 3))
					next++;
				snapTo(next);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				snapTo(mCurrent);
			endDrag();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))
			mDragging = true;
	}

	// Commits the selection at once; the scroll to it is only animated.
	private void snapTo(int position) {
		int count = mAdapter.getCount();
		int edge = 0;
		if (position < 0) {
			edge = IViewFlowScrollListner.SCROLL_TO_HEAD;
		} else if (position >= count) {
			edge = IViewFlowScrollListner.SCROLL_TO_END;
		}
		if (edge != 0)
			position = mCurrent;
		boolean switched = position != mCurrent;
		mCurrent = position;
		fillTo(position + 1);
		int dx = position * getWidth() - getScrollX();
		// 100ms plus 1ms per pixel, capped at 400ms, e.g. 150px takes 250ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) + 100, 400));
		invalidate();
		// A snap back onto the same page inside the range calls nothing.
		if (mScrollListner != null && (switched || edge != 0))
			mScrollListner.scrollToView(switched ? position : edge);
	}
}
