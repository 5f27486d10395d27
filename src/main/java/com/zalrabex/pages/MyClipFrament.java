/*
 * Shows the logged-in user's clips in a pull-to-refresh list, first from a local cache keyed by
 * the user guid and then from the network. Each onResume calls initListView, which builds or
 * reuses the adapter and may start GetDataTask2. That task posts a GetFeedHome form request,
 * parses the JSON "ItemsMobile" array into clipList and returns a status string in a Bundle.
 * onPostExecute then replaces the list (refresh) or appends to it (load more) and shows a toast.
 * The GetDataTaskRun flag is checked by every launcher before it starts a task, and mLoadMoreTask
 * with the adapter's reloadEnd closes each load-more cycle.
 */
package com.zalrabex.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.business.CollectClipCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.MainActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.models.CollectClipList;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClipFrament extends Fragment {
	private Context mContext; // Context

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private ClipAdapter clipAdapter = null;// 建播适配器
	private ClipAdapter mclipAdapter = null;

	/**
	 * loadMoreList acts only while this is true; each load-more outcome sets it back to true.
	 */
	private boolean mLoadMoreTask = true;
	/**
	 * Paging cursor for load-more: "0" when the adapter has no continue clip, and a value ending
	 * in "-1" makes the next load-more return NO_DATA without a request.
	 */
	private String continueId = "";

	public List<Clip> refreshClipList;// 更新建播列表
	public List<Clip> dbClipList;
	public List<Clip> clipList;

	private ProgressView progressClip = null; // 正在读取建客时的进度条

	/**
	 * Becomes true in onPreExecute, which execute runs at once on the main thread, and false at
	 * the end of onPostExecute, so a check right after an execute call already sees true.
	 */
	private Boolean GetDataTaskRun = false;

	/**
	 * Read in onCreateView, so it is set before onResume builds the list; it is null when no login
	 * was saved.
	 */
	private String userGuidString = null;

	public static MyClipFrament newInstance() {
		return new MyClipFrament();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View v = inflater.inflate(R.layout.subscription_clip_layout, null);

		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.xinl2);
		progressClip = (ProgressView) v
				.findViewById(R.id.subscribe_clip_progress);// 建播正在加载进度

		// 用户信息保存
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"USER_LOGIN_INFO", Activity.MODE_PRIVATE);
		// The guid is stored here because saveTag and both parameter builders read it later.
		userGuidString = sharedPreferences.getString("UserGuid", null);

		return v;
	}

	@Override
	public void onDestroy() {
		// Stops the progress view and the main activity's refresh animation so neither keeps
		// running after the fragment is gone.
		cancelProgress();
		super.onDestroy();

	}

	/**
	 * 用我的用户ID生成保存数据库的标识
	 */
	private String saveTag() {

		// Java string concatenation gives "clipTagu1" for guid "u1" and "clipTagnull" when no guid
		// was saved, so each user's cache rows stay apart.
		return "clipTag" + userGuidString;
	}

	/**
	 * Runs on every resume, so the listeners and mode are set again each time, while an adapter
	 * that already has clips is kept rather than rebuilt.
	 */
	private void initListView() {

		mPullRefreshListView.setShowIndicator(false); // 下拉更新时显示的图标
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(onItemClipListener);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
	 
						mPullRefreshListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(mContext,
										System.currentTimeMillis(),
										DateUtils.FORMAT_ABBREV_ALL
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_TIME));
						// A pull while a fetch is running only updates the label; no second task
						// is queued.
						if (!GetDataTaskRun) {

							new GetDataTask2().execute(true, true);

						}

					}

					@Override
					public void onPullUpToRefresh() {
						mPullRefreshListView.setLastUpdatedLabel(DateUtils
								.formatDateTime(mContext,
										System.currentTimeMillis(),
										DateUtils.FORMAT_ABBREV_ALL
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_TIME));

					}
				});
		// Only pull-down is enabled, so older pages come from tapping a row past the clip list,
		// handled in onItemClipListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		if (mclipAdapter != null && mclipAdapter.getCount() != 0)// 存在数据直接显示，否则请求
		{
			mclipAdapter.notifyDataSetChanged();
		} else {
			// A null result from the store becomes an empty list, so the adapter and the size
			// check below never see null.
			dbClipList = getClipsFromDB();
			if (dbClipList == null) {
				dbClipList = new ArrayList<Clip>();
			}
			mclipAdapter = new ClipAdapter(mContext, dbClipList, listView,
					true);
			listView.setAdapter(mclipAdapter);
			// Cached clips are enough to show: the spinner is hidden and no request is made here.
			if (dbClipList.size() > 0) {
				cancelProgress();
			} else {
				Clip nextSelectClip = mclipAdapter
						.getContinueClipUseContinueID();
				if (nextSelectClip == null) {
					continueId = "0";
				} else {
					continueId = nextSelectClip.getContinuedId();
				}

				// If the executor rejects the task, the exception is swallowed and the list stays
				// empty until a later refresh.
				try {
					if (!GetDataTaskRun)
						new GetDataTask2().execute(true, true);
				} catch (RejectedExecutionException e) {
				}
			}

		}
		if (GlobalCache.firstStart && (!GetDataTaskRun)) {

			new GetDataTask2().execute(true, true);
			MainActivity.startRefreashAnimation();
			GlobalCache.firstStart = false;
		}

	}

	/**
	 * Builds the GetFeedHome form with MaxCount given as an int and turned to text; LoadMoreTask
	 * uses it.
	 */
	private List<NameValuePair> getParamsList(String ContinuedId,
			String OldestId, int MaxCount) {

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("MsgType", "GetFeedHome"));
		paramsList.add(new BasicNameValuePair("Board", "Public"));
		paramsList.add(new BasicNameValuePair("ContinueId", ContinuedId));
		paramsList.add(new BasicNameValuePair("OldestId", OldestId));
		paramsList.add(new BasicNameValuePair("MaxCount", MaxCount + ""));
		paramsList.add(new BasicNameValuePair("Source", "2"));
		paramsList.add(new BasicNameValuePair("UserGuid", userGuidString));

		return paramsList;
	}

	/**
	 * The same form as getParamsList but with MaxCount passed as text; GetDataTask2 always passes
	 * "25".
	 */
	private List<NameValuePair> getParamsList2(String ContinuedId,
			String OldestId, String MaxCount) {

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("MsgType", "GetFeedHome"));
		paramsList.add(new BasicNameValuePair("Board", "Public"));
		paramsList.add(new BasicNameValuePair("ContinueId", ContinuedId));
		paramsList.add(new BasicNameValuePair("OldestId", OldestId));
		paramsList.add(new BasicNameValuePair("MaxCount", MaxCount + ""));
		paramsList.add(new BasicNameValuePair("Source", "2"));

		paramsList.add(new BasicNameValuePair("UserGuid", userGuidString));

		return paramsList;
	}

	/**
	 * Runs on the calling thread; initListView calls it from onResume on the main thread.
	 */
	public List<Clip> getClipsFromDB() {

		ClipCenter center = new ClipCenter(mContext);
		return center.getAllClip(saveTag());
	}

	public void saveClipsToDB(final List<Clip> list) {
		// An empty page writes nothing, so the previous cache under saveTag stays as it was.
		if (list.size() == 0)
			return;

		// The write runs on a plain thread so the caller (here a background task) is not held up
		// by the store.
		new Thread(new Runnable() {

			@Override
			public void run() {

				ClipCenter center = new ClipCenter(mContext);
				center.updateAlbumClipList(list, saveTag());
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();

		initListView();
	}

	/**
	 * Lets other screens ask for a refresh; the call is ignored while a fetch runs.
	 */
	public void needRefresh() {
		if (!GetDataTaskRun)
			new GetDataTask2().execute(true, true);
	}

	// set listeners on this adapter.
	public AdapterView.OnItemClickListener onItemClipListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// position 的值比适配器中的下标大1
			// 点击建客后跳转
			if (position == 0)
				return;

			// A tap beyond the last clip, for example position 26 with 25 clips (index 25 >= 25),
			// is the footer row and starts loadMoreList instead of opening a clip.
			if (position - 1 >= mclipAdapter.getClipList().size()) {
				loadMoreList();
			} else {
				Clip selectClip = mclipAdapter.getClipList().get(position - 1);

				Intent intent = new Intent(mContext, ClipContentActivity.class);

				// On a non-wifi connection the auto-load-image setting is written back with its
				// current value before the content screen opens.
				if (ConnChangeBcReceiver.refreshNetworkState(mContext) == ConnChangeBcReceiver.OTHER_NETWORK_CONNECTED) {
					ConnChangeBcReceiver.setAutoLoadClipImageNoneWifi(mContext,
							ConnChangeBcReceiver
									.getAutoLoadClipImageNoneWifi(mContext));
				}

				intent.putExtra("ClipID", selectClip.getId());
				intent.putExtra("ClipTitle", selectClip.getTitle());
				intent.putExtra("ClipContentBrief",
						selectClip.getContentBrief());
				// The whole adapter list is put in GlobalCache along with the chosen clip's id,
				// title and brief in the intent.
				GlobalCache.sharedCache().setSelectClips(
						mclipAdapter.getClipList());
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * params[0] forces the latest page and ignores the newest known clip; params[1] chooses
	 * refresh (true) or load more (false). Callers here pass only (true, true) or (false, false).
	 */
	private class GetDataTask2 extends AsyncTask<Boolean, Void, Bundle> {

		public List<Clip> clipsInDB = null;

		public Boolean ifObiviousGetLatest;

		private boolean isLoadMore = false;

		@Override
		protected Bundle doInBackground(Boolean... params) {
			Bundle retBundle = new Bundle();
			GetDataTaskRun = true;
			ifObiviousGetLatest = params[0];
			boolean ifUpdateOrGetMore = params[1];
			// Kept so onPostExecute can reset the load-more footer when a load-more ends in any
			// status other than GET_MORE_SUCCESS.
			isLoadMore = !ifUpdateOrGetMore;

			List<NameValuePair> paraList;

			if (ifUpdateOrGetMore) {
				// 表示点击刷新按钮或者第一次进入建播页的请求
				Clip mostNewClip = null;
				if (mclipAdapter != null) {
					mostNewClip = mclipAdapter.getLatestClipUseContinueID();
				}

				// Every refresh call in this class passes true for params[0], so refreshes send
				// empty ContinueId and OldestId values.
				if (mostNewClip != null && (!ifObiviousGetLatest)) {
					paraList = getParamsList2("", mostNewClip.getContinuedId(),
							"25");
				} else {
					paraList = getParamsList2("", "", "25");
				}

			}

			else {
				if (continueId.endsWith("-1")) {
					retBundle.putString("ret", "NO_DATA");
					return retBundle;
				}

				// The cursor is taken again from the adapter's list, replacing the value stored
				// after the previous page.
				Clip continueClip = mclipAdapter.getContinueClipUseContinueID();
				continueId = continueClip == null ? "0" : continueClip
						.getContinuedId();

				paraList = getParamsList2(continueId, "", "25");
			}

			String url = "http://api.clipfeed.example/VFanRequest.ashx";
			Bundle bundle = NetInterface.HttpRequest(
					MyClipFrament.this.mContext, url, true, paraList);

			// A status from NetInterface that does not end in "SUCCESS" becomes NETWORK_ERROR.
			if (bundle.getString("ret").endsWith("SUCCESS")) {

				// The field is replaced on the worker thread and read by onPostExecute once this
				// method returns.
				clipList = new ArrayList<Clip>();

				String retData = bundle.getString("data");

				try {

					JSONObject jsonObject = new JSONObject(retData);
					// A response without an "Error" key throws JSONException and yields
					// JSONEXCEPTION; only an empty Error value counts as success.
					String errorMSG = jsonObject.getString("Error").toString();

					if (errorMSG == null || errorMSG.length() == 0) {

						JSONArray jsonArray = jsonObject
								.getJSONArray("ItemsMobile");

						// An empty page is NO_DATA, so a refresh leaves the current list
						// untouched.
						if (jsonArray == null || jsonArray.length() == 0) {
							retBundle.putString("ret", "NO_DATA");
							return retBundle;
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							Clip clip = Json2ObjectUtil.getClipFromJson(jsonArray.getJSONObject(i).toString());
							clipList.add(clip);
							if (clipList.size() == 0) {
								retBundle.putString("ret", "NO_DATA");
								return retBundle;
							}
						}

						// Only a refresh writes the page to the cache; a load-more only moves
						// continueId to the server's ContinueId.
						if (ifUpdateOrGetMore) {
							retBundle.putString("ContinueId", jsonObject
									.getString("ContinueId").toString());
							retBundle.putString("ret", "UPDATE_SUCCESS");
							saveClipsToDB(clipList);
						} else {
							continueId = jsonObject.getString("ContinueId")
									.toString();
							retBundle.putString("ret", "GET_MORE_SUCCESS");
						}
					} else {
						retBundle.putString("ret", "WRONG_DATA");
					}
				} catch (JSONException e) {
					// JSONEXCEPTION matches none of the named branches in onPostExecute and shows
					// the parse-error text.
					e.printStackTrace();
					retBundle.putString("ret", "JSONEXCEPTION");
				}

			}

			else {

				retBundle.putString("ret", "NETWORK_ERROR");

			}

			return retBundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			// Ends the pull animation first, whatever the outcome.
			mPullRefreshListView.onRefreshComplete();
			// The toast starts with the no-new-clips text, and each branch below replaces it with
			// its own message.
			Toast toast = Toast.makeText(mContext, R.string.no_new_jianke,
					Toast.LENGTH_SHORT);

			String ret = result.getString("ret");

			if (ret.endsWith("UPDATE_SUCCESS")) {
				// A refresh replaces the whole list with the fetched page rather than merging it
				// into the old one.
				mclipAdapter.clear();

				for (Clip clip : clipList) {
					mclipAdapter.addClip(clip);// 对适配器进行修改
				}
				mclipAdapter.notifyDataSetChanged();
				GuideUtil.guidPage((Activity) mContext);

			}

			else if (ret.endsWith("GET_MORE_SUCCESS")) {

				int flag = 0;
				// Clips are sorted by their own ordering before they are appended.
				Collections.sort(clipList);

				flag = clipList.size();

				if (flag > 0) {
					for (Clip clip : clipList) {
						mclipAdapter.addClip(clip);// 对适配器进行修改
					}

					// A page shorter than the requested 25, such as 10 clips, tells the adapter
					// there is nothing more to load.
					if (clipList.size() < 25) {
						mclipAdapter.loadMoreDataChanged(true);
					} else {
						mclipAdapter.loadMoreDataChanged(false);
					}

					toast.setText(mContext.getResources().getString(
							R.string.get)
							+ clipList.size()
							+ mContext.getResources().getString(
									R.string.newjianbao));
				} else {
					mclipAdapter.loadMoreDataChanged(true);
				}
				toast.show();
				mLoadMoreTask = true;
				if (mclipAdapter != null)
					mclipAdapter.reloadEnd();
			}

			else if (ret.endsWith("WRONG_DATA")) {
				toast.setText(mContext.getString(R.string.get_exception));
			}

			else if (ret.endsWith("NO_DATA")) {
				toast.setText(mContext.getResources().getString(
						R.string.nodata_exception));
			}

			else if (ret.endsWith("NETWORK_ERROR")) {
				toast.setText(mContext.getString(
						R.string.jianke_net_exception));
			} else if (ret.endsWith("READ_HISTORY_DATA")) {

				Collections.sort(clipsInDB);

				for (Clip clip : clipsInDB) {

					List<Clip> clipList = mclipAdapter.getClipList();
					if (!clipList.contains(clip)) {
						mclipAdapter.addClip(clip);// 对适配器进行修改
					}

					mclipAdapter.notifyDataSetChanged();
				}
				toast.setText(mContext.getString(R.string.readhistory));

			} else if (ret.endsWith("NO_MORE_HISTORY_DATA")) {
				toast.setText(mContext.getString(R.string.nohistory));
			}

			else {
				toast.setText(mContext.getString(R.string.parase_exception));
			}

			// Every non-success status shows its toast here; GET_MORE_SUCCESS showed its toast
			// above, and UPDATE_SUCCESS shows none.
			if (!ret.endsWith("SUCCESS"))
				toast.show();
			// A failed load-more still resets the gate and the footer so the user can tap again.
			if (isLoadMore && !ret.endsWith("GET_MORE_SUCCESS")) {
				mLoadMoreTask = true;
				if (mclipAdapter != null)
					mclipAdapter.reloadEnd();
			}

			MyClipFrament.this.cancelProgress();
			// The flag is cleared only after the adapter is updated, so a new fetch never overlaps
			// these list changes.
			MyClipFrament.this.GetDataTaskRun = false;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			MyClipFrament.this.GetDataTaskRun = true;
			super.onPreExecute();
		}
	}

	/**
	 * The footer enters its loading state only when no task is running, and a rejected task resets
	 * the gate and footer at once.
	 */
	private void loadMoreList() {
		if (mLoadMoreTask) {
			if (mclipAdapter != null && !GetDataTaskRun) {
				mclipAdapter.loadMoreBegin();
			}
			try {
				if (!GetDataTaskRun)
					new GetDataTask2().execute(false, false);
			} catch (RejectedExecutionException e) {

				mLoadMoreTask = true;
				mclipAdapter.reloadEnd();
			}
		}

	}

	/**
	 * Also stops the main activity's refresh animation that the first-start refresh began.
	 */
	private void cancelProgress() {
		if (progressClip != null)
			progressClip.cancelProgress();

		MainActivity.stopRefreashAnimation();
	}

	/**
	 * 
	 * this class is used to load or fetch Data
	 * 
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, CollectClipList> {
		Throwable mThr = null;
		String error = null;

		@Override
		protected CollectClipList doInBackground(Void... params) {
			CollectClipCenter center = new CollectClipCenter(mContext);
			CollectClipList collectClipList = null;

			try {

				collectClipList = center.getCollectAllClipFromNet(false,
						mContext, "http://api.clipfeed.example/VFanRequest.ashx",
						true, getParamsList(clipAdapter
								.getContinueClipUseContinueID()
								.getContinuedId(), "", 25));
				List<Clip> clips = clipAdapter.getClipList();
				if (collectClipList != null
						&& collectClipList.collectClipListItems != null) {
					for (int i = 0; i < collectClipList.collectClipListItems
							.size(); i++) {
						Clip tmpClip = collectClipList.collectClipListItems
								.get(i);
						if (!clips.contains(tmpClip)) {
							refreshClipList.add(tmpClip);
						}
					}
				}

			} catch (ZalraBexApiException e) {
				mThr = e;
				error = getActivity().getResources().getString(
						R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error = getActivity().getResources().getString(
						R.string.nogetjianbao);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getActivity().getResources().getString(
						R.string.accessneterror);
			}
			return collectClipList;
		}

		@Override
		protected void onPostExecute(CollectClipList clipList) {
			super.onPostExecute(clipList);

			Toast toast = Toast.makeText(mContext,
					getString(R.string.no_new_jianke), Toast.LENGTH_SHORT);

			if (mThr == null) {
				int flag = 0;
				Collections.sort(refreshClipList);

				flag = refreshClipList.size();

				if (flag > 0) {
					for (Clip clip : refreshClipList) {
						clipAdapter.addClip(clip);// 对适配器进行修改
					}
					// As in GetDataTask2, fewer than 25 new clips marks the end of the data.
					if (refreshClipList.size() < 25) {
						clipAdapter.loadMoreDataChanged(true);
					} else {
						clipAdapter.loadMoreDataChanged(false);
					}
					toast.setText(getActivity().getResources().getString(
							R.string.get)
							+ refreshClipList.size()
							+ getActivity().getResources().getString(
									R.string.newjianbao));
				} else {
					clipAdapter.loadMoreDataChanged(true);
					toast.setText(getActivity().getResources().getString(
							R.string.no_new_jianke));
				}
			} else
				toast.setText(error);

			toast.show();
			mLoadMoreTask = true;
			clipAdapter.reloadEnd();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshClipList = new ArrayList<Clip>();
		}

	}

}
