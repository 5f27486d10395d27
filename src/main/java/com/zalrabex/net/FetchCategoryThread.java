/*
 * Downloads the channel list from a fixed URL on a background thread and delivers it through a
 * Handler. run makes one HTTP request without cookies. On failure it posts onError; on success it
 * posts a task that parses the JSON array into Category objects and passes them to onReady.
 * Parsing and the callback therefore both run on the handler's thread.
 */
package com.zalrabex.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrabex.models.Category;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCategoryThread extends Thread {
	private Context mContext = null;
	private Handler mHandler = null;
	private String mUrl = "http://www.zalrabex.com/VFanRequest.ashx?MsgType=GetChannelList&Source=2";

	private onFetchAlbumListener mOnFetchListener = null;

	public interface onFetchAlbumListener {
		public void onReady(Category[] categoryList);

		public void onError(String url);
	}

	public FetchCategoryThread(Context context, Handler handler,
			onFetchAlbumListener onFetchListener) {
		mContext = context;
		mHandler = handler;
		mOnFetchListener = onFetchListener;
	}

	@Override
	public void run() {
		Bundle retBundle = NetInterface.HttpRequest(mContext, mUrl, false, null);
		if (!retBundle.getString("ret").equals("SUCCESS")) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mOnFetchListener.onError(mUrl);
				}
			});
		} else {
			final String retStr = retBundle.getString("data");
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// A body that fails to parse reaches onReady as null rather than going to
					// onError.
					Category[] categoryArray = parseCategoryFromJson(retStr);
					mOnFetchListener.onReady(categoryArray);
				}
			});
		}
	}

	/**
	 * Expects a JSON array of objects, each with an integer id and a string name; for example
	 * [{"id":3,"name":"x"}] gives one Category with id 3. A missing field or input that is not an
	 * array makes the whole result null, not a partial array.
	 */
	private Category[] parseCategoryFromJson(String jsonStr) {
		JSONArray categoryJa;
		Category[] categorys = null;
		try {
			categoryJa = new JSONArray(jsonStr);
			int length = categoryJa.length();
			categorys = new Category[length];
			

			for (int i = 0; i < categoryJa.length(); i++) {
				JSONObject categoryJo = categoryJa.getJSONObject(i);
				Category category = new Category();
				category.id = categoryJo.getInt("id");
				category.name = categoryJo.getString("name");
				categorys[i] = category;
			}
		} catch (JSONException e) {
			categorys = null;
		}
		return categorys;
	}

	public void destroy() {
		// Thread.destroy is unsupported and throws; interrupting is the way to ask a thread to stop.
		interrupt();
	}

	final Comparator<Category> CATEGORY_ID_ORDER = new Comparator<Category>() {
		@Override
		public int compare(Category a1, Category a2) {
			// Sorts ascending by id using subtraction; for ids 3 and 7 it returns -4, so 3 comes
			// first.
			return a1.id - a2.id;
		}
	};

}
