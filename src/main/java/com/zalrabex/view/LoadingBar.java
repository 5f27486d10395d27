package com.zalrabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin download progress bar: fills its width from the left by the given percent.
 */
public class LoadingBar extends View {

	private final Paint mPaint = new Paint();
	private int mPercent = 0;

	public LoadingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF3A9BDC);
	}

	public void drawProgress(int percent) {
		mPercent = Math.max(0, Math.min(percent, 100));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// thin by default (3dp) when the layout leaves the height open
		int h = (int) (3 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * mPercent / 100f, getHeight(), mPaint);
	}
}
