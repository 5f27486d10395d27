/*
 * Draws a two-state switch itself and keeps its state in one flag. A finger lift runs
 * performClick, which flips the flag, redraws and notifies the listener; setCheck changes the flag
 * and redraws without notifying. onDraw reads only that flag and the view size.
 */
package com.zalrabex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: a rounded track (green when on, grey when off) with a white knob at the right
 * or left end. A tap toggles it and tells the listener; setCheck does not.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		public void OnChanged(View v, boolean checkState);
	}

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mChecked = false;
	private OnChangedListener mListener;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setCheck(boolean check) {
		mChecked = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed so the view keeps the gesture, and the lift toggles however far
		// the finger moved.
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			performClick();
		return true;
	}

	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		invalidate();
		if (mListener != null)
			mListener.OnChanged(this, mChecked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// 52 by 28 dp is only preferred: resolveSize keeps an exact spec and shrinks to an at-most
		// spec that is smaller.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// The knob's centre sits one radius in from the right end when on or the left when off,
		// with radius 3px short of half the height, e.g. height 56 gives radius 25 centred at x 28
		// or width minus 28.
		canvas.drawCircle(mChecked ? w - r : r, r, r - 3, mPaint);
	}
}
