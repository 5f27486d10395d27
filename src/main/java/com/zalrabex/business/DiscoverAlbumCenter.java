package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.models.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Every instance shares one static database handle, so only the context passed to the first
 * constructor call is used to obtain it.
 */
public class DiscoverAlbumCenter {
	
	private static JianKeDB jianKeDB = null;

	public DiscoverAlbumCenter(Context context) {

		if(jianKeDB == null) {

			jianKeDB = JianKeDB.getInstance(context);
		}
	}
	
	/**
	 * 插入发现专辑列表到数据
	 * @param discoverAlbumList
	 */
	public void insertCollectAlbum(List<Album> discoverAlbumList) {

		// Builds one row per album in list order, and an empty list passes an empty array to the
		// insert. Table DISCOVER_ALBUM is the one that getDiscoverAlbumListFromDB reads back.
		ContentValues[] values = new ContentValues[discoverAlbumList.size()];

		for (int index = 0; index < discoverAlbumList.size(); index++) {

			Album tempAlbum = discoverAlbumList.get(index);

			ContentValues text = new ContentValues();
			// Both categoryID and category_id are stored, each in its own column.
			text.put("categoryid", tempAlbum.categoryID);
			text.put("bguid", tempAlbum.bguid);
			text.put("name", tempAlbum.name);
			text.put("linkurl", tempAlbum.linkurl);
			text.put("image_url", tempAlbum.image_url);
			text.put("description", tempAlbum.description);
			text.put("num", tempAlbum.num);
			text.put("category_id", tempAlbum.category_id);
			text.put("category_name", tempAlbum.category_name);
			text.put("flollower_num", tempAlbum.flollower_num);
			text.put("owner_id", tempAlbum.owner_id);
			text.put("editor_num", tempAlbum.editor_num);
			text.put("clip_num", tempAlbum.clip_num);
			text.put("clip_view_count", tempAlbum.clip_view_count);
			text.put("follow_relationship", tempAlbum.follow_relationship);
			text.put("uncheckclipcount", tempAlbum.uncheckclipcount);

			values[index] = text;
		}

		jianKeDB.insert(values, JianKeDB.DISCOVER_ALBUM);
	}

	/**
	 * 获取发现的专辑
	 * 
	 * @return
	 */
	public ArrayList<Album> getDiscoverAlbumListFromDB(String categoryID) {

		// The categoryID filter picks which discover category's rows come back from table
		// DISCOVER_ALBUM.
		return (ArrayList<Album>) jianKeDB.select(
				JianKeDB.DISCOVER_ALBUM, categoryID);
	}
	
	public void deleteDiscoverCategory(String categoryID){
		jianKeDB.deleteDiscoverAlbum(categoryID);
	}

}
