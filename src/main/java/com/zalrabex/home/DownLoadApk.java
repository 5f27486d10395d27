/*
 * Shows an upgrade prompt driven by the "upgradetype" and "url" intent extras. For "require",
 * Cancel sends the user to the home screen and Back is swallowed. For "optional", Cancel closes
 * the prompt. Confirming clears BootActivity.downloadflag and opens the URL in whatever handles
 * ACTION_VIEW.
 */
package com.zalrabex.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;

public class DownLoadApk extends BaseActivity {
	public static final String DOWNLOAD_FILE_NAME = "jianke.apk";
	public static Boolean download;
	final String UPGRAD_TYPE_REQUIRE = "require";
	final String UPGRAD_TYPE_OPTIONAL = "optional";
	final String URL = "url";
	Button btnSure = null;
	Button btnCancel = null;
	TextView tv = null;
	String upgradType = null;
	String appUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dailog);

		tv = (TextView) findViewById(R.id.downloadtv);
		btnCancel = (Button) findViewById(R.id.downloadbuttoncancel);
		btnSure = (Button) findViewById(R.id.downloadbuttonsure);

		Intent intent = getIntent();
		upgradType = intent.getStringExtra("upgradetype");
		appUrl = intent.getStringExtra(URL);
		// The intent must carry "upgradetype", because it is dereferenced here and again in both
		// click handlers and in onKeyDown.
		if (upgradType.equals(UPGRAD_TYPE_REQUIRE)) {
			tv.setText(R.string.new_importent_version_update);
		} else if (upgradType.equals(UPGRAD_TYPE_OPTIONAL)) {

			tv.setText(R.string.new_version_update);

		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (upgradType.equals(UPGRAD_TYPE_REQUIRE)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					// For a required upgrade, this activity is not finished; the user is only
					// moved away to the home screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (upgradType.equals(UPGRAD_TYPE_OPTIONAL)) {
					finish();
				}

			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BootActivity.downloadflag = false;
				donwLoadApk();
			}
		});
	}

	private void donwLoadApk() {

		// With no "url" extra, confirming does nothing and the prompt stays open, although
		// downloadflag has already been cleared.
		if (appUrl != null) {
			Uri uri = Uri.parse(appUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes Back, so a required upgrade cannot be dismissed with it.
		if (keyCode == KeyEvent.KEYCODE_BACK && upgradType.equals(UPGRAD_TYPE_REQUIRE)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
