/*
 * Shows the layouts passed in the int array extra "guideLayouts" one at a time, each filling the
 * root container. Each layout must contain a view with id guideNext. Clicking it advances
 * currentStep and either inflates the next layout with a fade, or finishes the activity after the
 * last layout.
 */
package com.zalrabex.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.zalrabex.android.R;

/**
 * 引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener{

	/**
	 * 引导层的页面
	 */
	int[] guideLayouts;

	private RelativeLayout rootContainer = null;

	/**
	 * Index into guideLayouts of the layout now shown.
	 */
	int currentStep = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideLayouts = getIntent().getIntArrayExtra("guideLayouts");
		setContentView(R.layout.guider_activity);
		rootContainer = (RelativeLayout) this.findViewById(R.id.rootContainer);
		// guideLayouts must be non-empty here, since step 0 is inflated at once. With three
		// layouts, the first two clicks show steps 1 and 2, and the third click reaches 3 and
		// calls finish.
		addView();
	}
	
	@Override
	public void onClick(View v) {
		currentStep++;
		if (currentStep < guideLayouts.length) {
			addView();
		} else {
			finish();
		}
	}

	private void addView() {
		// The previous step is removed first, so only one guide layout is in the container at a
		// time.
		rootContainer.removeAllViews();
		Animation animation = AnimationUtils.loadAnimation(GuideActivity.this,
				R.anim.fade);
		rootContainer.setAnimation(animation);
		View view = LayoutInflater.from(GuideActivity.this).inflate(
				guideLayouts[currentStep], null);
		rootContainer.addView(view, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.guideNext).setOnClickListener(this);
	}
}
