package com.zalrabex.util;

import android.text.TextUtils;

import com.zalrabex.models.Album;

import java.util.Comparator;

/**
 * Sorts albums by uncheckclipcount, larger first. An empty or null count sorts last. Equal counts
 * compare as 0.
 */
public class AlbumComparator implements Comparator<Album> {
	public int compare(Album a, Album b) {

		// 按clip更新数量进行排序
		if (a == null || b == null) {
			return -1;
		}
		boolean aEmpty = TextUtils.isEmpty(a.uncheckclipcount);
		boolean bEmpty = TextUtils.isEmpty(b.uncheckclipcount);
		if (aEmpty || bEmpty) {
			return aEmpty == bEmpty ? 0 : (aEmpty ? 1 : -1);
		}
		int ca = Integer.parseInt(a.uncheckclipcount);
		int cb = Integer.parseInt(b.uncheckclipcount);
		return ca == cb ? 0 : (ca < cb ? 1 : -1);
	}
}
