/*
 * Tracks the device's connectivity as one of three codes (Wi-Fi, other, none) in a static field,
 * and stores one boolean preference in private shared preferences. The receiver updates the cached
 * state when a connectivity-change broadcast arrives, refreshNetworkState updates it on demand,
 * and getNetworkState only reads it; both updaters go through getNetworkStateOnce, which asks the
 * ConnectivityManager for the active network. Until the first broadcast or refresh, the cached
 * state reads as no network.
 */
package com.zalrabex.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnChangeBcReceiver extends BroadcastReceiver {
	public static final String LOAD_SETTING_ON_NETWORK = "LOAD_SETTING_ON_NETWORK";
	public static final String AUTO_LOAD_CLIP_IMAGE_NONE_WIFI = "AUTO_LOAD_CLIP_IMAGE_NONE_WIFI";
	public static final int WIFI_CONNECTED = 0;
	public static final int OTHER_NETWORK_CONNECTED = 1;
	public static final int NONE_NETWORK_CONNECTED = 2;
	
	/**
	 * Shared by every receiver instance and by the static readers; it starts at
	 * NONE_NETWORK_CONNECTED and changes only in onReceive and refreshNetworkState.
	 */
	private static int NetworkState = NONE_NETWORK_CONNECTED;

	public static boolean getAutoLoadClipImageNoneWifi(Context context) {
		// Reads the flag from its own preferences file; it is false until something has been
		// stored.
		SharedPreferences sp = context.getSharedPreferences("LOAD_CLIP_NO_WIFI", Context.MODE_PRIVATE);
		return sp.getBoolean("LOAD_CLIP_NO_WIFI_ISCHECKED", false);
	}

	public static void setAutoLoadClipImageNoneWifi(Context context,
			boolean autoLoad) {
		SharedPreferences sp = context.getSharedPreferences(
				"LOAD_CLIP_NO_WIFI", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putBoolean("LOAD_CLIP_NO_WIFI_ISCHECKED", autoLoad);
		// commit writes synchronously, so the caller blocks until the value is stored.
		spEditor.commit();
	}

	public static int getNetworkState() {
		return NetworkState;
	}
	
	public static int refreshNetworkState(Context context) {
		NetworkState = getNetworkStateOnce(context);
		return NetworkState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts with any other action leave the cached state unchanged.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkState = getNetworkStateOnce(context);
		}
	}
	
	public static int getNetworkStateOnce(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is present but not CONNECTED, for example still connecting, counts as no
		// network.
		if (activeNetInfo!=null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			int type = activeNetInfo.getType();
			// Any other connected type, such as mobile, yields OTHER_NETWORK_CONNECTED.
			if (type == ConnectivityManager.TYPE_WIFI) {
				return WIFI_CONNECTED;
			} else {
				return OTHER_NETWORK_CONNECTED;
			}
		} else {
			return NONE_NETWORK_CONNECTED;
		}
	}
}
