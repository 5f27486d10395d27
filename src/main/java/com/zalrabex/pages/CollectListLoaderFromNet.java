package com.zalrabex.pages;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrabex.models.CollectBean;
import com.zalrabex.net.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's collects (private boards) from the network. The server sends them all at
 * once, so a reload and a next page both fetch the whole list.
 */
public class CollectListLoaderFromNet extends AsyncTaskLoader<List<CollectBean>> {
	List<CollectBean> mBeans;
	Context context;

	public CollectListLoaderFromNet(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * -1 reloads from the start, 25 asks for the next page: both load the whole list.
	 */
	public void loadCollectBeans(int num) {
		forceLoad();
	}

	@Override
	public List<CollectBean> loadInBackground() {
		List<CollectBean> list = new ArrayList<CollectBean>();
		String data = NetInterface.getCollectList(context).getString("data");
		try {
			JSONArray jsonArray = new JSONObject(data).getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				CollectBean collect = new CollectBean();
				collect.setId(jsonArray.getJSONObject(i).getString("Id"));
				collect.setCollect_name(jsonArray.getJSONObject(i).getString("board_name"));
				list.add(collect);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	@Override
	public void deliverResult(List<CollectBean> beans) {
		mBeans = beans;
		if (isStarted()) {
			super.deliverResult(beans);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mBeans != null) {
			deliverResult(mBeans);
		}
		if (takeContentChanged() || mBeans == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mBeans = null;
	}
}
