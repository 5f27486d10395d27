/*
 * Background service that, on a start intent, walks the download album list on one worker thread
 * and reports each album's progress by broadcast. The list comes from GlobalCache and is seeded
 * from the collected albums on first use. Each album gets a DownloadRunnable stored in the static
 * mDownLoadingTask map, and those runnables are run directly in list order. A stop intent sets
 * isCancel, which the worker checks between albums and between clips. The static isRunning flag
 * keeps a second start from spawning another worker.
 */
package com.zalrabex.business;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumDownLoad;
import com.zalrabex.models.Clip;
import com.zalrabex.util.FetchClipAdapter;
import com.zalrabex.util.SimpleFetchClipAdapter;
import com.zalrabex.util.constants.GlobalCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DownloadClipManager extends Service {

	public static final String ACTION_START = "start";
	public static final String ACTION_STOP = "stop";

	public static final String DOWNLOAD_END = "down_end";
	public static final String DOWNLOAD_UPDATE = "down_update";
	public static final String DOWNLOAD_START = "down_start";

	public static final String DOWNLOAD_STEP = "download_step";
	public static final String ALBUM_ID = "album";
	private final static String DOWNLOAD_TAG = "download_album";
	/**
	 * Static, so an album's runnable outlives a single service instance; an album already in the
	 * map keeps its first runnable. Hashtable locks on itself, as does the synchronized block in
	 * downLoadEnd.
	 */
	private static Map<AlbumDownLoad, DownloadRunnable> mDownLoadingTask = new Hashtable<AlbumDownLoad, DownloadRunnable>();

	/**
	 * Set on the main thread in onStart and cleared by the worker when its loop finishes or finds
	 * an empty list; while it is true, further start intents do nothing.
	 */
	private static boolean isRunning = false;

	/**
	 * Volatile because the main thread writes it on ACTION_STOP while the worker thread polls it.
	 */
	private static volatile boolean isCancel = false;

	private List<AlbumDownLoad> albums = null;

	/**
	 * Binding is not supported; callers drive the service only through start intents carrying
	 * ACTION_START or ACTION_STOP.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 本地设置
	 * 
	 * @param album
	 * @return
	 */
	public boolean isAlubmOpened(Album album) {

		// Reads a per-album flag keyed by album name from the DOWNLOAD_TAG preferences; a missing
		// key or any exception yields true.
		boolean isOpened = true;
		try {
			SharedPreferences sharedata = getSharedPreferences(DOWNLOAD_TAG,
					Context.MODE_PRIVATE);
			isOpened = sharedata.getBoolean(album.name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpened;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {

			String action = intent.getAction();

			if (ACTION_START.equals(action)) {
				if (!isRunning) {
					// Both flags are set before the thread starts, so a start intent arriving
					// meanwhile sees isRunning and is ignored.
					isRunning = true;
					isCancel = false;
					new Thread(new Runnable() {
						public void run() {
							albums = getSharedDownload();
							if (albums == null || albums.size() == 0) {
								// nothing to download; allow later starts
								isRunning = false;
								return;
							}
							for (AlbumDownLoad album : albums) {
								if (!mDownLoadingTask.containsKey(album)) {
									DownloadRunnable downRunable = new DownloadRunnable(
											album);
									mDownLoadingTask.put(album, downRunable);
								}
							}

							int currentIndex = 0;
							for (AlbumDownLoad album : albums) {
								if (!mDownLoadingTask.containsKey(album)) {
									continue;
								}
								if (!isCancel) {
									try {
										DownloadRunnable download = mDownLoadingTask
												.get(album);
										currentIndex++;
										// run is called directly, not on a new thread, so albums
										// are handled one after another on this worker; an
										// exception is logged and the loop moves on to the next
										// album.
										download.run();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									break;
								}
							}
							// Both flags are reset whether the loop ran out or broke on cancel, so
							// the next start begins with a clean state.
							isRunning = false;
							isCancel = false;
						}
					}).start();
				}
			} else if (ACTION_STOP.equals(action)) {
				isCancel = true;
			}

		}
	}

	/**
	 * 获取下载标记
	 * 
	 * @return
	 */
	private List<AlbumDownLoad>  getSharedDownload() {
		// When the cache holds nothing, it is filled with one AlbumDownLoad per album that
		// CollectAlbumCenter returns for category "-1". The cached list is returned either way, so
		// later calls reuse it.
		List<AlbumDownLoad> alubms = GlobalCache.sharedCache()
				.getDownloadAlbum();
		if (alubms == null) {
			List<Album> temps = new CollectAlbumCenter(this)
					.getCollectAlbumByCategray("-1");
			List<AlbumDownLoad> downloads = new ArrayList<AlbumDownLoad>();
			for (Album alubm : temps) {
				downloads.add(new AlbumDownLoad(alubm));
			}
			GlobalCache.sharedCache().setDownloadAlbum(downloads);
		}
		return GlobalCache.sharedCache()
					.getDownloadAlbum();
	}

	private class DownloadRunnable implements Runnable {

		AlbumDownLoad album;
		int currentSize;
		int mStep;

		public DownloadRunnable(AlbumDownLoad album) {
			this.album = album;
		}

		public void run() {
			// first,downloadstart
			downloadStart(album);
			startLoadClip(album);
		}

		public void startLoadClip(AlbumDownLoad album) {

			List<Clip> clips = getAlubmClipFromNet(album);
			// 获取下载列表
			if (clips != null && clips.size() > 0) {
				// currentSize is kept on the runnable because downLoadUpdate divides by it.
				int size = currentSize = clips.size();
				Clip tmp = null;
				for (int i = 0; i < size; i++) {
					// A cancel leaves before downLoadEnd, so the album keeps its inprogress state
					// and no DOWNLOAD_END broadcast is sent.
					if (isCancel) {
						return;
					}
					tmp = clips.get(i);
					// 每下载成功一个更新UI
					downLoadUpdate(i);
				}
				downLoadEnd();
			} else {
				// A null or empty clip list still finishes the album at step 100 with a
				// DOWNLOAD_END broadcast.
				downLoadEnd();
			}

		}

		public void downloadStart(AlbumDownLoad album) {
			Intent it = new Intent(DOWNLOAD_START);
			it.putExtra(ALBUM_ID, album.bguid);
			album.step = 0;
			album.downloadState = AlbumDownLoad.downLoadState.inprogress;
			sendBroadcast(it);
		}

		/**
		 * step is a float, so the division is not truncated. With currentSize 4 and step 1, 1 / 4
		 * * 100 gives 25. Because startLoadClip passes the zero-based index, the first update
		 * reports 0.
		 */
		public void downLoadUpdate(float step) {

			// 这里可以计算出download的进度。所有的下载文件数量是currentSize，当前完成的数量是step
			// step不是int类型，请自行计算。
			mStep = (int) (step / currentSize * 100);
			Intent it = new Intent(DOWNLOAD_UPDATE);
			it.putExtra(ALBUM_ID, album.bguid);
			it.putExtra(DOWNLOAD_STEP, mStep);
			album.step = mStep;
			album.downloadState = AlbumDownLoad.downLoadState.inprogress;
			sendBroadcast(it);
		}

		public void downLoadEnd() {
			// The final step and success state are written while holding the map's lock.
			synchronized (mDownLoadingTask) {
				mStep = 100;
				album.step = mStep;
				album.downloadState = AlbumDownLoad.downLoadState.sucess;
			}
			Intent it = new Intent(DOWNLOAD_END);
			it.putExtra(ALBUM_ID, album.bguid);
			it.putExtra(DOWNLOAD_STEP, mStep);
			sendBroadcast(it);
		}

		/**
		 * @param clipId
		 * @return
		 */
		@SuppressWarnings("unused")
		private Bundle getAlbumOfClipContentFromDB(String clipId) {
			ClipCenter clipCenter = new ClipCenter(getApplicationContext());
			return clipCenter.getClipContentFromDB(
					getApplicationContext(), clipId);
		}

		/**
		 * download album clips
		 * 
		 * @param album
		 * @return
		 */
		private List<Clip> getAlubmClipFromNet(AlbumDownLoad album) {

			FetchClipAdapter fetchAdapter = new SimpleFetchClipAdapter(
					getApplicationContext(), album.bguid, false);
			List<Clip> setinoutList = fetchAdapter.getNewClips();
			return setinoutList;
		}

	}

}
