/*
 * Keeps the picture clip list from the network cached in the JianKeDB table PICCLIP.
 * getCollectAllClipFromNet fetches through PicClipDataSource. Only when that result has at least
 * one clip does it clear the table and write the new rows. getAllPicClip with preLocal reads the
 * table first and falls back to that fetch when the table is empty. The static jianKeDB is set by
 * the first constructor call and shared by every later instance.
 */
package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.datasource.ParamPackage;
import com.zalrabex.datasource.PicClipDataSource;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.PicClip;
import com.zalrabex.models.PicClipList;

import java.util.List;

public class PicClipCenter {
	public static final String PICCLIPURL = "http://clipstore.example/homedata/clip_images.js";
	private static JianKeDB jianKeDB = null;

	public PicClipCenter(Context context) {
		
		if(jianKeDB == null) {
			
			jianKeDB = JianKeDB.getInstance(context);
		}
	}
	
	/**
	 * Table PICCLIP holds the cached picture clips.
	 */
	private void deletePicClip(){
		jianKeDB.deleteAll(JianKeDB.PICCLIP);
	}
	
	/**
	 * Rows keep list order and carry only clipId, title and imageUrl; the only caller clears the
	 * table first, so the call replaces the cache rather than appending to it.
	 */
	private void insertPicClip(PicClipList picclipList){
		ContentValues[] values = new ContentValues[picclipList.picClipList.size()];
		
		for(int i = 0; i< picclipList.picClipList.size(); i++){
			
			PicClip temp = picclipList.picClipList.get(i);
			
			ContentValues currentValues = new ContentValues();
			currentValues.put("clipId", temp.clipId);
			currentValues.put("title", temp.title);
			currentValues.put("imageUrl", temp.imageUrl);
			
			values[i] = currentValues;
		}
		
		jianKeDB.insert(values, JianKeDB.PICCLIP);
	}

	public PicClipList getAllPicClip(Context context, boolean preLocal)
			throws ZalraBexApiException, ZalraBexIOException,
			ZalraBexParseException 
	{
		if(preLocal)
		{
			PicClipList picClipList;
			List<PicClip> picClip = (List<PicClip>) jianKeDB
					.select(JianKeDB.PICCLIP, null);
			// A null or empty table result triggers the network fetch, whose result may itself be
			// null.
			if(picClip != null && picClip.size() > 0)
			{
				picClipList = new PicClipList();
				for(int i = 0; i< picClip.size(); i++)
				{
					picClipList.picClipList.add(picClip.get(i));
				}
			}else
				picClipList = getCollectAllClipFromNet(context, preLocal);
			
			return picClipList;
		}else{
			return getCollectAllClipFromNet(context, preLocal);
		}
	}
	
	/**
	 * Always returns a list object, which is empty when the table select gives null.
	 */
	public PicClipList getPicClipFromDB(){
		
		PicClipList picClipList = new PicClipList();
		
		List<PicClip> picClipFromDB = (List<PicClip>) jianKeDB.select(JianKeDB.PICCLIP, null);

		if(picClipFromDB != null)
		{
			for(int i = 0; i < picClipFromDB.size();i++)
				picClipList.picClipList.add(picClipFromDB.get(i));
			
			return picClipList;

		}else
			return picClipList;
	}
	
	/**
	 * 透明精品
	 * @param context
	 * @param preLocal
	 * @return
	 * @throws ZalraBexApiException
	 * @throws ZalraBexIOException
	 * @throws ZalraBexParseException
	 */
	public PicClipList getCollectAllClipFromNet(Context context, boolean preLocal)
			throws ZalraBexApiException, ZalraBexIOException,
			ZalraBexParseException 
	{
		ParamPackage params = new ParamPackage();
		params.put("context", context);
		params.put("url", PICCLIPURL);

		PicClipDataSource dataSource = new PicClipDataSource();

		PicClipList picClipList = dataSource.get(params);
		
		// A null or empty fetch leaves the old cached rows in place, and an exception from the
		// data source propagates before anything is deleted.
		if (picClipList != null && picClipList.picClipList != null && picClipList.picClipList.size() > 0) {
			deletePicClip();
			insertPicClip(picClipList);
		}
		
		return picClipList;
	}
}
