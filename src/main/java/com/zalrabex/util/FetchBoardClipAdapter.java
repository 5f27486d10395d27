/*
 * Pages the public-board feed 25 clips at a time for the album ID as user GUID, reusing the base
 * adapter's paging and storage under its own tag.
 */
package com.zalrabex.util;

import android.content.Context;

public class FetchBoardClipAdapter extends FetchClipAdapter {

	public FetchBoardClipAdapter(Context context, String albumID,
			boolean localFirst) {
		super(context, albumID, localFirst);
		Tag = "FetchBoardClipAdapter";
	}

	@Override
	public String getUrl(String continueID) {
		return "http://www.clips.example/VFanRequest.ashx"
				+ "?MsgType=GetFeedHome&UserGuid=" + getAlbumID()
				+ "&ContinueId=" + continueID
				+ "&MaxCount=25&Board=Public&Source=2";
	}
}
