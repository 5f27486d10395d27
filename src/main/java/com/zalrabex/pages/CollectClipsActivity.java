/*
 * Hosts a collection-specific clip list under a title taken from the launching intent, and closes
 * when the title's back view is tapped. The collection id and name come from the intent extras.
 */
package com.zalrabex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;

public class CollectClipsActivity extends BaseBackActivity {

	private CliplistFregment cliplistFregment = null;

	@Override
	protected int getLayoutRes() {
		return R.layout.collect_of_clips_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String collectName = intent.getStringExtra("collectname");
		String collectId = intent.getStringExtra("collectid");

		setActivityTitle(collectName);

		// On recreation the fragment manager restores the fragment itself, so it is added only on
		// a first create; after a restore cliplistFregment stays null.
		if (savedInstanceState == null) {
			cliplistFregment = CollectClipListFragment.newInstance(true, collectId);

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.collect_layout_pulllist, cliplistFregment);
			ft.commit();
		}

		findViewById(R.id.titleback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CollectClipsActivity.this.finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
