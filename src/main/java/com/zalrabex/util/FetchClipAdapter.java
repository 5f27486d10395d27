/*
 * Pages clips for one album from the network, with an optional first page from a local store, and
 * tracks the server's continuation ID between calls. getClips serves stored clips once when
 * localFirst is set and otherwise fetches the next page. The first page fetched from the network
 * is saved, with its continuation ID, on a background thread. A continuation ID of "-1" marks the
 * end, after which network fetches return empty lists; getNewClips resets paging to the start.
 * Subclasses replace getUrl and Tag, which keys the stored data.
 */
package com.zalrabex.util;

import android.content.Context;
import android.os.Bundle;

import com.zalrabex.business.ClipCenter;
import com.zalrabex.models.Clip;
import com.zalrabex.net.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class FetchClipAdapter {
	Context context = null;
	/**
	 * "0" means start from the beginning and "-1" means no pages remain.
	 */
	String continueId = "0";
	private boolean firstFromNet = true;
	private String albumID = "";
	boolean localFirst = true;
	ClipCenter clipCenter = null;
	public String Tag = "clipTag";

	public FetchClipAdapter(Context context, String albumID, boolean localFirst) {
		this.context = context;
		this.albumID = albumID;
		this.localFirst = localFirst;
		clipCenter = new ClipCenter(context);
	}

	public List<Clip> getNewClips() {
		continueId = "0";
		firstFromNet = true;
		localFirst = false;
		return getClips();
	}

	public String saveTag() {
		return Tag + getAlbumID();
	}

	/**
	 * Restores the saved continuation ID so the next network fetch follows the stored page; a
	 * stored "-1" becomes "0" so paging restarts.
	 */
	public List<Clip> getClipsFromDB() {
		String temp = SaveWithJson.getDataWithGson(context, saveTag()
				+ "continueID");
		if (temp != null && !temp.equals("null")) {
			continueId = temp;
		}
		if (continueId.equals("-1")) {
			continueId = "0";
		}

		return clipCenter.getAllClip(saveTag());
	}

	/**
	 * The continuation ID is read before the thread starts, so later fetches cannot change what
	 * gets saved; "-1" is never stored.
	 */
	public void saveClipsToDB(final List<Clip> list) {
		if (list.size() == 0) {
			return;
		}
		final String savedContinueId = getContinueId();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				clipCenter.updateAlbumClipList(list, saveTag());
				if (!savedContinueId.equals("-1")) {
					SaveWithJson.savaString(context, savedContinueId, saveTag()
							+ "continueID");
				}
			}
		});
		thread.start();
	}

	public List<Clip> getClips() {
		List<Clip> list = null;
		// localFirst is cleared on first use, so the store is consulted at most once per adapter.
		if (localFirst) {
			localFirst = false;
			list = getClipsFromDB();
			if (list != null && list.size() > 0) {
				firstFromNet = false;
				return list;
			}
		}

		list = getClipsFromNet();
		if (list == null || list.size() == 0) {
			list = new ArrayList<Clip>();
			return list;
		}
		if (firstFromNet) {
			firstFromNet = false;
			saveClipsToDB(list);
		}
		return list;
	}

	public List<Clip> getClipsFromNet() {
		List<Clip> list = null;
		if (continueId.equals("-1")) {
			list = new ArrayList<Clip>();
			return list;
		} else {

			String continueId = getContinueID();
			Bundle bundle = NetInterface.getClipsOfAlbum(context,
					getUrl(continueId), getParams(continueId));
			List<String> clipStrings = bundle.getStringArrayList("ClipStrings");
			String temp = bundle.getString("ContinueId");
			if (temp != null && !temp.equals("null")) {
				this.continueId = temp;
			}
			list = Json2ObjectUtil.getClipFromJson(clipStrings);
			return list;
		}

	}

	public String getUrl(String continueID) {
		String url = "";
		try {
			url = "http://www.clips.example/VFanRequest.ashx?MsgType=GetFeedHome&UserGuid="
					+ albumID + "&ContinueId=" + continueID
					+ "&ContinueIdDict=" + continueID
					+ "&OldestId=&MaxCount=25&Source=2";
		} catch (Exception e) {
			url = "http://www.clips.example/VFanRequest.ashx?MsgType=GetFeedHome&UserGuid="
					+ albumID + "&ContinueId=" + "0" + "&ContinueIdDict="
					+ continueID + "&OldestId=&MaxCount=25&Source=2";
		}

		return url;
	}

	public List<NameValuePair> getParams(String continueID) {
		return null;
	}

	public String getContinueID() {
		return continueId;
	}

	public String getContinueId() {
		return continueId;
	}

	public String getAlbumID() {
		return albumID;
	}
}
