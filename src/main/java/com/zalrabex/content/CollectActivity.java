/*
 * Shows the signed-in user's collected clips in a pull-to-refresh list and lets the user remove
 * one through a long-press menu. On resume a background task fetches the first page of up to 25
 * clips and builds the adapter. Pulling down puts newer clips at the top, tapping the row after
 * the last clip appends older ones, and tapping a clip opens its content screen. Both the refresh
 * and load-more tasks drop clips the adapter already holds and copy each new clip's read flag from
 * the local collection store. A registered receiver mirrors download progress broadcasts for the
 * collection in the loading bar, and signed-out users get a prompt that leads to settings.
 */
package com.zalrabex.content;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.business.CollectClipCenter;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.ExitActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.models.CollectClipList;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.DimenCalcClass;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.LoadingBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 收藏 Activity
 * 
 */
public class CollectActivity extends BaseActivity {
	public static final String TAG = CollectActivity.class.getSimpleName();

	/**
	 * Used as the item id of the only context-menu entry, which is labelled with the
	 * cancel-collection string.
	 */
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;

	/**
	 * Progress bar driven by the download broadcasts handled in mDownBroadcastReceiver.
	 */
	private LoadingBar lbBar;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * List position of the last long-pressed row, one more than the clip's index in xclipList
	 * because position 0 is skipped.
	 */
	private int selectedPosition;

	/**
	 * Request code for the content screen; onActivityResult redraws the list when that screen
	 * returns.
	 */
	private final static int REQUEST = 3;

	/**
	 * Null until the first fetch returns clips; after that it is the list from
	 * clipAdapter.getClipList(), indexed as list position minus one.
	 */
	List<Clip> xclipList;
	private ListView xlistView;

	/**
	 * Null until CollectTask gets a non-empty result; onResume uses this to decide whether a fetch
	 * is still needed, and other methods check it before notifying.
	 */
	private ClipAdapter clipAdapter = null;

	private LinearLayout linearLayout = null;

	private View progress = null;

	/**
	 * Static, so all instances share it; it is taken from DimenCalcClass when the class loads and
	 * is also saved and restored with the instance state.
	 */
	private static int titlebar_h = DimenCalcClass.titlebar_h;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("titlebar_h", titlebar_h);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Any exception from the superclass restore is swallowed, so restoring cannot stop the
		// activity from starting.
		titlebar_h = state.getInt("titlebar_h");
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean currentIfLoggedIn = UserInfoClass
				.getUserLoginInfo(CollectActivity.this).getBoolean("logged_in");
		// Fetches only when signed in and no adapter exists yet, so a successful load is not
		// repeated on later resumes; after an empty result or a rejected task the adapter stays
		// null and the next resume tries again.
		if (currentIfLoggedIn) {
			if (clipAdapter == null) {
				progress.setVisibility(View.VISIBLE);
				View clipListView = linearLayout
						.findViewById(R.id.clip_listview);
				clipListView.setVisibility(View.VISIBLE);
				try {
					new CollectTask().execute();
				} catch (RejectedExecutionException e) {
				}
			}
		}
	}

	/**
	 * Builds the form fields for the feed request. Example: getParamsList("", "", 25) gives empty
	 * ContinueId and OldestId and MaxCount "25"; refresh passes the latest clip's continued id as
	 * OldestId, and load-more passes the continue clip's id as ContinueId. UserGuid comes from the
	 * USER_LOGIN_INFO preferences and is null if never stored.
	 */
	private List<NameValuePair> getParamsList(String ContinuedId,
			String OldestId, int MaxCount) {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

		String userGuidString = getSharedPreferences(
				"USER_LOGIN_INFO", MODE_PRIVATE).getString(
				"UserGuid", null);

		paramsList.add(new BasicNameValuePair("MsgType",
				"GetFeedHome"));
		paramsList.add(new BasicNameValuePair("Board",
				"Private"));
		paramsList.add(new BasicNameValuePair("ContinueId",
				ContinuedId));
		paramsList.add(new BasicNameValuePair("OldestId", OldestId));
		paramsList.add(new BasicNameValuePair("MaxCount", ""
				+ MaxCount));
		paramsList.add(new BasicNameValuePair("Source",
				"2"));
		paramsList.add(new BasicNameValuePair("UserGuid",
				userGuidString));

		return paramsList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_layout);

		// The receiver registered below is unregistered in onDestroy, so the two calls must stay
		// paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("down_start");
		intentFilter.addAction("down_end");
		intentFilter.addAction("down_update");

		this.registerReceiver(mDownBroadcastReceiver, intentFilter);

		lbBar = (LoadingBar) findViewById(R.id.lb_bar);

		linearLayout = (LinearLayout) findViewById(R.id.listview_layout);
		progress = findViewById(R.id.collect_progress);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				titlebar_h, titlebar_h);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.clip_listview);
		mPullRefreshListView.setShowIndicator(false);

		boolean currentIfLoggedIn = UserInfoClass
				.getUserLoginInfo(CollectActivity.this).getBoolean("logged_in");
		// Signed-out users see neither the list nor the spinner, only the login prompt; onResume
		// does not fetch for them either.
		if (!currentIfLoggedIn) {
			View clipListView = linearLayout
					.findViewById(R.id.clip_listview);
			clipListView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			showUnscribeAlbumAlertDialog();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position counts the skipped row 0, so clips sit at positions 1 to size; with 3
		// clips, positions 0 and 4 fall through without a request.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		selectedPosition = info.position;
		if (selectedPosition < 1 || selectedPosition > xclipList.size()) {
			return super.onContextItemSelected(item);
		}

		// selectedPosition is set just above, and the task built on the next line reads its clip
		// from that position when it is constructed.
		clipId = xclipList.get(selectedPosition - 1).getId();

		try {
			new CancleCollectionTask().execute(clipId);
		} catch (RejectedExecutionException e) {
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Asks the server to remove a clip from the collection; on success it removes the clip from
	 * the local store and from the list, and otherwise it shows the server's ErrorMsg.
	 */
	private class CancleCollectionTask extends AsyncTask<String, Void, Bundle> {

		private final Clip mClip = xclipList.get(selectedPosition - 1);

		@Override
		protected Bundle doInBackground(String... params) {
			String clipID = params[0];
			return NetInterface.uncollectClip(CollectActivity.this,
					clipID);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			// An empty or missing ErrorMsg in the returned bundle counts as success.
			if (TextUtils.isEmpty(result.getString("ErrorMsg"))) {
				CollectClipCenter collectClipCenter = new CollectClipCenter(
						getApplicationContext());
				// The row is the one taken when the task was created, so later selections do not
				// change it.
				collectClipCenter
						.deleteOneCollectClip(mClip.Id);

				// Removal is by object, not by index, so it still hits the right clip if rows were
				// inserted at the front since the task started.
				xclipList.remove(mClip);
				clipAdapter.notifyDataSetChanged();

				Toast.makeText(getApplicationContext(),
						R.string.cancelcollectsucess, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(),
						result.getString("ErrorMsg"), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mDownBroadcastReceiver);
	}

	/**
	 * Reads the read flag from the local collection store for this id; it uses only the first
	 * match and returns false when no stored clip matches.
	 */
	private boolean ifClipRead(String clipId) {
		Clip clip = null;
		boolean isRead = false;
		CollectClipCenter collectClipCenter = new CollectClipCenter(
				getApplicationContext());
		List<Clip> clips = collectClipCenter.getClip(clipId);
		if (clips != null && clips.size() != 0) {

			clip = clips.get(0);
			isRead = clip.isIfClipRead();

		}
		return isRead;
	}

	/**
	 * Reacts only to broadcasts whose album extra equals the collection id; download_step defaults
	 * to 0 when absent.
	 */
	private BroadcastReceiver mDownBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String bguid = intent.getStringExtra("album");
			int step = intent.getIntExtra("download_step", 0);
			if ("down_start".equals(action)) {
				if ("vjiankecollectid".equals(bguid)) {
					lbBar.setVisibility(View.VISIBLE);
					lbBar.drawProgress(0);
				}
			} else if ("down_end".equals(action)) {
				if ("vjiankecollectid".equals(bguid)) {
					// down_end draws the final step and then hides the bar, so the bar is gone
					// once the download finishes.
					lbBar.setVisibility(View.VISIBLE);
					lbBar.drawProgress(step);
					lbBar.setVisibility(View.GONE);
					if (clipAdapter != null) {
						clipAdapter.notifyDataSetChanged();
					}
				}
			} else if ("down_update".equals(action)) {
				if ("vjiankecollectid".equals(bguid)) {
					lbBar.setVisibility(View.VISIBLE);
					lbBar.drawProgress(step);
					if (clipAdapter != null) {
						clipAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Row 0 is ignored and other rows map to xclipList at position minus one; the row just past
	 * the last clip starts a load-more. Example with 25 clips: position 1 opens clip 0, and
	 * position 26 gives 26 - 1 == 25 and loads more.
	 */
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView parent, final View v,
				int position, long id) {

			if (position != 0) {
				if ((position - 1) == xclipList.size()) {
					loadMoreList();
				} else {
					Clip clip = xclipList.get(position - 1);
					Intent intent = new Intent(CollectActivity.this,
							ClipContentActivity.class);

					int networkType = ConnChangeBcReceiver
							.refreshNetworkState(CollectActivity.this);
					if (networkType == ConnChangeBcReceiver.OTHER_NETWORK_CONNECTED) {
						ConnChangeBcReceiver
								.setAutoLoadClipImageNoneWifi(
										CollectActivity.this,
										ConnChangeBcReceiver
												.getAutoLoadClipImageNoneWifi(CollectActivity.this));
					}

					intent.putExtra("ClipID", clip.getId());
					intent.putExtra("ClipTitle", clip.getTitle());
					intent.putExtra("ClipContentBrief",
							clip.getContentBrief());

					// The whole list is put in GlobalCache before the content screen opens, so it
					// is available to that screen.
					GlobalCache.sharedCache().setSelectClips(xclipList);
					startActivityForResult(intent, REQUEST);
				}
			}
		}
	};

	/**
	 * First load: fetches up to 25 collected clips and, only on a non-empty result, sets up
	 * pull-to-refresh, the context menu, the adapter and item clicks.
	 */
	class CollectTask extends AsyncTask<Void, Void, CollectClipList> {

		Throwable mThr = null;
		String error = null;

		@Override
		protected CollectClipList doInBackground(Void... params) {
			CollectClipCenter collectClipCenter = new CollectClipCenter(
					getApplicationContext());
			CollectClipList collectClipList = null;
			try {
				// Each of the three exception types records mThr and a message: parse failures get
				// the network-error text, API and IO failures the could-not-load text, and
				// onPostExecute branches on mThr.
				collectClipList = collectClipCenter.getCollectAllClip(true,
						CollectActivity.this, "http://www.host.example/VFanRequest.ashx", true,
						getParamsList("", "", 25));

			} catch (ZalraBexApiException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getResources().getString(R.string.accessneterror);
			}
			return collectClipList;
		}

		@Override
		protected void onPostExecute(CollectClipList result) {
			super.onPostExecute(result);

			// The spinner is hidden on every outcome, including errors.
			progress.setVisibility(View.GONE);
			if (mThr == null) {
				// An empty page hides the list and writes the no-collections text into the header;
				// the adapter stays null, so the next resume fetches again.
				if (result.collectClipListItems == null
						|| result.collectClipListItems.size() == 0) {

					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setVisibility(View.GONE);

					TextView textview = (TextView) findViewById(R.id.header_text);
					textview.setText(R.string.nosavejianbao);

					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.nosavejianbao, Toast.LENGTH_SHORT);
					toast.show();
				} else {

					xclipList = result.collectClipListItems;
					// Pull-down stamps the last-updated label with the current date and time and
					// starts onRefreshTask; pull-up does nothing and is turned off by the mode set
					// below.
					mPullRefreshListView
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
								@Override
								public void onPullDownToRefresh() {
									mPullRefreshListView
											.setLastUpdatedLabel(DateUtils
													.formatDateTime(
															getApplicationContext(),
															System.currentTimeMillis(),
															DateUtils.FORMAT_SHOW_DATE
																	| DateUtils.FORMAT_SHOW_TIME
																	| DateUtils.FORMAT_ABBREV_ALL));
									new onRefreshTask().execute(true);
								}

								@Override
								public void onPullUpToRefresh() {
								}
							});
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					xlistView = mPullRefreshListView.getRefreshableView();
					// Every long-press shows this one entry, and choosing it goes to
					// onContextItemSelected, which cancels the clip at that row.
					xlistView
							.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
								public void onCreateContextMenu(
										ContextMenu menu, View v,
										ContextMenu.ContextMenuInfo menuInfo) {
									menu.add(
											0,
											MENU_MANUAL_REFRESH,
											0,
											getResources().getString(
													R.string.cancel_collection));
								}
							});
					clipAdapter = new ClipAdapter(getApplicationContext(),
							xclipList, xlistView, false);
					// the adapter keeps its own copy: rows are read and removed there
					xclipList = clipAdapter.getClipList();
					xlistView.setOnItemClickListener(onItemClickListener);
					xlistView.setAdapter(clipAdapter);
				}

			} else {
				Toast toast = Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Pull-down refresh: asks for clips newer than the adapter's latest clip, keeps only those not
	 * already shown and puts them at the top.
	 */
	private class onRefreshTask extends
			AsyncTask<Boolean, Void, CollectClipList> {

		Throwable mThr = null;
		String error = null;

		@Override
		protected CollectClipList doInBackground(Boolean... params) {

			List<NameValuePair> paraList = null;

			Clip latestClip = clipAdapter.getLatestClipUseContinueID();
			// With no latest clip, both ids are empty, which is the same request as the first
			// load.
			if (latestClip == null) {
				paraList = getParamsList("", "", 25);
			} else {
				paraList = getParamsList("", latestClip.getContinuedId(), 25);
			}

			CollectClipCenter collectClipCenter = new CollectClipCenter(
					getApplicationContext());
			CollectClipList collectClipList = null;
			try {
				collectClipList = collectClipCenter.getCollectAllClipFromNet(
						true, CollectActivity.this, "http://www.host.example/VFanRequest.ashx",
						true, paraList);
				// contains() relies on Clip equality, so clips already in the list are skipped,
				// and each kept clip gets its read flag from the local store.
				List<Clip> clipListInAdapter = clipAdapter.getClipList();

				if (collectClipList != null
						&& collectClipList.collectClipListItems != null) {
					for (int i = 0; i < collectClipList.collectClipListItems
							.size(); i++) {
						Clip tmpClip = collectClipList.collectClipListItems
								.get(i);
						if (clipListInAdapter.contains(tmpClip)) {
							// do nothing
						} else {
							tmpClip.setIfClipRead(ifClipRead(tmpClip.getId()));
							refreshClipList.add(tmpClip);
						}
					}
				}
			} catch (ZalraBexApiException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getResources().getString(R.string.accessneterror);
			}
			return collectClipList;
		}

		@Override
		protected void onPostExecute(CollectClipList result) {
			super.onPostExecute(result);
			// The toast starts with the no-new text and is overwritten for new clips or an error,
			// so it is shown exactly once.
			Toast toast = Toast.makeText(CollectActivity.this,
					getString(R.string.no_new_jianke), Toast.LENGTH_SHORT);
			if (mThr == null) {
				if (refreshClipList != null && refreshClipList.size() > 0) {

					// Sorting uses Clip's natural order before the clips go into the adapter.
					Collections.sort(refreshClipList);

					int size = refreshClipList.size();
					// 25 or more new clips, a full page, replace the whole list, and fewer are
					// added in front. Example: 30 new clips clear the list and insert 30, while 5
					// new clips go ahead of the existing rows.
					if (size >= 25) {
						clipAdapter.clear();
						clipAdapter.insertClipAtFront(refreshClipList);
						clipAdapter.notifyDataSetChanged();

						toast.setText(getString(R.string.have)
								+ refreshClipList.size()
								+ getString(R.string.newupdate));

					}

					else if (size > 0 && size < 25) {
						clipAdapter.insertClipAtFront(refreshClipList);
						clipAdapter.notifyDataSetChanged();
						toast.setText(getString(R.string.have)
								+ refreshClipList.size()
								+ getString(R.string.newupdate));

					}
				} else {
					toast.setText(getResources().getString(
							R.string.no_new_jianke));
				}
			} else {
				toast.setText(error);
			}
			// Closes the pull header on every outcome.
			mPullRefreshListView.onRefreshComplete();

			toast.show();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// refreshClipList is this task's own list. It is reset here on the UI thread and then
			// filled in the background.
			refreshClipList = new ArrayList<Clip>();
		}

		/**
		 * This task's own list, separate from the activity field of the same name that
		 * LoadMoreTask uses.
		 */
		private List<Clip> refreshClipList;

	}

	/**
	 * Load-more: asks for the page after the adapter's continue clip, appends clips not already
	 * shown and tells the adapter whether more may follow.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, CollectClipList> {

		Throwable mThr = null;
		String error = null;

		@Override
		protected CollectClipList doInBackground(Void... params) {

			CollectClipCenter collectClipCenter = new CollectClipCenter(
					getApplicationContext());
			CollectClipList collectClipList = null;
			try {
				// The continue clip's id is sent as ContinueId with OldestId empty, the reverse of
				// the refresh request.
				collectClipList = collectClipCenter.getCollectAllClipFromNet(
						false,
						CollectActivity.this,
						"http://www.host.example/VFanRequest.ashx",
						true,
						getParamsList(
								clipAdapter.getContinueClipUseContinueID()
										.getContinuedId(), "", 25));
				List<Clip> clipListInAdapter = clipAdapter.getClipList();
				if (collectClipList != null
						&& collectClipList.collectClipListItems != null) {
					for (int i = 0; i < collectClipList.collectClipListItems
							.size(); i++) {
						Clip tmpClip = collectClipList.collectClipListItems
								.get(i);
						if (!clipListInAdapter.contains(tmpClip)) {
							tmpClip.setIfClipRead(ifClipRead(tmpClip.getId()));
							refreshClipList.add(tmpClip);
						}

					}
				}
			} catch (ZalraBexApiException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getResources().getString(R.string.accessneterror);
			}
			return collectClipList;
		}

		@Override
		protected void onPostExecute(CollectClipList result) {
			super.onPostExecute(result);

			Toast toast = Toast.makeText(CollectActivity.this,
					getString(R.string.no_new_jianke), Toast.LENGTH_SHORT);

			if (mThr == null) {
				// This is the activity-level refreshClipList, recreated in onPreExecute on the UI
				// thread.
				Collections.sort(refreshClipList);
				int size = refreshClipList.size();
				if (size > 0) {
					for (Clip clip : refreshClipList) {
						clipAdapter.addClip(clip);
					}

					// A short page marks the end: 10 new clips pass true, exactly 25 pass false,
					// and zero new clips also pass true below.
					if (refreshClipList.size() < 25) {
						clipAdapter.loadMoreDataChanged(true);
					} else {
						clipAdapter.loadMoreDataChanged(false);
					}
					toast.setText(getResources().getString(R.string.get)
							+ refreshClipList.size()
							+ getResources().getString(R.string.newjianbao));
				} else {
					clipAdapter.loadMoreDataChanged(true);
					toast.setText(getResources().getString(
							R.string.no_new_jianke));
				}

			} else {
				toast.setText(error);
			}
			toast.show();
			// Reset on every outcome so the next tap past the last row can load again.
			mLoadMoreTask = true;
			clipAdapter.reloadEnd();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshClipList = new ArrayList<Clip>();
		}

	}

	/**
	 * Working list for LoadMoreTask, recreated at the start of each run.
	 */
	public List<Clip> refreshClipList;

	/**
	 * Keeps load-more runs from overlapping: loadMoreList clears it before starting a task, and it
	 * is set again when the task ends or is rejected.
	 */
	private boolean mLoadMoreTask = true;

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// ExitActivity is started, and it decides whether the app closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ExitActivity.class);
			startActivity(intent);
			// Returning true consumes the back key, so the default finish does not run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void loadMoreList() {
		if (mLoadMoreTask) {

			if (clipAdapter != null) {
				clipAdapter.loadMoreBegin();
			}
			mLoadMoreTask = false;

			try {
				new LoadMoreTask().execute();
			} catch (RejectedExecutionException e) {
				// A rejected task never reaches onPostExecute, so the flag and the adapter's
				// loading state are restored here.
				mLoadMoreTask = true;
				clipAdapter.reloadEnd();
			}

		}

	}

	/**
	 * Id of the clip chosen from the context menu, passed to CancleCollectionTask.
	 */
	private String clipId = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the content screen's request code triggers a redraw, and the result code and data
		// are not checked.
		if (requestCode == REQUEST) {
			if (clipAdapter != null) {
				clipAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Asks the user to sign in, and both buttons share onSubscribeButtonClicked.
	 */
	private void showUnscribeAlbumAlertDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.ask_user_to_login))
				.setPositiveButton(
						getResources().getString(R.string.sure),
						onSubscribeButtonClicked)
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						onSubscribeButtonClicked).show();
	}

	DialogInterface.OnClickListener onSubscribeButtonClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			// BUTTON1 is the positive button and opens settings in a new task, while BUTTON2 is
			// the negative one and only dismisses.
			case DialogInterface.BUTTON1:
				Intent intent = new Intent(CollectActivity.this,
						SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case DialogInterface.BUTTON2:
				dialog.dismiss();
				break;
			}
		}
	};

}
