/*
 * A LinearLayout that inflates progress_view into itself and spins its image with the
 * clip_load_rotate animation. showProgress starts the spin and shows the view, and cancelProgress
 * stops it and hides the view. setMessage sets the caption and returns the view for chaining.
 */
package com.zalrabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.android.R;

public class ProgressView extends LinearLayout {

	private Context context = null;
	private ImageView progressImage = null;
	private TextView progressMsg = null;
	Animation anim = null;

	/**
	 * This constructor inflates the layout and loads the animation.
	 */
	public ProgressView(Context ctx) {
		super(ctx, null);
		context = ctx;
		LayoutInflater.from(ctx).inflate(R.layout.progress_view, this, true);
		initView();
	}

	public ProgressView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		LayoutInflater.from(ctx).inflate(R.layout.progress_view, this, true);
		initView();
	}

	/**
	 * Both constructors run this after inflation, because it looks up children that the inflated
	 * layout added.
	 */
	private void initView() {
		progressMsg = (TextView) findViewById(R.id.progress_msg);
		progressImage = (ImageView) findViewById(R.id.progressImageView);
		anim = AnimationUtils.loadAnimation(context, R.anim.clip_load_rotate);
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		if (focus) {
			progressImage.startAnimation(anim);
		}
	}

	public void showProgress() {
		progressImage.startAnimation(anim);
		setVisibility(View.VISIBLE);
	}

	public void cancelProgress() {
		progressImage.clearAnimation();
		setVisibility(View.GONE);
	}

	public ProgressView setMessage(String strMessage) {
		if (null != progressMsg) {
			progressMsg.setText(strMessage);
		}
		return this;
	}

}
