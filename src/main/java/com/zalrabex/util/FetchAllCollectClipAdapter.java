/*
 * Fetches a user's private favorite clips, 20 per page, reusing the shared paging adapter with its
 * own URL and tag; the album ID is sent as the user GUID.
 */
package com.zalrabex.util;

import android.content.Context;

public class FetchAllCollectClipAdapter extends FetchClipAdapter {

	public FetchAllCollectClipAdapter(Context context, String albumID,
			boolean localFirst) {
		super(context, albumID, localFirst);
		Tag = "GetPrivateFavorite";
	}

	@Override
	public String getUrl(String continueID) {
		if ("0".equals(continueID)) {
			continueID = "";
		}
		return "http://clips.example/api/Clip/GetPrivateFavorite?format=json&UserGuid="
				+ getAlbumID() + "&ContinueIdDict=" + continueID + "&MaxCount=20&Source=2";
	}

}
