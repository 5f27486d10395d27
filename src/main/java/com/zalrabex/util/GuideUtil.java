/*
 * Uses the "GuidePreference" shared preferences file to make certain actions happen only once.
 * guidPage launches GuideActivity with a list of guide layouts the first time certain activities
 * call it, and it keys the flag by activity class. firstStart and firstBaidu report to the server
 * through NetInterface and store the result of that call as the flag. A call that fails therefore
 * leaves the flag false, and the next call tries again.
 */
package com.zalrabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.home.SubscriptionActivity;
import com.zalrabex.net.NetInterface;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.pages.GuideActivity;

public class GuideUtil {
	
	public static final String GuidePreference = "GuidePreference";
	
	public static void guidPage(Activity context){
		int[] guides = null;
		SharedPreferences settings = context.getSharedPreferences(GuidePreference, Context.MODE_PRIVATE);
		// The key is the activity's local class name, so each activity type keeps its own
		// shown-once flag.
		boolean isGuided = settings.getBoolean(context.getLocalClassName(), false);
		if (isGuided) {
			return;
		}
		if (context instanceof ClipContentActivity) {
			guides = new int[]{R.layout.guide_clip_turning}; 
		}else if (context instanceof AlbumPageActivity) {
			guides = new int[]{R.layout.guide_person_home}; 
		}else if (context instanceof SubscriptionActivity) {
			guides = new int[]{R.layout.guide_start,R.layout.guide_clip_switch}; 
		}else {
			return;
		}
		// The flag is saved before GuideActivity is started, so the guide is never offered again
		// even if that launch does not complete.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(context.getLocalClassName(), true);
		editor.commit();
		Intent guideAtivity = new Intent();
		// GuideActivity receives the layout IDs in display order; SubscriptionActivity is the only
		// case with two pages.
		guideAtivity.putExtra("guideLayouts", guides);
		guideAtivity.setClass(context, GuideActivity.class);
		context.startActivity(guideAtivity);
	}
	
	public static boolean firstStart(Activity context){
		SharedPreferences settings = context.getSharedPreferences(GuidePreference, Context.MODE_PRIVATE);
		boolean isGuided = settings.getBoolean("firststart", false);
		boolean firstStart = false;
		if (isGuided) {
			return false;
		}else {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// metaData is null when the manifest declares no meta-data, and then nothing is
				// sent or stored.
				String msg = appInfo.metaData == null ? null : appInfo.metaData.getString("APP_ID");
				if (msg!=null&&!"".equals(msg)) {
					firstStart = NetInterface.firstStart(context, msg);
					SharedPreferences.Editor editor = settings.edit();
					// Stores the server result rather than true, so a false result leaves the app
					// to retry on the next start.
					editor.putBoolean("firststart", firstStart);
					editor.commit();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return firstStart;
	}
	
	public static boolean firstBaidu(Context context,final String AppId,final String UserID,final String ChannelID){
		SharedPreferences settings = context.getSharedPreferences(GuidePreference, Context.MODE_PRIVATE);
		boolean isGuided = settings.getBoolean("firstBaidu", false);
		boolean sucess = false;
		if (!isGuided) {
			sucess = NetInterface.firstBaidu(context, AppId, UserID, ChannelID);
			// Same rule as firstStart: only a successful report stops later calls.
			settings.edit().putBoolean("firstBaidu", sucess).commit();
		}
		return sucess;
	}
}
