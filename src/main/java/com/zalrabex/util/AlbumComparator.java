package com.zalrabex.util;

import android.text.TextUtils;

import com.zalrabex.models.Album;

import java.util.Comparator;

/**
 * Sorts albums by uncheckclipcount, larger first. An empty or null count sorts last. Never returns
 * 0, even for equal counts.
 */
public class AlbumComparator implements Comparator<Album> {
	public int compare(Album a, Album b) {

		// 按clip更新数量进行排序
		if (a == null || b == null
				|| TextUtils.isEmpty(b.uncheckclipcount)) {
			return -1;
		}
		if (TextUtils.isEmpty(a.uncheckclipcount)
				|| (Integer.parseInt(a.uncheckclipcount) < Integer
						.parseInt(b.uncheckclipcount))) {
			return 1;
		}

		return -1;
	}
}
