/*
 * Acts as the launch screen: onCreate records screen metrics in DimenCalcClass and in static
 * fields, stores a fixed tab height in shared preferences, and starts the DownloadManager service
 * in "check" mode. It then posts a 2000 ms delayed task that checks the stored login flag. A
 * logged-in user gets the cover image, the animation and Baidu push registration, and the first
 * touch after that opens MainActivity. Anyone else is sent to ForceLoginActivity. The Back key
 * broadcasts ExitActivity.EXIT_ACTION, and onDestroy drops the delayed task.
 */
package com.zalrabex.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.application.ZalrabexApplication;
import com.zalrabex.util.BaiduUtils;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.DimenCalcClass;
import com.zalrabex.util.DownloadManager;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.Constants;

import java.io.File;

/**
 * 应用启动类用于DENSITY
 */
public class BootActivity extends BaseActivity {

	public static int tabHostHigh;
	private static int width = 0;
	private static int height = 0;
	private static String lang = null;
	/**
	 * Set to false by DownLoadApk when the user confirms an upgrade download.
	 */
	public static Boolean downloadflag = true;
	public static String appIsUpdate = null;
	/**
	 * Sent to DownloadManager as the "key_download_uri" extra each time this screen is created.
	 */
	public static String appUrl = "null";
	/**
	 * Both values are int copies taken once, when this class is initialized, so the setDensity
	 * call in onCreate does not change them afterwards.
	 */
	public static int mDensity = DimenCalcClass.mDensity;
	public static int discov_tab_h = DimenCalcClass.discov_tab_h;
	public static String DISCOVERY_TAB = "DISCOVERY_TAB";
	public static String DISCOVERY_TAB_VALULE = "DISCOVERY_TAB_VALULE";
	private ImageView startImage;
	private ImageView startJiankeImage;
	private ImageView startLogo;

	/**
	 * Becomes true only in the logged-in branch of the delayed task; onTouchEvent checks and
	 * clears it.
	 */
	private boolean init = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boot_layout);

		// 获取屏幕分辨率数据
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int density = dm.densityDpi;

		// DimenCalcClass receives the density before the screen size and status bar height, which
		// are passed a few lines below.
		DimenCalcClass.setDensity(density);

		// 当前手机状态栏高度
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the window's visible frame is used as the status bar height.
		int statusBarHeight = rect.top;

		DimenCalcClass.setScreenWH(screenWidth, screenHeight, statusBarHeight);

		tabHostHigh = (screenHeight - statusBarHeight) / 11;

		tabHostHigh = DensityUtil.dip2px(this, 54);
		// Other screens can read the tab height, in pixels, from the DISCOVERY_TAB preferences
		// under DISCOVERY_TAB_VALULE.
		SharedPreferences sp = getSharedPreferences(DISCOVERY_TAB, MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();// 获取sp命名文件的编辑器

		spEditor.putInt(DISCOVERY_TAB_VALULE, tabHostHigh);// 存储任意的数据
		// commit writes synchronously, and its boolean result is ignored.
		spEditor.commit();// 提交

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// getDeviceWidth, getDeviceHeight and getLanguage return 0, 0 and null until this code has
		// run once in the process.
		width = metric.widthPixels;
		height = metric.heightPixels;
		lang = getResources().getConfiguration().locale.getCountry();
		Intent i = new Intent().setClass(getApplicationContext(),
				DownloadManager.class);
		i.putExtra("key_download_uri", appUrl);
		i.putExtra("key_download_file_name", "ZalraBex.apk");
		i.putExtra("key_download_name", "ZalraBex.apk");
		i.putExtra("key_download_pkg", "ZalraBex.apk");
		i.putExtra("key_download_type", "check");
		// The service gets type "check" and the file names as extras.
		startService(i);

		startImage = (ImageView) findViewById(R.id.startImage);
		startJiankeImage = (ImageView) findViewById(R.id.startJianke);
		startLogo = (ImageView) findViewById(R.id.startLogo);
		// Both views stay hidden until the delayed task confirms a login.
		startJiankeImage.setVisibility(View.INVISIBLE);
		startLogo.setVisibility(View.INVISIBLE);
		handler = new Handler();
		// 当指定延时后 Handler会调用postDelayed中runnable对象的run()方法
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isLogin()) {
					init = true;
					// Fades the cover from 30% to full opacity over 1000 ms, and slows down toward
					// the end.
					AlphaAnimation fadeImage = new AlphaAnimation(0.3f, 1.0f);
					fadeImage.setDuration(1000);
					fadeImage.setInterpolator(new DecelerateInterpolator());
					startImage.startAnimation(fadeImage);

					// A cover image file at Constants.CoverImage takes priority over the bundled
					// pic_cover drawable.
					File file = new File(Constants.CoverImage);
					if (file.exists()) {
						Bitmap bit = BitmapFactory
								.decodeFile(Constants.CoverImage);
						startImage.setImageBitmap(bit);
					} else {
						startImage.setImageResource(R.drawable.pic_cover);
					}
					startJiankeImage.setVisibility(View.VISIBLE);
					startLogo.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) findViewById(R.id.startJianke);
					// The startJianke view's background must be an AnimationDrawable, or this cast
					// throws ClassCastException.
					AnimationDrawable animationDrawable = (AnimationDrawable) imageView
							.getBackground();
					animationDrawable.start();
					PushManager.startWork(getApplicationContext(),
							0,
							BaiduUtils.getMetaValue(BootActivity.this,
									"api_key"));
				} else {
					Intent intent = new Intent();
					// Finishing after the start keeps Back on the login screen from coming back to
					// this splash.
					intent.setClass(BootActivity.this, ForceLoginActivity.class);
					startActivity(intent);
					BootActivity.this.finish();
				}
			}
		}, 2000);
	}

	/**
	 * Returns the root path of external storage when it is mounted.
	 */
	public String getSDPath() {
		File sdDir = null;
		// 判断sd卡是否挂载
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取跟目录
			sdDir = Environment.getExternalStorageDirectory();
		}

		return sdDir.toString();
	}

	/**
	 * Sends the default display's width, height and density dpi to ZalrabexApplication.
	 */
	protected void setDisplay() {

		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager w = getWindowManager();

		Display display = w.getDefaultDisplay();
		display.getMetrics(metrics);
		// 宽度像素点

		int width = display.getWidth();

		// 高度像素点

		int height = display.getHeight();

		ZalrabexApplication.setDisplay(width, height, metrics.densityDpi);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message, so the delayed login check
		// cannot start activities after this screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	public static int getDeviceHeight() {
		return height;
	}

	public static int getDeviceWidth() {
		return width;
	}

	public static String getLanguage() {
		return lang;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// tabHostHigh is static, so it is saved in the bundle and survives process recreation.
		savedInstanceState.putInt("tabHostHigh", tabHostHigh);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The field is restored before super runs, and any exception from the superclass restore
		// is caught and dropped.
		tabHostHigh = savedInstanceState.getInt("tabHostHigh");
		try{
			super.onRestoreInstanceState(savedInstanceState);
		}catch(Exception e){
			
		}
	}

	/**
	 * Reads the "logged_in" flag from the bundle UserInfoClass returns, and gives false when the
	 * key is absent.
	 */
	private boolean isLogin() {
		Bundle info = null;
		// 获取userLoginInfo
		info = UserInfoClass.getUserLoginInfo(this);
		return info.getBoolean("logged_in", false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The exit broadcast goes out before the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(ExitActivity.EXIT_ACTION);
			sendBroadcast(it);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once the login check has passed, the first touch event opens MainActivity without a
		// transition and closes this screen; the events after it open nothing more.
		if (init) {
			init = false;
			Intent settingIntent = new Intent(this, MainActivity.class);
			settingIntent.putExtra("MODE", "A");
			startActivity(settingIntent);
			overridePendingTransition(0, 0);
			finish();
		}

		return super.onTouchEvent(event);
	}

}
