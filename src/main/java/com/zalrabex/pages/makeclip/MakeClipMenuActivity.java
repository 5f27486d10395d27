package com.zalrabex.pages.makeclip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrabex.android.R;

/**
 * Menu of the two ways to make a clip: from a web address or from text and a picture.
 */
public class MakeClipMenuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeclipmenuactivity);
		findViewById(R.id.menu1).setOnClickListener(this);
		findViewById(R.id.menu2).setOnClickListener(this);
		findViewById(R.id.menuback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu1) {
			startActivity(new Intent(this, MakeByUrlActivity.class));
		} else if (v.getId() == R.id.menu2) {
			startActivity(new Intent(this, MakeByPicActivity.class));
		}
		finish();
	}
}
