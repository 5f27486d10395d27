/*
 * Wraps android.util.Log at info, debug and error levels, so every message carries the single tag
 * "jianke". The Throwable overloads also log the stack trace.
 */
package com.zalrabex.application;

import android.util.Log;

/**
 * Log
 *
 */
public class ZalrabexLog {
	
	public static final String TAG = "jianke";
	
	public static void Logi(String msg){
			Log.i(TAG, msg);
	}
	
	public static void Logi(String msg, Throwable tr){
			Log.i(TAG, msg, tr);
	}
	
	public static void Logd(String msg){
			Log.d(TAG, msg);
	}
	
	public static void Logd(String msg, Throwable tr){
			Log.d(TAG, msg, tr);
	}
	
	public static void Loge(String msg){
			Log.e(TAG, msg);
	}
	
	public static void Loge(String msg, Throwable tr){
			Log.e(TAG, msg, tr);
	}

}
