/*
 * Runs a request through NetInterface.getResearchResult and parses the response into a
 * SearchClipList, while add, delete and update always return false. The caller supplies a Context
 * and a URL string in a ParamPackage under the two key constants.
 */
package com.zalrabex.datasource;

import android.content.Context;
import android.text.TextUtils;

import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.SearchClipList;
import com.zalrabex.net.NetInterface;

public class SearchClipDataSource implements DataSource {
	public static final String SEARCH_CONTEXT = "context";
	public static final String SEARCH_URL = "url";
	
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
	public SearchClipList get(ParamPackage paramPackage) throws ZalraBexApiException, ZalraBexIOException, ZalraBexParseException {
		SearchClipList searchClipList = null;
		
		Context context = (Context)paramPackage.get(SEARCH_CONTEXT);
		String uriString = (String)paramPackage.get(SEARCH_URL);
		
		String response = NetInterface.getResearchResult(context, uriString);
		// TextUtils.isEmpty treats both null and "" as empty, so either response yields a null
		// result instead of a parse attempt.
		if (!TextUtils.isEmpty(response)) {
			searchClipList = new SearchClipList(response);
		}
		
		return searchClipList;
	}
}
