package com.zalrabex.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.net.NetInterface;

import java.util.List;

public class MoveAlbumloaderFromNet extends AsyncTaskLoader<List<Album>> {
	List<Album> mApps;
	String kindOfAlbumId = "3";
	int loadNum = 25;

	protected String continueId = "";
	protected boolean firstLoadFromDB = false;
	Context context;

	/**
	 * 加载指定的专辑
	 * 
	 * @param albumId
	 */
	public void setAlbum(String albumId) {
		kindOfAlbumId = albumId;
	}

	/**
	 * 按数量加载专辑，-1 表示从头重新加载
	 * 
	 * @param num
	 */
	public void loadAlbums(int num) {
		if (num == -1) {
			this.continueId = "";
			this.forceLoad();
		} else {
			this.loadNum = num;
			this.forceLoad();
		}
	}

	public MoveAlbumloaderFromNet(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public List<Album> loadInBackground() {
		if (firstLoadFromDB) {
			CollectAlbumCenter albumCenter = new CollectAlbumCenter(context);
			List<Album> entries = albumCenter
					.getCollectAlbumByCategray(kindOfAlbumId);
			firstLoadFromDB = false;
			if (entries != null && entries.size() > 0) {
				return entries;
			}
		}

		String userGuidString = context.getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE)
				.getString("UserGuid", null);

		String url = "http://service.example/api/Board/OwnAll?format=json&UserGuid="
				+ userGuidString;
		Bundle retBundle = NetInterface.HttpRequest(context, url, true, null);

		List<Album> entries = null;
		if (!retBundle.getString("ret").equals("SUCCESS")) {
			entries = new AlbumList();
			return entries;
		}
		entries = new AlbumList(retBundle.getString("data"), true);
		for (Album album : entries) {
			album.category_id = Integer.parseInt(kindOfAlbumId);
		}
		return entries;
	}

	@Override
	public void deliverResult(List<Album> apps) {
		if (isReset()) {
			if (apps != null) {
				onReleaseResources(apps);
			}
		}
		List<Album> oldApps = mApps;
		mApps = apps;

		if (isStarted()) {
			super.deliverResult(apps);
		}

		if (oldApps != null && oldApps != apps) {
			onReleaseResources(oldApps);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mApps != null) {
			deliverResult(mApps);
		}
		if (takeContentChanged() || mApps == null) {
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(List<Album> apps) {
		super.onCanceled(apps);

		// At this point we can release the resources associated with 'apps'
		// if needed.
		onReleaseResources(apps);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'apps'
		// if needed.
		if (mApps != null) {
			onReleaseResources(mApps);
			mApps = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(List<Album> apps) {
		// For a simple List<> there is nothing to do. For something
		// like a Cursor, we would close it here.
	}
}
