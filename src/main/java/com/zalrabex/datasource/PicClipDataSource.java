/*
 * Fetches a response through NetInterface.getPicClip and parses it into a PicClipList, while add,
 * delete and update always return false. The caller supplies a Context and a URL string in a
 * ParamPackage under the two key constants.
 */
package com.zalrabex.datasource;

import android.content.Context;

import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.PicClipList;
import com.zalrabex.net.NetInterface;

public class PicClipDataSource implements DataSource {
	public static final String PICCLIP_CONTEXT = "context";
	public static final String PICCLIP_URL = "url";
	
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
	public PicClipList get(ParamPackage paramPackage) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException {
		Context context = (Context)paramPackage.get(PICCLIP_CONTEXT);
		String uriString = (String)paramPackage.get(PICCLIP_URL);
		
		// Unlike the collect sources, there is no status or emptiness check: whatever string comes
		// back goes straight to the PicClipList constructor.
		String response = NetInterface.getPicClip(context, uriString);
		return new PicClipList(response);
	}
}
