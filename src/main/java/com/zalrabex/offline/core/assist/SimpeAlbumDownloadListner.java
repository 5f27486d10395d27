/*
 * Partial AlbumDownLoadListner that makes failure and cancellation empty no-ops, so a subclass
 * only has to implement the start, update and completion callbacks.
 */
package com.zalrabex.offline.core.assist;

public abstract class SimpeAlbumDownloadListner implements AlbumDownLoadListner {
	@Override
	public void onLoadingFailed(String bguid) {

	}

	@Override
	public void onLoadingCancelled(String bguid) {

	}

	@Override
	public abstract void onLoadingComplete(String bguid);

	@Override
	public abstract void onLoadingStarted(String bguid);

	@Override
	public abstract void onLoadingUpdate(String bguid, int increase);
}
