/*
 * Runs a search by passing the context and a caller-built URL to SearchClipDataSource and
 * returning its parsed result, with nothing cached.
 */
package com.zalrabex.business;

import android.content.Context;

import com.zalrabex.datasource.ParamPackage;
import com.zalrabex.datasource.SearchClipDataSource;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.SearchClipList;

public class SearchCenter {
	

	/**
	 * 获取搜索剪辑
	 * @param context
	 * @param urlstring
	 * @return
	 * @throws ZalraBexApiException
	 * @throws ZalraBexIOException
	 * @throws ZalraBexParseException
	 */
	public SearchClipList getSearchClip(Context context, String urlstring)
			throws ZalraBexApiException, ZalraBexIOException,
			ZalraBexParseException 
	{
		// The request URL is used exactly as the caller built it, and exceptions from the data
		// source propagate unchanged.
		ParamPackage params = new ParamPackage();
		params.put("context", context);
		params.put("url", urlstring);

		SearchClipDataSource searchDataSource = new SearchClipDataSource();

		return searchDataSource.get(params);
	}
}
