/*
 * Runs once at process start. It parses assets/cfg.json into appNameObj and reads "appid" from it,
 * so setAppId must follow setAppName. It stores the package version name in VERSION and the
 * "currentversion" prefs, then configures the global ImageLoader. setDisplay fills the static
 * screen metrics from outside.
 */
package com.zalrabex.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.util.constants.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application
 *
 */
public class ZalrabexApplication extends Application {
	
	/** Quality modes. */
	public static final int HIGH_MODE = 0;
	public static final int MIDDLE_MODE = 1;
	public static final int LOW_MODE = 2;
	/** Current app version name. */
	public static String VERSION = ""; 
	public static final String CURRENT_PREFS_VERSION = "currentversion";
	public static final String CURRENT_PREFS_VERSION_NUM = "currentverisonnum";

	/**
	 * These static screen values change only through setDisplay. DENSITY_DPI starts at
	 * DENSITY_DEFAULT, which is 160.
	 */
	private static int HEIGHT = 0;
	private static int WIDTH = 0;
	private static int DENSITY_DPI = DisplayMetrics.DENSITY_DEFAULT;
	public static String appIsUpdate ;
	/**
	 * Holds the four-letter string "null", not a null reference.
	 */
	public static String appUrl = "null";
	
	private JSONObject appNameObj;
	

	@Override
	public void onCreate() {
		
		setAppName();
		setAppId();
		try {
			  // Flags 0 asks only for basic package info. On failure VERSION keeps its initial
			  // empty string.
			  PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0); 
			  VERSION = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 	

		super.onCreate();
		// Runs after VERSION is set, so the prefs file "currentversion" always holds this launch's
		// version name.
		updateVersionName();
		initImageLoader(getApplicationContext());
		MobclickAgent.setDebugMode(false);
	}
	
	private void updateVersionName(){
		SharedPreferences versionPrefs = getSharedPreferences(CURRENT_PREFS_VERSION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorVersion = versionPrefs.edit();
		editorVersion.putString(CURRENT_PREFS_VERSION_NUM,VERSION);
		// commit writes synchronously, so the version is on disk before onCreate goes on.
		editorVersion.commit();
	}

	
	public static void setDisplay(int width,int height,int density_dpi) {
		ZalrabexApplication.HEIGHT = height;
		ZalrabexApplication.WIDTH = width;
		ZalrabexApplication.DENSITY_DPI = density_dpi;
	}
	
	private void setAppName() {
		AssetManager assetManager = getAssets();  
        InputStream is = null;
		try {
			is = assetManager.open("cfg.json");
			// The buffer is sized from available(), and the loop reads until read returns -1. new
			// String decodes with the platform default charset.
			byte[] buffer = new byte[is.available()];
	        while (is.read(buffer) != -1) ;
	        String json = new String(buffer);
	        appNameObj = new JSONObject(json);
	        // get throws JSONException if the key is absent, which the catch below logs.
	        String appName = (String)appNameObj.get("appname");
	        
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
		
			e.printStackTrace();
		} finally {
			// is stays null when open failed, so there is nothing to close.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
 
	}
	
	private void setAppId() {
		try {
			String appId = (String)appNameObj.get("appid");
			
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
        
	}
	
	/**
	 * Sets defaults for every display: memory and disk caching, a stub drawable while loading, a
	 * broken-picture drawable on failure, and a view reset before each load. IN_SAMPLE_INT decodes
	 * at an integer subsample of the full size, and RGB_565 stores 2 bytes per pixel instead of 4.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(R.drawable.standby_image)
		.showImageOnFail(R.drawable.icon_pic_broken)
		.resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// LIFO loads the most recently requested images first. Memory keeps one size per image,
		// and the disk cache in Constants.ClipListImage has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
		.denyCacheImageMultipleSizesInMemory()
		.defaultDisplayImageOptions(defaultOptions)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCache(new UnlimitedDiscCache(new File(Constants.ClipListImage)))
		.build();
		ImageLoader.getInstance().init(config);
	}

	
}
