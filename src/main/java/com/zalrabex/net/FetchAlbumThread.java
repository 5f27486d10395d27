/*
 * Fetches an album list on a background thread and reports the result through a Handler. run makes
 * one HTTP request, sending cookies when the saved login info says the user is logged in. It
 * parses a successful response into an AlbumList on the worker thread, then posts either onReady
 * or onError, so the listener runs on the handler's thread. The category id is passed back
 * unchanged so the listener can tell its requests apart.
 */
package com.zalrabex.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.util.UserInfoClass;

import java.util.Comparator;

public class FetchAlbumThread extends Thread {
	private Context mContext = null;
	private Handler mHandler = null;
	private String mUrl = null;
	/**
	 * Stays -1 when the four-argument constructor is used, and that value is what the callbacks
	 * receive.
	 */
	private int mCategoryId = -1;
	private String LOG_TAG = "FetchAlbumThread";

	private onFetchAlbumListener mOnFetchListener = null;

	public interface onFetchAlbumListener {
		public void onReady(AlbumList albumList, int categoryId);

		public void onError(String url, int categoryId);
	}

	private boolean mAddCookie = false;
	private String mContinue ;

	public FetchAlbumThread(Context context, Handler handler, String url,
			int categoryId, onFetchAlbumListener onFetchListener,
			boolean addCookie, String continued) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
		mCategoryId = categoryId;
		mOnFetchListener = onFetchListener;
		mAddCookie = addCookie;
		mContinue = continued;

	}

	public FetchAlbumThread(Context context, Handler handler, String url,
			onFetchAlbumListener onFetchListener) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
		mOnFetchListener = onFetchListener;
	}

	@Override
	public void run() {
		// Whether cookies are sent depends on the login state saved at the moment the thread runs.
		boolean addCookie = UserInfoClass.getUserLoginInfo(mContext)
				.getBoolean("logged_in", false);
		Bundle retBundle = NetInterface.HttpRequest(mContext, mUrl, addCookie,
				null);
		// Any ret value other than SUCCESS is reported through onError together with the requested
		// URL.
		if (!retBundle.getString("ret").equals("SUCCESS")) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mOnFetchListener.onError(mUrl, mCategoryId);
				}
			});
		} else {
			final String retStr = retBundle.getString("data");
			// Parsing happens on this worker thread, so the handler's thread only delivers the
			// finished list.
			final AlbumList albumList = new AlbumList(retStr);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mOnFetchListener.onReady(albumList, mCategoryId);
				}
			});
		}
	}

	public void destroy() {
		// Thread.destroy is unsupported and throws; interrupting is the way to ask a thread to stop.
		interrupt();
	}

	/**
	 * Orders albums by their bguid strings in natural String order.
	 */
	final Comparator<Album> ALBUM_BGUID_ORDER = new Comparator<Album>() {
		@Override
		public int compare(Album a1, Album a2) {
			return a1.bguid.compareTo(a2.bguid);
		}
	};

}
