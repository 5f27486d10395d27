/*
 * Fetches data through NetInterface.getCollectClip and parses it into a CollectClipList, while
 * add, delete and update always return false. The caller puts a Context, a URL string, a Boolean
 * cookie flag and a list of name-value pairs into a ParamPackage under the four key constants, and
 * get reads them back before making the request.
 */
package com.zalrabex.datasource;

import android.content.Context;
import android.os.Bundle;

import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.CollectClipList;
import com.zalrabex.net.NetInterface;

import java.util.List;

import org.apache.http.NameValuePair;

public class CollectClipDataSource implements DataSource {
	public static final String COLLECT_CONTEXT = "context";
	public static final String COLLECT_URL = "url";
	public static final String COLLECT_ADDCOKIE = "addCookie";
	public static final String COLLECT_NAMEPAIR = "namepair";
	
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
	public CollectClipList get(ParamPackage paramPackage) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException  {
		CollectClipList listData = null;
		
		Context context = (Context)paramPackage.get(COLLECT_CONTEXT);
		String uriString = (String)paramPackage.get(COLLECT_URL);
		// Needs a non-null Boolean here, since unboxing a missing entry throws
		// NullPointerException.
		boolean addCookie = (Boolean)paramPackage.get(COLLECT_ADDCOKIE);
		// Unchecked cast: the entry is assumed to be a List of NameValuePair.
		List<NameValuePair> namePair = (List<NameValuePair>)paramPackage.get(COLLECT_NAMEPAIR);
		
		Bundle bundle = NetInterface.getCollectClip(context, uriString, addCookie, namePair);
		// Only a "ret" ending in SUCCESS produces a list; otherwise null is returned.
		if (bundle.getString("ret").endsWith("SUCCESS")) {
			String response = bundle.getString("data");
			listData = new CollectClipList(response);
		}
		
		return listData;
	}
}
