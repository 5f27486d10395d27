/*
 * Callback contract for album download events, keyed by the album's bguid string: start, progress
 * updates carrying an increase, and failure, completion or cancellation.
 */
package com.zalrabex.offline.core.assist;

public interface AlbumDownLoadListner {
	/**
	 * 正在下载中
	 */
	public void onLoadingUpdate(String bguid,int increase);

	/**
	 * 开始下载
	 */
	public void onLoadingStarted(String bguid);

	/**
	 * 下载出错
	 */
	public void onLoadingFailed(String bguid);

	/**
	 * 下载成功
	 */
	public void onLoadingComplete(String bguid);

	/**
	 * 下载取消
	 */
	public void onLoadingCancelled(String bguid);
	
}
