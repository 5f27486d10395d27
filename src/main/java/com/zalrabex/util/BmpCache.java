package com.zalrabex.util;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * In-memory cache of portrait bitmaps by URL for the message list items.
 */
public class BmpCache {

	private static BmpCache instance;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized BmpCache getInstance() {
		if (instance == null) {
			instance = new BmpCache();
		}
		return instance;
	}

	public synchronized Bitmap get(String url) {
		return bitmaps.get(url);
	}

	public synchronized void save(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}
}
