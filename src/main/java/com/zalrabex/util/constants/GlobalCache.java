package com.zalrabex.util.constants;

import com.zalrabex.models.AlbumDownLoad;
import com.zalrabex.models.Clip;

import java.util.List;

/**
 * Process-wide state: login flag, screen size, the clip list being read and the download queue.
 */
public class GlobalCache {

	public static boolean isLogin;
	/** True until the first automatic refresh of the feeds. */
	public static boolean firstStart = true;
	public static int mScreenW;
	public static int mScreenH;

	private static GlobalCache cache;
	private List<Clip> selectClips;
	private List<AlbumDownLoad> downloadAlbum;

	public static synchronized GlobalCache sharedCache() {
		if (cache == null) {
			cache = new GlobalCache();
		}
		return cache;
	}

	public List<Clip> getSelectClips() {
		return selectClips;
	}

	public void setSelectClips(List<Clip> selectClips) {
		this.selectClips = selectClips;
	}

	public List<AlbumDownLoad> getDownloadAlbum() {
		return downloadAlbum;
	}

	public void setDownloadAlbum(List<AlbumDownLoad> downloadAlbum) {
		this.downloadAlbum = downloadAlbum;
	}
}
