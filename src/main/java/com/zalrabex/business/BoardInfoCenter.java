package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.models.BoardInfo;

import java.util.List;

public class BoardInfoCenter {

	/**
	 * Static and shared; the first constructor's context opens the database, and later ones are
	 * ignored.
	 */
	private static JianKeDB jianKeDB = null;

	public BoardInfoCenter(Context context) {
		if (null == jianKeDB) {
			jianKeDB = JianKeDB.getInstance(context);
		}
	}

	/**
	 * The cast is unchecked because select returns an untyped result.
	 */
	@SuppressWarnings("unchecked")
	public List<BoardInfo> getBoardInfo(String guid) {

		// sqlType BOARD_INFO matches insertBoardInfo and deleteAll(BOARD_INFO), so these calls share
		// the same stored rows.
		int sqlType = JianKeDB.BOARD_INFO;
		return (List<BoardInfo>) jianKeDB.select(sqlType, guid);
	}


	/**
	 * Stores the board infos in the database.
	 * @param boardInfoList boards to store
	 */
	public void insertBoardInfo(List<BoardInfo> boardInfoList) {
		// A null list throws; an empty list passes an empty array to insert. The keys below are
		// column names for sqlType BOARD_INFO and must match that table.
		ContentValues[] values = new ContentValues[boardInfoList.size()];

		for (int i = 0; i < boardInfoList.size(); i++) {
			ContentValues c = new ContentValues();
			c.put("isEditor", boardInfoList.get(i).isEditor);
			c.put("BoardName", boardInfoList.get(i).BoardName);
			c.put("boardInfoType", boardInfoList.get(i).boardInfoType);
			c.put("BoardGuid", boardInfoList.get(i).BoardGuid);
			c.put("BoardImage", boardInfoList.get(i).BoardImage);
			c.put("FollowerNum", boardInfoList.get(i).FollowerNum);
			c.put("Description", boardInfoList.get(i).Description);
			c.put("category_id", boardInfoList.get(i).category_id);
			c.put("write_access", boardInfoList.get(i).write_access);
			c.put("owner_id", boardInfoList.get(i).owner_id);
			c.put("CreaterName", boardInfoList.get(i).CreaterName);
			c.put("CreaterPortraitUrl", boardInfoList.get(i).CreaterPortraitUrl);
            c.put("RssFeed", boardInfoList.get(i).RssFeed);
            c.put("channel_id", boardInfoList.get(i).channel_id);
			c.put("channel_name", boardInfoList.get(i).channel_name);		
			c.put("FollowRelationship", boardInfoList.get(i).FollowRelationship);
			c.put("ClipCount", boardInfoList.get(i).ClipCount);

			values[i] = c;
		}

		int sqlType = JianKeDB.BOARD_INFO;
		jianKeDB.insert(values, sqlType);
	}

	/**
	 * Deletes all locally stored board infos.
	 */
	public void deleteBoardInfoFromDB() {
		// BOARD_INFO is the sqlType that getBoardInfo and insertBoardInfo use.
		jianKeDB.deleteAll(JianKeDB.BOARD_INFO);
	}

}
