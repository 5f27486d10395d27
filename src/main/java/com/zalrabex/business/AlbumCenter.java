/*
 * All instances share one static JianKeDB, fetched by the first constructor call.
 */
package com.zalrabex.business;

import android.content.Context;

import com.zalrabex.datasource.JianKeDB;

public class AlbumCenter {

	private static JianKeDB jianKeDB = null;

	public AlbumCenter(Context context) {
		if (null == jianKeDB) {
			jianKeDB = JianKeDB.getInstance(context);
		}
	}

}
