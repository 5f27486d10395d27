package com.zalrabex.pages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.net.NetInterface;

import java.util.List;

/**
 * Loads the user's boards for one category. The first load reads the local collect-album store,
 * and later loads go to the network.
 */
public class AlbumLoaderFromNet extends AsyncTaskLoader<List<Album>> {
	List<Album> mApps;

	String kindOfAlbumId = "2";
	int loadNum = 25;
	protected String continueId = "";
	/**
	 * When true, the next load tries the local store once. It is cleared after that attempt
	 * whether or not rows were found.
	 */
	protected boolean firstLoadFromDB = true;
	Context context;

	public AlbumLoaderFromNet(Context context) {
		super(context);
		this.context = context;
	}

	public void setAlbum(String albumId) {
		kindOfAlbumId = albumId;
	}

	/**
	 * -1 clears continueId for a fresh load; any other value becomes loadNum. Both start a load at
	 * once.
	 */
	public void loadAlbums(int num) {
		if (num == -1) {
			continueId = "";
			forceLoad();
		} else {
			loadNum = num;
			forceLoad();
		}
	}

	@Override
	public List<Album> loadInBackground() {
		if (this.firstLoadFromDB) {
	      CollectAlbumCenter albumCenter = new CollectAlbumCenter(context);
	      List<Album> entries = albumCenter.getCollectAlbumByCategray(kindOfAlbumId);
	      	// Cleared before the size check, so an empty store falls through to the network and
	      	// later loads never read the store again.
	      	firstLoadFromDB = false;
	        if (entries != null && entries.size() > 0)
			return entries;
		}
		SharedPreferences userInfo = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE); 
		String userGuidString = userInfo.getString("UserGuid", null);
		
		String url = "http://albums.example/api/Board/GetUserBoards?format=json&UserGuid="+userGuidString;
		
		Bundle retBundle = NetInterface.HttpRequest(context, url, true, null);
		// Any ret other than SUCCESS gives an empty list, not null, so the caller still gets a
		// delivery.
		if (!retBundle.getString("ret").equals("SUCCESS"))
			return new AlbumList();
		AlbumList list = new  AlbumList(retBundle.getString("data"));
		for(Album album : list)
		{
			// kindOfAlbumId must parse as an int, or this throws NumberFormatException.
			album.category_id = Integer.parseInt(kindOfAlbumId);
		}

		return list;
	}

	@Override
	public void deliverResult(List<Album> apps) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We
			// don't need the result.
			if (apps != null) {
				onReleaseResources(apps);
			}
		}
		List<Album> oldApps = mApps;
		mApps = apps;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(apps);
		}

		// At this point we can release the resources associated with
		// 'oldApps' if needed.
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
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mApps);
		}

		// Reload when content changed or nothing has been loaded yet.
		if (takeContentChanged() || mApps == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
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
