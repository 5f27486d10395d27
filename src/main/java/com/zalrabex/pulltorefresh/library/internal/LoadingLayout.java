/*
 * Builds the header or footer row in code: an arrow and a small spinner beside a column holding
 * the state label and a last-updated line. The start flag picks the down or up arrow and the
 * matching three labels. Each state call and each label or indicator setter goes through show,
 * which keeps mState so that a setter redraws the current state with its new value.
 */
package com.zalrabex.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.pulltorefresh.library.ILoadingLayout;

/**
 * Header or footer of a pull-to-refresh view: an icon, a spinner while refreshing, the label of the
 * current state and an optional last-updated line.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
	private boolean mShowIndicator = true;
	private int mState;

	public LoadingLayout(Context context, boolean start) {
		super(context);
		setGravity(Gravity.CENTER);
		// 10dp in pixels, e.g. 20 at density 2.0; the same value also pads the left side of the
		// text column.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		mImage = new ImageView(context);
		mImage.setImageResource(start ? android.R.drawable.arrow_down_float
				: android.R.drawable.arrow_up_float);
		addView(mImage);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		mText = new TextView(context);
		mSubText = new TextView(context);
		mSubText.setVisibility(GONE);
		texts.addView(mText);
		texts.addView(mSubText);
		addView(texts);

		mPullLabel = context.getText(start ? R.string.pull_to_refresh_pull_label
				: R.string.pull_to_refresh_from_bottom_pull_label);
		mReleaseLabel = context.getText(start ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label);
		mRefreshingLabel = context.getText(start ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label);
		// Starts in the pull state so that label, arrow and spinner agree before any state call.
		reset();
	}

	public void reset() {
		show(0);
	}

	public void releaseToRefresh() {
		show(1);
	}

	public void refreshing() {
		show(2);
	}

	// 0 pull, 1 release, 2 refreshing
	private void show(int state) {
		mState = state;
		// Any state other than 0 or 1 shows the refreshing label.
		mText.setText(state == 0 ? mPullLabel : state == 1 ? mReleaseLabel : mRefreshingLabel);
		mImage.setRotation(state == 1 ? 180 : 0);
		// The spinner shows only while refreshing and the arrow is hidden then even with the
		// indicator on, so at most one of the two is visible.
		mImage.setVisibility(mShowIndicator && state != 2 ? VISIBLE : GONE);
		mProgress.setVisibility(state == 2 ? VISIBLE : GONE);
	}

	public void setShowIndicator(boolean show) {
		mShowIndicator = show;
		show(mState);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		// Null or empty text hides the line so it takes no space.
		mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	public void setLoadingDrawable(Drawable drawable) {
		// show still turns the new image by 180 degrees in the release state.
		mImage.setImageDrawable(drawable);
	}

	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		show(mState);
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		show(mState);
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		show(mState);
	}

	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
	}
}
