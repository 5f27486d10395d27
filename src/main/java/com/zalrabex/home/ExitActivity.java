/*
 * Confirms whether to exit the app. The exit choice broadcasts EXIT_ACTION and then closes the
 * dialog, while cancel only closes it.
 */
package com.zalrabex.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;

public class ExitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action string broadcast by this dialog and by the Back key handlers of BootActivity and
	 * ForceLoginActivity.
	 */
	public static final String EXIT_ACTION = "com.zalrabex.home.exit";
	private TextView exitTv;
	private TextView cancelTv;
	private LinearLayout exitLy;
	private LinearLayout cancelLy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitlayout);
		exitLy = (LinearLayout) findViewById(R.id.exitbuttonLy);
		exitLy.setOnClickListener(this);
		cancelLy = (LinearLayout) findViewById(R.id.exitCancelbuttonLy);
		cancelLy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view by identity with the two layouts registered in onCreate.
		if (v == exitLy) {
			Intent it = new Intent(EXIT_ACTION);
			sendBroadcast(it);
			finish();
		} else if (v == cancelLy) {
			finish();
		}
	}

}
