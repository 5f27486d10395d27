/*
 * Callback that receives the album a user confirms in the album dialog.
 */
package com.zalrabex.view;

import com.zalrabex.models.Album;

public interface OnAlbumListner {
	public void onAlbumAdd(Album bean);
}
