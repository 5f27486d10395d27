/*
 * Keeps one Matrix as the image's placement: update() fits it, onScale() and one-finger moves in
 * onTouch() change it, and apply() pulls the image back on screen before each change is shown. A
 * layout size change refits the image. onTouch also tells the parent whether it may take over the
 * gesture, so the parent gets swipes only while the image is not zoomed or already shows a side
 * edge.
 */
package com.zalrabex.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for an ImageView through its image matrix. The image starts fitted to the
 * centre of the view; update() fits it again after a new drawable was set.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ScaleGestureDetector.OnScaleGestureListener, View.OnLayoutChangeListener {

	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	private final ScaleGestureDetector mScaleDetector;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array reused by getMatrixScale to read the matrix values.
	 */
	private final float[] mValues = new float[9];
	/**
	 * Scale of the fitted image; zoom never goes below it nor above MAX_SCALE times it.
	 */
	private float mBaseScale = 1f;
	private float mLastX, mLastY;
	/**
	 * Set when a finger goes down or up, so the next move only records a position rather than
	 * jumping by the distance from an older pointer.
	 */
	private boolean mResetLast;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
	}

	/** Fits the current drawable to the centre of the view and drops any zoom. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int w = mImageView.getWidth(), h = mImageView.getHeight();
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		// E.g. a 200x100 drawable in a 400x400 view scales by 2 to 400x200 and moves 100 px down,
		// so mBaseScale becomes 2.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		mBaseScale = getMatrixScale();
		mImageView.setImageMatrix(mMatrix);
	}

	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only a size change refits, which also drops the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			update();
	}

	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null)
			return false;
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mResetLast = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mResetLast && !mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
				mMatrix.postTranslate(ev.getX() - mLastX, ev.getY() - mLastY);
				apply();
			}
			mResetLast = false;
			break;
		}
		mLastX = ev.getX();
		mLastY = ev.getY();
		// a zoomed image keeps the drag unless it already shows its left or right edge
		RectF r = getDisplayRect();
		boolean keep = getMatrixScale() > mBaseScale * 1.01f && r != null
				&& r.left < -1 && r.right > mImageView.getWidth() + 1;
		if (v.getParent() != null)
			v.getParent().requestDisallowInterceptTouchEvent(keep);
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getMatrixScale();
		// Clamps the new scale to base through base times 3: base 0.5 at 1.4 with factor 1.2 gives
		// 1.68, held at 1.5, so the matrix is scaled by 1.5/1.4 about the focus point.
		float target = Math.max(mBaseScale, Math.min(scale * detector.getScaleFactor(),
				mBaseScale * MAX_SCALE));
		mMatrix.postScale(target / scale, target / scale, detector.getFocusX(),
				detector.getFocusY());
		apply();
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	// Keeps the image on screen: centred while smaller than the view, edges to the view otherwise.
	private void apply() {
		RectF r = getDisplayRect();
		if (r != null) {
			int w = mImageView.getWidth(), h = mImageView.getHeight();
			mMatrix.postTranslate(fix(r.left, r.right, w), fix(r.top, r.bottom, h));
		}
		mImageView.setImageMatrix(mMatrix);
	}

	private static float fix(float start, float end, int size) {
		// With view size 100: an image spanning 10..70 fits and moves by 20-10=10 to sit at
		// 20..80; 20..220 moves by -20 to start at 0; -150..50 moves by 50 to end at 100; -50..150
		// stays put.
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null)
			return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	private float getMatrixScale() {
		mMatrix.getValues(mValues);
		// MSCALE_X stands for the whole scale because every change here scales both axes alike.
		return mValues[Matrix.MSCALE_X];
	}
}
