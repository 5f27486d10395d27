/*
 * Keeps a progress toast on screen beyond a single toast's duration. show() re-shows it every
 * second through a Handler loop that stops once cancel() sets isCancelled, while showWithTime()
 * shows it once and schedules cancel() after the given seconds. Both paths share the isCancelled
 * flag that isShown() reports.
 */
package com.zalrabex.util;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;

public class CustomToast {
	private Toast mToast;
	private Context mContext;
	private Handler mHandler = null;
	private boolean isCancelled;

	public CustomToast(Context context, int resId) {
		// The Handler binds to the constructing thread's Looper, so construct on a thread that has
		// one, normally the UI thread.
		mHandler = new Handler();
		mContext = context;
		mToast = Utils.createProgressToast(resId, context);
		isCancelled = true;
	}

	public void cancel() {
		isCancelled = true;
		mToast.cancel();
	}

	public boolean isShown() {
		return !isCancelled;
	}

	public void setText(int resId, Context context) {
		LinearLayout pgLayout = new LinearLayout(context);

		TextView tv = Utils.setTextView(resId, context);
		tv.setTextColor(context.getResources().getColor(R.color.toast_text));
		ProgressBar mProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmallInverse);
		pgLayout.addView(mProgressBar);
		pgLayout.addView(tv);

		mToast.setView(pgLayout);
	}

	public void show() {
		isCancelled = false;
		doShow();
	}

	private void doShow() {
		if (isCancelled) {
			return;
		}
		mToast.show();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				doShow();
			}
		}, 1000);
	}

	private Runnable delayRunnable = new Runnable() {

		@Override
		public void run() {
			cancel();
		}
	};

	public void showWithTime(int seconds) {
		isCancelled = false;
		showToastWithTime(seconds);
	}

	private void showToastWithTime(int seconds) {
		// Dropping any pending cancel first makes a repeated call restart the countdown;
		// showWithTime(3) cancels 3000 ms later.
		mHandler.removeCallbacks(delayRunnable);
		if (isCancelled) {
			return;
		}
		mToast.show();
		// 指定秒数后取消
		mHandler.postDelayed(delayRunnable, seconds * 1000);
	}
}
