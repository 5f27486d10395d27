/*
 * Blocks the app until the user logs in. Each option starts a login activity whose LOGIN_TYPE
 * extra equals its request code. Whenever this screen resumes, onResume re-enables the options and
 * rereads the stored login flag. Once the flag is set, onResume opens MainActivity, starts Baidu
 * push and closes itself, and Back broadcasts the exit action.
 */
package com.zalrabex.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.settings.LoginActivity;
import com.zalrabex.settings.ThirdPartyLoginActivity;
import com.zalrabex.util.BaiduUtils;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.GlobalCache;

/*
 * 强制登陆页面
 */
public class ForceLoginActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView sinaLogin;
	private TextView qqLogin;
	private TextView renrenLogin;
	private TextView jiankeLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.force_login_layout);

		sinaLogin = (TextView) findViewById(R.id.login_sina);
		qqLogin = (TextView) findViewById(R.id.login_qq);
		renrenLogin = (TextView) findViewById(R.id.login_renren);
		jiankeLogin = (TextView) findViewById(R.id.login_jianke);

		sinaLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		renrenLogin.setOnClickListener(this);
		jiankeLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent loginIntent = new Intent(this, ThirdPartyLoginActivity.class);
		// The button is re-enabled in onResume, because starting an activity does not wait
		// for its result.
		v.setEnabled(false);
		// Sina uses 2, renren 4 and qq 3, all through ThirdPartyLoginActivity; the jianke account
		// uses 1 with LoginActivity.
		switch (v.getId()) {
		case R.id.login_sina:
			loginIntent.putExtra("LOGIN_TYPE", 2);
			startActivityForResult(loginIntent, 2);
			break;
		case R.id.login_renren:
			loginIntent.putExtra("LOGIN_TYPE", 4);
			startActivityForResult(loginIntent, 4);
			break;
		case R.id.login_qq:
			loginIntent.putExtra("LOGIN_TYPE", 3);
			startActivityForResult(loginIntent, 3);
			break;
		case R.id.login_jianke:
			Intent loginIntent2 = new Intent(this, LoginActivity.class);
			loginIntent2.putExtra("LOGIN_TYPE", 1);
			startActivityForResult(loginIntent2, 1);
			break;

		default:
			break;
		}

	}

	/**
	 * The result of the login activity is not read through the request code; the login state is
	 * taken from UserInfoClass each time this screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sinaLogin.setEnabled(true);
		qqLogin.setEnabled(true);
		renrenLogin.setEnabled(true);
		jiankeLogin.setEnabled(true);
		// GlobalCache.isLogin is overwritten on every resume with the current stored state.
		GlobalCache.isLogin = isLogin();
		if (GlobalCache.isLogin) {
			Intent settingIntent = new Intent(this, MainActivity.class);
			settingIntent.putExtra("MODE", "A");
			startActivity(settingIntent);
			// No transition animation, matching the switch from BootActivity to MainActivity.
			overridePendingTransition(0, 0);
			// 开启推送服务
			PushManager.startWork(getApplicationContext(),
					0,
					BaiduUtils.getMetaValue(ForceLoginActivity.this, "api_key"));
			// Finishing removes this screen from the back stack, so Back in MainActivity does not
			// return to it.
			finish();
		}
	}

	/**
	 * Returns false when "logged_in" is missing from the bundle UserInfoClass returns.
	 */
	private boolean isLogin() {
		Bundle info = null;
		// 获取userLoginInfo
		info = UserInfoClass.getUserLoginInfo(this);
		return info.getBoolean("logged_in", false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also runs the default handling after the broadcast, which closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(ExitActivity.EXIT_ACTION);
			sendBroadcast(it);
		}
		return super.onKeyDown(keyCode, event);
	}

}
