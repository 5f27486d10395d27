/*
 * Fetches data through NetInterface.getCollectAlbum and parses it into an AlbumList, while add,
 * delete and update always return false. The caller fills a ParamPackage with a Context, a URL
 * string and a Boolean cookie flag under the three key constants.
 */
package com.zalrabex.datasource;

import android.content.Context;
import android.os.Bundle;

import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.AlbumList;
import com.zalrabex.net.NetInterface;

public class CollectAlbumDataSource implements DataSource {
	public static final String COLLECTALBUM_CONTEXT = "context";
	public static final String COLLECTALBUM_URL = "url";
	public static final String COLLECTALBUM_ADDCOKIE = "addCookie";
	
	/**
	 * not useful now
	 */
	@Override
	public boolean add(ParamPackage paramPackage) {
		return false;
	}
	
	@Override
	public boolean delete(ParamPackage paramPackage) {
		return false;
	}

	@Override
	public boolean update(ParamPackage paramPackage) {
		return false;
	}

	@Override
	public AlbumList get(ParamPackage paramPackage) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException  {
		AlbumList albumList = null;
		
		Context context = (Context) paramPackage.get(COLLECTALBUM_CONTEXT);
		String uriString = (String) paramPackage.get(COLLECTALBUM_URL);
		// The entry must be a non-null Boolean, because unboxing a missing value throws
		// NullPointerException.
		boolean addCookie = (Boolean) paramPackage.get(COLLECTALBUM_ADDCOKIE);
		Bundle bundle = NetInterface.getCollectAlbum(context, uriString, addCookie);
		// Success means the "ret" text ends in SUCCESS; any other result leaves albumList null, so
		// callers must check for null.
		if (bundle.getString("ret").endsWith("SUCCESS")) {
			String response = bundle.getString("data");
			albumList = new AlbumList(response);
		}
		
		return albumList;
	}

}
