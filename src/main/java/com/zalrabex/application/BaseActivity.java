package com.zalrabex.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * Base of the app's activities: a refresh hook for MainActivity's refresh button and left/right
 * fling hooks fed from every touch.
 */
public class BaseActivity extends FragmentActivity {

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Same thresholds as DiscoverActiviySinglePageTest: 100 px and 200 px/s.
				if (e1 == null) {
					return false;
				}
				if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 200) {
					flingLeft();
				} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 200) {
					flingRight();
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Called by MainActivity's refresh button on the section shown.
	 */
	public void needRefreash() {
	}

	public void flingLeft() {
	}

	public void flingRight() {
	}
}
