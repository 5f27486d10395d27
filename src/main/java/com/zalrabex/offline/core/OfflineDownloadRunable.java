/*
 * Runs the offline download of one album. It fetches the album's clip list, then for each clip
 * requests the title picture and downloads the content unless it is already stored. Start,
 * progress, cancel, failure and completion are reported to a listener. The album object's step and
 * downloadState are written directly, and every listener call is posted to the Activity's UI
 * thread. SingleThreadDownLoader drives this runnable and can replace its listener or set isCancel
 * from another thread.
 */
package com.zalrabex.offline.core;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.models.AlbumDownLoad;
import com.zalrabex.models.Clip;
import com.zalrabex.offline.core.assist.AlbumDownLoadListner;
import com.zalrabex.util.FetchClipAdapter;
import com.zalrabex.util.SimpleFetchClipAdapter;

import java.util.List;

public class OfflineDownloadRunable implements Runnable {
	/**
	 * Volatile so that a flag set on another thread is seen at the next clip boundary; it is not
	 * checked while a clip is downloading.
	 */
	public volatile boolean isCancel = false;

	AlbumDownLoad album;
	/**
	 * Clip count of the current album, used as the divisor for progress.
	 */
	int currentSize;

	Activity context;
	SingleThreadDownLoader downloader = null;
	int mStep;

	ImageLoader imageLoader = ImageLoader.getInstance();

	AlbumDownLoadListner listner;

	public OfflineDownloadRunable(Activity context, AlbumDownLoad album,
			AlbumDownLoadListner listner, SingleThreadDownLoader downloader) {
		this.album = album;
		this.context = context;
		this.listner = listner;
		this.downloader = downloader;

	}

	@Override
	public void run() {

		downloadStart(album);

		startLoadClip(album);
	}

	public void startLoadClip(final AlbumDownLoad album) {
		List<Clip> list = getAlubmClipFromNet(album);
		// An empty or missing clip list is reported as a failure.
		if (list != null && list.size() > 0) {
			int size = list.size();
			currentSize = size;

			for (int i = 0; i < size; i++) {
				// This branch leaves the album's step and downloadState as they were and only
				// notifies the listener.
				if (isCancel == true) {
					if (listner != null) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								listner.onLoadingCancelled(album.bguid);
							}
						});
					}
					return;
				}

				Clip clip = list.get(i);

				// Titles of five characters or fewer are treated as having no picture; longer
				// values lose their ["..."] wrapping, so ["a.jpg"] becomes a.jpg.
				if (clip.getTitlePic().length() > 5) {
					final String stp = clip.getTitlePic().replace("[\"", "")
							.replace("\"]", "").trim();
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The image is requested from the UI thread, and its result is not
							// used here.
							imageLoader.loadImage(stp, null);
						}
					});

				}

				// Clips already marked as read in the local store are skipped.
				if (!getAlbumOfClipContentFromDB(clip.getId())) {
					loadClipContentFromNet(clip);
				}
				// Progress is reported after clip i using i rather than i+1, so with 4 clips the
				// updates are 0, 25, 50 and 75, and downLoadEnd then sets 100.
				downLoadUpdate(i);
			}
			downLoadEnd();
		} else {
			downLoadFaild();
		}
	}

	public void downloadStart(final AlbumDownLoad album) {
		album.step = 0;
		album.downloadState = AlbumDownLoad.downLoadState.inprogress;
		if (listner != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listner.onLoadingStarted(album.bguid);
				}
			});
		}
	}

	public void downLoadUpdate(float step) {

		// step arrives as a float so the division is not integer division; for 3 of 4 it gives
		// 0.75 and mStep 75.
		mStep = (int) ((step / currentSize) * 100);
		album.step = mStep;
		album.downloadState = AlbumDownLoad.downLoadState.inprogress;
		if (listner != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// mStep is read when the posted task runs, so a later update may already have
					// replaced it.
					listner.onLoadingUpdate(album.bguid, mStep);
				}
			});
		}
	}

	public void downLoadFaild() {
		album.downloadState = AlbumDownLoad.downLoadState.failed;
		if (listner != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listner.onLoadingFailed(album.bguid);
				}
			});
		}
	}

	public void downLoadEnd() {
		album.step = 100;
		album.downloadState = AlbumDownLoad.downLoadState.sucess;
		if (listner != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listner.onLoadingComplete(album.bguid);
				}
			});
		}
	}

	public void loadClipContentFromNet(Clip clip) {
		new ClipDownLoader(context, downloader,
				clip).loadClipContentFromNet();
	}

	private boolean getAlbumOfClipContentFromDB(String clipId) {
		ClipCenter clipCenter = new ClipCenter(context);
		return clipCenter.isClipContentRead(clipId);
	}

	private List<Clip> getAlubmClipFromNet(AlbumDownLoad album) {
		FetchClipAdapter clipAdapter = new SimpleFetchClipAdapter(context,
				album.bguid, false);
		return clipAdapter.getNewClips();
	}

}
