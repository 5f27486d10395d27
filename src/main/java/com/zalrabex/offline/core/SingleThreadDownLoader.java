/*
 * Queues album downloads and runs them one at a time on a single background thread, with pause,
 * resume, cancel and re-queue controls. Two lazily created singletons exist, one for downloads and
 * one for cloud loading, and each keeps its own queue. LoadAlbum adds an album keyed by bguid and
 * builds its runnable; startLoad then walks a snapshot of the queue, runs each album that is
 * neither paused nor finished, and clears the queue when the walk ends. Pausing works because the
 * worker and ClipDownLoader call checkWait, which blocks on the paused flag until resume notifies
 * it.
 */
package com.zalrabex.offline.core;

import android.app.Activity;
import android.widget.Toast;

import com.zalrabex.models.AlbumDownLoad;
import com.zalrabex.offline.core.assist.AlbumDownLoadListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleThreadDownLoader {
	private static volatile SingleThreadDownLoader downLoadinstance;
	private static volatile SingleThreadDownLoader cloudLoadinstance;
	/**
	 * Maps bguid to album so the same album is not queued twice while it is in this map; insertion
	 * order is kept.
	 */
	private final Map<String, AlbumDownLoad> cacheKeysForDownloads = Collections
			.synchronizedMap(new LinkedHashMap<String, AlbumDownLoad>());

	/**
	 * Maps each album to its runnable in the order it was queued; the worker iterates copies of
	 * this map.
	 */
	private final Map<AlbumDownLoad, OfflineDownloadRunable> downloadTasks = Collections
			.synchronizedMap(new LinkedHashMap<AlbumDownLoad, OfflineDownloadRunable>());

	private final AtomicBoolean paused = new AtomicBoolean(false);
	/**
	 * True from startLoad until the worker finishes the queue; while it is set, startLoad returns
	 * without starting anything.
	 */
	private boolean isRunning;

	private AlbumDownLoadListner listner = null;
	private OfflineDownloadRunable currentRunnble = null;
	/**
	 * Set by resume and reloadAlubm so the worker rebuilds its snapshot after the current album
	 * and sees state changes and new entries.
	 */
	public boolean needReload = false;

	private Activity context;

	private SingleThreadDownLoader(Activity context) {
		this.context = context;
	}

	public void setDownloadListner(AlbumDownLoadListner listner) {
		this.listner = listner;
		// Also swaps the listener of the album running now, so its next callbacks go to the new
		// listener.
		if (currentRunnble != null) {
			currentRunnble.listner = this.listner;
		}
	}

	/**
	 * Uses double-checked locking on the volatile field; the Activity passed on the first call is
	 * kept for the instance's life, and later arguments are ignored.
	 */
	public static SingleThreadDownLoader getDownLoadInstence(Activity context) {

		if (downLoadinstance == null)
			synchronized (SingleThreadDownLoader.class) {
				if (downLoadinstance == null) {
					downLoadinstance = new SingleThreadDownLoader(context);
				}
			}
		return downLoadinstance;
	}

	public static SingleThreadDownLoader getCloudInstence(Activity context) {
		if (cloudLoadinstance == null)
			synchronized (SingleThreadDownLoader.class) {
				if (cloudLoadinstance == null) {
					cloudLoadinstance = new SingleThreadDownLoader(context);
				}
			}
		return cloudLoadinstance;

	}

	/**
	 * Duplicate bguids are ignored. The given listener also replaces the shared one that is
	 * attached to every album the worker runs next. Nothing starts until startLoad.
	 */
	public void LoadAlbum(AlbumDownLoad album,
			AlbumDownLoadListner listner) {

		if (cacheKeysForDownloads.containsKey(album.bguid))
			return;

		cacheKeysForDownloads.put(album.bguid, album);
		album.downloadState=AlbumDownLoad.downLoadState.wait;
		
		this.listner = listner;
		downloadTasks.put(album, new OfflineDownloadRunable(context, album,
				listner, this));
		

	}

	/**
	 * Returns at once when not paused; an interrupt ends the wait early even if the flag is still
	 * set.
	 */
	public void checkWait() {
		synchronized (paused) {
			while (paused.get()) {
				try {
					paused.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}


	public void startLoad() {

		if (isRunning)
			return;

		isRunning = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Iterates a copy so albums added meanwhile cannot disturb the walk; they are seen
				// only after a reload rebuilds the snapshot.
				Iterator<Map.Entry<AlbumDownLoad, OfflineDownloadRunable>> iter = snapshotTasks();
				while (iter.hasNext()) {
					// A pause blocks here before the next album, as well as inside clip downloads.
					checkWait();
					Map.Entry<AlbumDownLoad, OfflineDownloadRunable> entry = iter
							.next();

					AlbumDownLoad download = entry.getKey();
					OfflineDownloadRunable downloadRunable = entry.getValue();
					currentRunnble = downloadRunable;
					// Albums in any other state, such as wait, failed or inprogress, are run.
					if (download.downloadState != AlbumDownLoad.downLoadState.pause
							&& download.downloadState != AlbumDownLoad.downLoadState.sucess) {
						try {
							
							// The current shared listener is attached just before running, because
							// LoadAlbum or setDownloadListner may have replaced it.
							downloadRunable.listner = listner;
							downloadRunable.run();

						} catch (Exception e) {
							e.printStackTrace();
						}

						// restart iteration so re-queued albums are picked up
						if (needReload) {
							// Restarts from the first queued album, relying on the state check to
							// skip finished and paused ones; for example, an album reloaded from
							// pause runs once the current album ends.
							iter = snapshotTasks();
							needReload = false;
						}
					}
				}
				// After the walk the queue is emptied, so a later LoadAlbum with the same bguid is
				// accepted again.
				currentRunnble = null;
				cacheKeysForDownloads.clear();
				downloadTasks.clear();
				isRunning = false;
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The toast appears only while no cloud instance has been created.
						if (cloudLoadinstance == null)
							Toast.makeText(context, "离线下载完成",
									Toast.LENGTH_LONG).show();
					}
				});
			}

		

		});
		// Normal priority is chosen whenever the download instance exists.
		if(downLoadinstance!=null)
			thread.setPriority(Thread.NORM_PRIORITY);
		else{
			// Minimum priority applies only while the download instance has never been created.
			thread.setPriority(Thread.MIN_PRIORITY);
		}
		thread.start();
	}

	/**
	 * Takes effect at the next checkWait call; a request already in progress continues.
	 */
	public void puase() {
		paused.set(true);
	}

	public void resume() {
		synchronized (paused) {
			// Requests a reload so the worker re-reads the queue after the current album.
			needRelaod();
			paused.set(false);
			paused.notifyAll();
		}
	}

	/**
	 * Only an album running now has its runnable's cancel flag set; any queued album is marked
	 * pause so the worker skips it. Unknown bguids are ignored.
	 */
	public void cancleDownload(AlbumDownLoad album) {

		if (cacheKeysForDownloads.containsKey(album.bguid)) {
			AlbumDownLoad downLoad = cacheKeysForDownloads.get(album.bguid);
			if ((downLoad.downloadState == AlbumDownLoad.downLoadState.inprogress)
					&& downloadTasks.containsKey(downLoad)) {
				OfflineDownloadRunable downloadRunable = downloadTasks
						.get(downLoad);
				downloadRunable.isCancel = true;
			}
			downLoad.downloadState = AlbumDownLoad.downLoadState.pause;
		}
	}

	/**
	 * A known album that was paused or failed goes back to wait with its cancel flag cleared, and
	 * it runs after the worker rebuilds its snapshot. An unknown album is queued and the worker is
	 * started if it is idle.
	 */
	public void reloadAlubm(AlbumDownLoad album) {
		needReload = true;

		if (cacheKeysForDownloads.containsKey(album.bguid)) {
			AlbumDownLoad downLoad = cacheKeysForDownloads.get(album.bguid);
			if ((downLoad.downloadState == AlbumDownLoad.downLoadState.pause || downLoad.downloadState == AlbumDownLoad.downLoadState.failed)
					&& downloadTasks.containsKey(downLoad)) {
				OfflineDownloadRunable downloadRunable = downloadTasks
						.get(downLoad);
				downloadRunable.isCancel = false;
				
				downLoad.downloadState=AlbumDownLoad.downLoadState.wait;
			}
		} else {
			LoadAlbum(album,listner);
			startLoad();
		}
	}



	public void needRelaod() {
		needReload = true;
	}

	/**
	 * Copies the entries while holding the map's own lock, which synchronizedMap requires during
	 * iteration.
	 */
	private Iterator<Map.Entry<AlbumDownLoad, OfflineDownloadRunable>> snapshotTasks() {
		synchronized (downloadTasks) {
			return new ArrayList<Map.Entry<AlbumDownLoad, OfflineDownloadRunable>>(
					downloadTasks.entrySet()).iterator();
		}
	}
	

}
