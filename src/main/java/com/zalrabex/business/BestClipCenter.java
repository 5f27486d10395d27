package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.Clip;

import java.util.List;

import org.apache.http.NameValuePair;

public class BestClipCenter {

	/**
	 * Static and shared; the first constructor's context opens the database, and later ones are
	 * ignored.
	 */
	private static JianKeDB jianKeDB = null;

	public BestClipCenter(Context context) {
		if (null == jianKeDB) {
			jianKeDB = JianKeDB.getInstance(context);
		}
	}

	public List<Clip> getClip(String clipId) {
		
		// sqlType JIANBAO is the same value used by insertCollectClip and deleteAllBestClip, so all
		// of them act on the same stored clips.
		int sqlType = JianKeDB.JIANBAO;
		return (List<Clip>)jianKeDB.select(sqlType, clipId);
	}


	/**
	 * Reads the best clips from the database.
	 * @return list of clips
	 */
	public List<Clip> getAllClipFromDB(){
		int sqlType = JianKeDB.JIANBAO;
		String bestClipGuid = "d78d22c5030d45329f65357b5b10ed72";
		return (List<Clip>) jianKeDB.selectAll(sqlType, bestClipGuid);
	}


	/**
	 * Clears the locally stored best clips.
	 */
	public void deleteAllBestClip(){
		int sqlType = JianKeDB.JIANBAO;
		jianKeDB.deleteAllBestClip(sqlType);
	}

	/**
	 * Gets the best clips, from the database first if preloacl is set and it has any.
	 * 
	 */
	public List<Clip> getAllBestClip(boolean preloacl, Context context, String url,
			boolean canShowDialog, List<NameValuePair> namePair) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException {
		List<Clip> lstClip = null;
		if (preloacl) {// read from the database
			@SuppressWarnings("rawtypes")
			List lst = getAllClipFromDB();
			@SuppressWarnings("unchecked")
			List<Clip> lstAlbum = lst;

			// A null or empty database result falls through to the network path.
			if (null != lstAlbum && lstAlbum.size() > 0) {
				lstClip = lstAlbum;
			} else {// database is empty
				lstClip = getCollectAllBestClipFromNet(preloacl, context, url,
						canShowDialog, namePair);
			}
		} else {// read from the network
			lstClip = getCollectAllBestClipFromNet(preloacl, context, url,
					canShowDialog, namePair);
		}
		// May be null; callers must check before use.
		return lstClip;
	}

	public List<Clip> getCollectAllBestClipFromNet(boolean preloacl, Context context,
			String getUrl, boolean canShowDialog, List<NameValuePair> namePair) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException {
		return null;
	}

	/**
	 * A null list throws here; an empty list passes an empty array to insert. Each key is a column
	 * name and must stay in step with the table for sqlType JIANBAO.
	 */
	private void insertCollectClip(List<Clip> clipList) {
		int size = clipList.size();
		ContentValues[] values = new ContentValues[size];

		for (int i = 0; i < size; i++) {
			ContentValues c = new ContentValues();
			Clip clip = clipList.get(i);
			c.put("clipType", clip.clipType);
			c.put("DestRowKey", clip.DestRowKey);
			c.put("bGuid", clip.bGuid);
			c.put("CTime", clip.CTime);
			c.put("ContentBrief", clip.ContentBrief);
			c.put("ContentTitle", clip.ContentTitle);
			c.put("ContinueId", clip.ContinueId);
			c.put("FeedForm", clip.FeedFrom);
			c.put("Id", clip.Id);
			c.put("SenderComment", clip.SenderComment);
			c.put("IsPinned", clip.IsPinned);
			c.put("SenderImage", clip.SenderImage);
			c.put("SenderLink", clip.SenderLink);
			c.put("SenderName", clip.SenderName);
			c.put("TitlePic", clip.TitlePic);
			c.put("clipurl", clip.clipurl);

			c.put("hasUT", clip.hasUT);
			c.put("height", clip.height);
			c.put("origheight", clip.origheight);
			c.put("width", clip.width);
			c.put("origwidth", clip.origwidth);
			c.put("origurl", clip.origsite);
			c.put("removeRight", clip.removeRight);
			c.put("tagRight", clip.tagRight);
			c.put("smallTPHeight", clip.smallTPHeight);
			c.put("smallTPWidth", clip.smallTPWidth);
			c.put("smallTitlePic", clip.smallTitlePic);
			c.put("thumbnail", clip.thumbnail);
			c.put("title", clip.title);
			c.put("titlePicHeight", clip.firstBoardName);
			c.put("titlePicWidth", clip.lastBoardName);
			c.put("type", clip.type);
			c.put("uguid", clip.uguid);
			c.put("uimage", clip.uimage);
			c.put("uname", clip.uname);

			values[i] = c;
		}

		// All rows go to the database in a single insert call.
		int sqlType = JianKeDB.JIANBAO;
		jianKeDB.insert(values, sqlType);
	}

}
