/*
 * Lets the user pick one of three image modes, stored as the string "AUTO", "FULL" or "NONE" under
 * key "TYPE" in the private "TYPE" preferences file. onCreate reads the stored value, defaulting
 * to "AUTO", and marks the matching radio image. onClick maps either a row or its radio image to a
 * mode, updates the images through setSelected and commits the new value. DownloadSettingActivity
 * reads the same key to label its image-mode row.
 */
package com.zalrabex.pages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;

public class DownloadPicSettingActivity extends BaseBackActivity implements
		View.OnClickListener {
	ImageView picAuto = null;
	ImageView picFull = null;
	ImageView picNone = null;

	@Override
	protected int getLayoutRes() {
		return R.layout.settings_image_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle("离线下载设置");
		picAuto = (ImageView) findViewById(R.id.picmode_auto);
		picFull = (ImageView) findViewById(R.id.picmode_full);
		picNone = (ImageView) findViewById(R.id.picmode_none);
		findViewById(R.id.imagesetting_auto).setOnClickListener(this);
		findViewById(R.id.imagesetting_full).setOnClickListener(this);
		findViewById(R.id.imagesetting_none).setOnClickListener(this);
		picAuto.setOnClickListener(this);
		picFull.setOnClickListener(this);
		picNone.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("TYPE", MODE_PRIVATE);
		// A stored value that matches none of the three strings leaves every radio image unmarked.
		if ("AUTO".equals(sp.getString("TYPE", "AUTO"))) {
			setSelected(picAuto);
		} else if ("FULL".equals(sp.getString("TYPE", "AUTO"))) {
			setSelected(picFull);
		} else if ("NONE".equals(sp.getString("TYPE", "AUTO"))) {
			setSelected(picNone);
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("TYPE", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Each mode has two ids, the whole row and its radio image, so both kinds of tap land on
		// the same case.
		switch (v.getId()) {
		case R.id.imagesetting_auto:
		case R.id.picmode_auto:
			setSelected(picAuto);
			editor.putString("TYPE", "AUTO");
			break;
		case R.id.imagesetting_full:
		case R.id.picmode_full:
			setSelected(picFull);
			editor.putString("TYPE", "FULL");
			break;
		case R.id.imagesetting_none:
		case R.id.picmode_none:
			setSelected(picNone);
			editor.putString("TYPE", "NONE");
			break;
		}
		// commit writes synchronously, so the value is saved before DownloadSettingActivity
		// re-reads it in its onResume.
		editor.commit();
	}

	/**
	 * Resets all three images to the default drawable and then marks only the one passed in, so
	 * exactly one appears selected.
	 */
	public void setSelected(ImageView image) {
		picAuto.setImageResource(R.drawable.ic_radio_default);
		picNone.setImageResource(R.drawable.ic_radio_default);
		picFull.setImageResource(R.drawable.ic_radio_default);
		image.setImageResource(R.drawable.ic_radio_selected);
	}
}
