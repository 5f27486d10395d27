package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.models.SiteNameUidPair;

import java.util.List;

public class SiteNameCenter {
	private static JianKeDB jianKeDB = null;
	
	public SiteNameCenter(Context context) {
			
			if(jianKeDB == null) {
				
				jianKeDB= JianKeDB.getInstance(context);
			}
		}
	
	/**
	 * Rows come from table SITENAMEUIDPAIR, and the result is returned without a null check.
	 */
	public List<SiteNameUidPair> getSiteNameFromDB(){
		@SuppressWarnings("unchecked")
		List<SiteNameUidPair> sitenamelist = (List<SiteNameUidPair>)jianKeDB.select(JianKeDB.SITENAMEUIDPAIR, null);
		
		return sitenamelist;
	}
	
	/**
	 * Rows are appended to table SITENAMEUIDPAIR. Call deleteSiteNameFromDB first to replace the
	 * stored list instead of adding to it.
	 */
	public void insertSiteNameToDB(List<SiteNameUidPair> sitelist){
		ContentValues[] values = new ContentValues[sitelist.size()];
		
		for (int index = 0; index < sitelist.size(); index++) {
			
			ContentValues text = new ContentValues();
			text.put("site_name", sitelist.get(index).site_name);
			text.put("site_user_name", sitelist.get(index).site_user_name);
			text.put("has_token", sitelist.get(index).has_token);
			text.put("publish_to", sitelist.get(index).publish_to);
			text.put("login_with", sitelist.get(index).login_with);
			values[index] = text;
		}
		
		jianKeDB.insert(values, JianKeDB.SITENAMEUIDPAIR);
	}
	
	public void deleteSiteNameFromDB(){
		jianKeDB.deleteAll(JianKeDB.SITENAMEUIDPAIR);
	}
	
}
