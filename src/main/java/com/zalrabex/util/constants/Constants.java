/*
 * Holds static app-wide values; the storage paths are joined once at class load from the external
 * storage directory, so a root of /sdcard gives /sdcard/ZalraBex/cover.jpg.
 */
package com.zalrabex.util.constants;

import android.os.Environment;

/**
 * App-wide constants: ids, formats and the file paths under the external storage root.
 */
public class Constants {

	public enum ActivityAnim {
		none, Left, Right
	}

	public static String DATE_FORMAT = "yyyy-MM-dd";
	public static String APPID = "zalrabex";
	public static String PICIDURL = "http://www.zalrabex.com/img/picid.jpg";

	public static String baseFilePath = Environment.getExternalStorageDirectory().getPath();
	public static String ClipListImage = baseFilePath + "/ZalraBex/imageCache";
	public static String CoverImage = baseFilePath + "/ZalraBex/cover.jpg";
	public static String UpImage = baseFilePath + "/ZalraBex/upimage.jpg";
}
