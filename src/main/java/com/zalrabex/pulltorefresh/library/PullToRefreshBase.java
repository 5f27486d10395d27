/*
 * While dragging, the state moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH; releasing in
 * RELEASE_TO_REFRESH moves to REFRESHING, any other release returns to RESET, and
 * onRefreshComplete ends a refresh. The pull is shown by scrolling this whole group, so the header
 * and footer, laid out just outside its bounds, slide into view. onInterceptTouchEvent and
 * onTouchEvent share the down position and drag flag through checkDrag, which also picks the
 * direction. setState tells the header or footer of that direction, and the pull event listener,
 * about each change.
 */
package com.zalrabex.pulltorefresh.library;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zalrabex.android.R;
import com.zalrabex.pulltorefresh.library.internal.LoadingLayout;

/**
 * Wraps a scrollable view that fills this widget. Pulling down while the view is at its top (or up
 * while it is at its end) reveals a loading layout above (below) it; releasing once the layout is
 * fully shown starts a refresh, which lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	/**
	 * Declaration order matters: the ptrMode attribute is read as an index into values().
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	// The pull moves the content by half the finger's way.
	private static final float FRICTION = 2f;

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private Mode mMode;
	/**
	 * Which end the current or last pull came from; setState and startRefresh use it to pick the
	 * header or footer.
	 */
	private Mode mDirection = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mIsBeingDragged = false;
	private float mDownX, mDownY;
	private int mTouchSlop;
	private ObjectAnimator mAnimator;
	private OnRefreshListener2<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// a layout may set ptrMode
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// The default 1 is PULL_FROM_START; a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		init(context, attrs, Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1)]);
		a.recycle();
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		init(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs, Mode mode) {
		mMode = mode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This runs inside the constructor, so a subclass's createRefreshableView runs before the
		// subclass's own fields are set.
		mRefreshableView = createRefreshableView(context, attrs);
		// the inner view got the layout's attributes, but id and visibility stay with this widget
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		addView(mRefreshableView);
		addView(mHeader);
		addView(mFooter);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	public void setShowIndicator(boolean show) {
		mHeader.setShowIndicator(show);
		mFooter.setShowIndicator(show);
	}

	/** Sets the labels and drawable of both the header and the footer. */
	public ILoadingLayout getLoadingLayoutProxy() {
		// A new object on each call, holding no state of its own.
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.setLastUpdatedLabel(label);
				mFooter.setLastUpdatedLabel(label);
			}

			public void setLoadingDrawable(Drawable drawable) {
				mHeader.setLoadingDrawable(drawable);
				mFooter.setLoadingDrawable(drawable);
			}

			public void setPullLabel(CharSequence label) {
				mHeader.setPullLabel(label);
				mFooter.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				mHeader.setRefreshingLabel(label);
				mFooter.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				mHeader.setReleaseLabel(label);
				mFooter.setReleaseLabel(label);
			}

			public void setTextTypeface(Typeface tf) {
				mHeader.setTextTypeface(tf);
				mFooter.setTextTypeface(tf);
			}
		};
	}

	public void onRefreshComplete() {
		// Calling it again, or when nothing was pulled, does nothing.
		if (mState != State.RESET) {
			setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	protected boolean isReadyForPullStart() {
		// True when the view cannot scroll further up, so its first content is at the top.
		return !mRefreshableView.canScrollVertically(-1);
	}

	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mRefreshableView.measure(widthMeasureSpec, heightMeasureSpec);
		int w = resolveSize(mRefreshableView.getMeasuredWidth(), widthMeasureSpec);
		int h = resolveSize(mRefreshableView.getMeasuredHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		// Measured once with the parent's specs to find a size, then again at exactly that size so
		// it fills this widget.
		mRefreshableView.measure(exactW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Header and footer get the full width and as much height as they want.
		mHeader.measure(exactW, free);
		mFooter.measure(exactW, free);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		mRefreshableView.layout(0, 0, w, h);
		// The header sits just above the top and the footer just below the bottom, out of sight
		// until scrollY moves past 0.
		mHeader.layout(0, -mHeader.getMeasuredHeight(), w, 0);
		mFooter.layout(0, h, w, h + mFooter.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches pass to the wrapped view untouched.
		if (mMode == Mode.DISABLED || isRefreshing())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mIsBeingDragged = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true once a drag starts takes the rest of the gesture from the wrapped view
		// and sends it to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down reaches here only when no child took it; it is refused unless an allowed end
			// is ready, since otherwise no pull could follow.
			if (!(mMode.allowsStart() && isReadyForPullStart())
					&& !(mMode.allowsEnd() && isReadyForPullEnd()))
				return false;
			mIsBeingDragged = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged)
				checkDrag(ev);
			if (mIsBeingDragged)
				pullTo(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged)
				return false;
			mIsBeingDragged = false;
			// A cancel skips the last pullTo, so the state from the previous move decides.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP)
				pullTo(ev.getY());
			if (mState == State.RELEASE_TO_REFRESH) {
				startRefresh();
			} else {
				setState(State.RESET);
				smoothScrollTo(0);
			}
			return true;
		}
		return false;
	}

	// Starts a drag once the finger has moved vertically past the slop towards an allowed end.
	private void checkDrag(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		// Needs more than the slop and more vertical than horizontal movement: with slop 8, dy 20
		// and dx 5 starts a drag, while dy 20 and dx 25 does not.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX))
			return;
		// A downward move pulls from the start, an upward one from the end, each only when that
		// end is allowed and reached.
		if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
			mDirection = Mode.PULL_FROM_START;
		} else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
			mDirection = Mode.PULL_FROM_END;
		} else {
			return;
		}
		mIsBeingDragged = true;
		// A drag takes over from any return or refresh animation still running.
		if (mAnimator != null)
			mAnimator.cancel();
	}

	private void pullTo(float y) {
		// Measured from the down position, so the slop distance counts too: down at 100 and finger
		// at 300 gives -100.
		int scroll = Math.round((mDownY - y) / FRICTION);
		// Clamped so a pull from the start never scrolls towards the footer, and the other way
		// round.
		scroll = mDirection == Mode.PULL_FROM_START ? Math.min(scroll, 0) : Math.max(scroll, 0);
		scrollTo(0, scroll);
		int size = (mDirection == Mode.PULL_FROM_START ? mHeader : mFooter).getHeight();
		// With a header 80 px high, -100 gives RELEASE_TO_REFRESH and -50 gives PULL_TO_REFRESH;
		// the non-zero test keeps a zero-height layout from reaching RELEASE_TO_REFRESH at rest.
		setState(scroll != 0 && Math.abs(scroll) >= size ? State.RELEASE_TO_REFRESH
				: State.PULL_TO_REFRESH);
	}

	private void startRefresh() {
		boolean start = mDirection == Mode.PULL_FROM_START;
		setState(State.REFRESHING);
		// Scrolls so the whole header or footer stays in view while refreshing.
		smoothScrollTo(start ? -mHeader.getHeight() : mFooter.getHeight());
		if (mOnRefreshListener != null) {
			if (start)
				mOnRefreshListener.onPullDownToRefresh(this);
			else
				mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setState(State state) {
		// Repeated states are ignored, so the layout and listener hear only changes.
		if (state == mState)
			return;
		mState = state;
		LoadingLayout layout = mDirection == Mode.PULL_FROM_START ? mHeader : mFooter;
		// PULL_TO_REFRESH and RESET both reset the layout.
		if (state == State.RELEASE_TO_REFRESH)
			layout.releaseToRefresh();
		else if (state == State.REFRESHING)
			layout.refreshing();
		else
			layout.reset();
		if (mOnPullEventListener != null)
			mOnPullEventListener.onPullEvent(this, state, mDirection);
	}

	private void smoothScrollTo(int y) {
		if (mAnimator != null)
			mAnimator.cancel();
		// Animates through setScrollY over 200 ms from the current position, replacing any earlier
		// animation.
		mAnimator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y);
		mAnimator.setDuration(200);
		mAnimator.start();
	}
}
