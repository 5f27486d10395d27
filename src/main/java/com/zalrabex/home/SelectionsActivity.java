/*
 * Shows one album's clips in a pull-to-refresh list, with a header carousel of picture clips that
 * advances every four seconds. onCreate shows a progress view and builds the header. It then
 * starts a thread that reads cached clips from the database, and launches LoadClipListTask plus
 * two TopicTasks, one reading the database and one the network. clipAdapter, clipList and
 * continueId are shared by these tasks: whichever arrives first with data creates the adapter.
 * RefreshTask then prepends newer clips and LoadMoreTask appends older ones. Tapping a row or a
 * carousel page puts a clip list in GlobalCache and opens ClipContentActivity with the chosen
 * clip's id, title and brief.
 */
package com.zalrabex.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TitleProvider;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.business.BestClipCenter;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.business.PicClipCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.models.Clip;
import com.zalrabex.models.PicClipList;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.pages.SelectionTopicFregment;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.ProgressView;
import com.zalrabex.view.VViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class SelectionsActivity extends BaseActivity {
	/**
	 * Stays null until the first clips arrive; the database thread, LoadClipListTask and
	 * RefreshTask each check it before creating one, so only one of them builds it.
	 */
	private ClipAdapter clipAdapter = null;
	/**
	 * Only used by LoadMoreTask to detect the end of the album: a value ending in "-1" returns
	 * NO_DATA without any network call.
	 */
	private String continueId = "";

	private Context mContext;
	private ListView lv_main;
	private PullToRefreshListView mPullRefreshListView;
	private List<Clip> clipList = null;
	/**
	 * True while no load-more is running; loadMoreList clears it and LoadMoreTask.onPostExecute
	 * sets it back, so repeated footer taps during a load are ignored.
	 */
	private boolean mLoadMoreTask = true;
	/**
	 * Gates LoadClipListTask in onCreate; the task sets it false in onPreExecute and true again in
	 * onPostExecute.
	 */
	private boolean isBestClip = true;
	private ProgressView progress = null;
	/**
	 * Page size for the first load and for load-more; RefreshTask asks for 25 instead.
	 */
	private int CLIP_NUM=30;
	
	/**
	 * Carousel data, null until a TopicTask delivers a non-empty list; the touch listener checks
	 * it before opening a page.
	 */
	private PicClipList mCollectList;
	private List<Clip> mClipList;
	private TextView mTitleTv;
	private LinearLayout ll_point;			//轮播图小圆圈
	private List<ImageView> imageViews;		//小圆圈集合
	protected TopicPagerAdapter mPagerAdapter;
	public List<Clip> refreshClipList;
	private View headview;
	private LayoutInflater layoutInflater;		//xml转view
	private VViewPager pager;			
	private Timer timer;
	private ArrayList<View> views;
	/**
	 * On each page change, shows that page's title and makes only that page's dot visible.
	 */
	private ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if(mCollectList!=null || mCollectList.picClipList.size()<position){
				mTitleTv.setText(mCollectList.picClipList.get(position).title);
				draw_Point(position);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	};
	
	@Override
	public void flingRight() {
	}
	void initHeadImage(){
		lv_main.addHeaderView(headview);
	}
	@Override
	public void flingLeft() {

	}
	/**
	 * A down followed by an up or cancel that moved less than 10 pixels on both axes counts as a
	 * tap. For example, down at (100,50) and up at (105,58) is a tap, while up at (112,50) is not.
	 */
	private View.OnTouchListener topicListner = new View.OnTouchListener() {
		private float mx = 0;
		private float my = 0;

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mx = ev.getX();
				my = ev.getY();
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				if (Math.abs(mx - ev.getX()) < 10
						&& Math.abs(my - ev.getY()) < 10) {
					if (mCollectList != null) {
						int pageindex = pager.getCurrentItem();
						Intent intent = new Intent(mContext,
								ClipContentActivity.class);
						// Rebuilds one Clip per carousel entry, in carousel order, so the content
						// screen receives the whole carousel as its list; the brief is filled with
						// the title.
						mClipList = new ArrayList<Clip>();
						for(int i=0;i<mCollectList.picClipList.size();i++){
							mClipList.add(new Clip());
							mClipList.get(i).Id = mCollectList.picClipList.get(i).clipId;
							mClipList.get(i).title = mCollectList.picClipList.get(i).title;
							mClipList.get(i).ContentBrief = mCollectList.picClipList.get(i).title;
						}
						// pageindex can index this list because it has exactly one entry per pager
						// page.
						Clip clip = mClipList.get(pageindex);
						intent.putExtra("ClipID", clip.getId());
						intent.putExtra("ClipTitle", clip.getTitle());
						intent.putExtra("ClipContentBrief",
								clip.getContentBrief());
						// mContext is the application context, and starting an activity from a
						// non-activity context requires FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						GlobalCache.sharedCache().setSelectClips(mClipList);
						mContext.startActivity(intent);
					}
					
				}
			}

			// Returning false leaves the event unconsumed, so the pager still handles swipes.
			return false;
		}

	};
	

	
	/**
	 * Dots are hidden rather than removed, so each keeps its equal share of the row and the
	 * visible one marks the current position across the full width.
	 */
	private void draw_Point(int index) {
		
		for (int i = 0; i < imageViews.size(); i++) {
			if (i == index) {
				imageViews.get(i).setVisibility(View.VISIBLE);

			} else {
				imageViews.get(i).setVisibility(View.INVISIBLE);
			}
		}

	}
	

	
	/**
	 * TopicTask can finish twice, once from the database and once from the network, so old dots
	 * are removed before one dot per carousel entry is added; dot 0 is shown to match the page the
	 * new adapter starts on.
	 */
	void initPoint(){
		imageViews = new ArrayList<ImageView>();
		ll_point.removeAllViews();
		for (int i = 0; i < mCollectList.picClipList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.selected_selection);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.weight=1;
			ll_point.addView(imageView, layoutParams);
			imageView.setVisibility(View.INVISIBLE);
			imageViews.add(imageView);
		}
            draw_Point(0);
	}

	void initView(){
		// 下拉刷新的listview
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_main);
		// Only pull-down is enabled; older clips are loaded through the footer row handled in
		// onItemClipListener instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lv_main = mPullRefreshListView.getRefreshableView();
		// The header is added before any adapter is set on lv_main, since older platform versions
		// reject headers added after setAdapter.
		initHeadImage();
		lv_main.setOnItemClickListener(onItemClipListener);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection_layout);
		MobclickAgent.onEvent(this, "0011");
		progress = (ProgressView) findViewById(R.id.selcection_progress);
		progress.showProgress();
		// The application context is kept for the listeners and tasks, which is why every
		// startActivity here adds FLAG_ACTIVITY_NEW_TASK.
		mContext = getApplicationContext();
		layoutInflater = (LayoutInflater)  getSystemService(LAYOUT_INFLATER_SERVICE);  
		headview = layoutInflater.inflate(R.layout.selection_topic_layout_new,null);
		pager = (VViewPager) headview.findViewById(R.id.topic_pager);
		// Starts with an empty PicClipList, so the pager shows no pages until a TopicTask installs
		// a filled adapter.
		mPagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(),
				this, null);
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(mPagerAdapter);
		
		mTitleTv = (TextView) headview.findViewById(R.id.title_tv);
		ll_point = (LinearLayout) headview.findViewById(R.id.ll_point);
		initView();
		
		mPullRefreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2(){
			@Override
			public void onPullDownToRefresh() {
				mPullRefreshListView.setLastUpdatedLabel(DateUtils
						.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
				// The Boolean argument is passed through but doInBackground never reads it.
				new RefreshTask().execute(true);
			}
			@Override
			public void onPullUpToRefresh() {
			}
			
		});
		// Reads up to 25 saved clips off the main thread. If none are found, nothing is posted and
		// the progress view stays until a network task cancels it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Clip> dbClipList = Utils.getAlbumOfClipFromDB(25,
						SelectionsActivity.this);
				if (dbClipList != null && dbClipList.size() > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// If a network task already created the adapter, the cached list is
							// dropped so it cannot overwrite newer data.
							if (clipAdapter != null) {
								return;
							}
							clipList = dbClipList;
							clipAdapter = new ClipAdapter(SelectionsActivity.this,
									clipList, lv_main, false);
							lv_main.setAdapter(clipAdapter);
							// Takes the load-more cursor from the adapter's continue clip.
							continueId = clipAdapter.getContinueClipUseContinueID().getContinuedId();
							cancleProgress();
						}
					});
				}
			}
		}).start();
		pager.setOnPageChangeListener(pagerChangeListener);
		pager.setOnTouchListener(topicListner);
		// A daemon timer, so it does not keep the process alive; onDestroy cancels it.
		timer=new Timer(true);
		// First tick after 4000 ms, then every 4000 ms. TimerTask runs on the timer's own thread,
		// so the page change is posted to the UI thread.
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				// 定时轮播，在主线程中切换页面
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Advances the carousel by one page. Past the last page it jumps
						// back to page 0 without animation; otherwise it animates to the next
						// page.
						int pagerIndex=pager.getCurrentItem();
						pagerIndex++;
						// For example, with 3 pages on page 2 the index becomes 3, which is at
						// least 3, so it wraps to page 0.
						if(pagerIndex>=pager.getAdapter().getCount()){
							pagerIndex=0;
							pager.setCurrentItem(pagerIndex,false);	
						}else{
							pager.setCurrentItem(pagerIndex,true);
						}
					}
				});

			}
			

		},4000,4000);
		// TopicTask(false) reads the carousel from the database and TopicTask(true) from the
		// network; whichever posts last leaves its data in the pager. A RejectedExecutionException
		// skips every task after the one that failed to start.
		try{
			if(isBestClip)
				new LoadClipListTask().execute();
			new TopicTask().execute(false);
			new TopicTask().execute(true);
		}catch(RejectedExecutionException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the visible rows each time the screen returns to the foreground.
		if (clipAdapter != null) {
			clipAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the stored album clips: deletes all best clips, then inserts each clip marked
	 * ALBUM_CLIP with the album id. A null list leaves storage untouched. It is called from a
	 * background thread in LoadClipListTask and from the UI thread in RefreshTask.
	 */
	private void saveClipList(List<Clip> clipList){
		if (clipList != null) {
			BestClipCenter bestClipCenter = new BestClipCenter(mContext);
			bestClipCenter.deleteAllBestClip();
			ClipCenter clipCenter = new ClipCenter(getApplicationContext());
			for (Clip clip : clipList) {
				clip.setClipType(Clip.ALBUM_CLIP);
				clip.setbGuid("d78d22c5030d45329f65357b5b10ed72");
				clipCenter.insertClip(clip);
			}
		}
	}
	public AdapterView.OnItemClickListener onItemClipListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Position 0 does nothing. The footer, shown while more clips may come, is two below
			// the adapter count and loads more; any other position opens its clip (below two
			// header rows).
			if (position != 0) {
				// For example, if the parent's count is 33, position 31 loads more (when the
				// adapter has more), and position 5 opens clip index 3.
				if (position + 2 == parent.getAdapter().getCount() && clipAdapter.isHasMore()) {
					loadMoreList();
				} else {
					Clip clip = clipAdapter.getClipList().get(position - 2);
					Intent intent = new Intent(mContext,
							ClipContentActivity.class);
					if(ConnChangeBcReceiver.refreshNetworkState(mContext)==ConnChangeBcReceiver.OTHER_NETWORK_CONNECTED){
                    	ConnChangeBcReceiver.setAutoLoadClipImageNoneWifi(mContext, ConnChangeBcReceiver.getAutoLoadClipImageNoneWifi(mContext));
                    }
					intent.putExtra("ClipID", clip.getId());
					intent.putExtra("ClipTitle", clip.getTitle());
					intent.putExtra("ClipContentBrief",
							clip.getContentBrief());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The content screen gets the adapter's full list through GlobalCache, not
					// just the tapped clip.
					GlobalCache.sharedCache().setSelectClips(clipAdapter.getClipList());
					mContext.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * A linear search for view in views; a view that is not found also returns 0, the same as the
	 * first page.
	 */
	int getPageIndex(View view) {
		int index = 0;
		for (int i = 0; i < views.size(); i++) {
			if (view == views.get(i)) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 加载更多。
	private void loadMoreList() {
		// loadMoreBegin puts the adapter into its loading state. If the executor rejects the task,
		// the flag and adapter state are restored so the footer can be tapped again.
		if (mLoadMoreTask) {
			if (clipAdapter != null) {
				clipAdapter.loadMoreBegin();
			}
			mLoadMoreTask = false;
			try {
				new LoadMoreTask().execute();
			} catch (RejectedExecutionException e) {
				mLoadMoreTask = true;
				clipAdapter.reloadEnd();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancleProgress();
		// Stops the carousel ticks so no page changes are posted after destroy.
		timer.cancel();
		isBestClip = true;
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens ExitActivity, which decides whether the app closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent intent=new Intent(this,ExitActivity.class);
			 startActivity(intent);
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void needRefreash(){
		// Runs the same refresh as a pull-down, without updating the last-updated label.
		new RefreshTask().execute(true);
	}
	public void cancleProgress(){
		MainActivity.stopRefreashAnimation();
		progress.cancelProgress();
	}

	/**
	 * Fetches CLIP_NUM older clips after the adapter's continue cursor. It reports the outcome as
	 * a "ret" string in the Bundle, which onPostExecute turns into adapter updates and a toast.
	 */
	private class LoadMoreTask extends AsyncTask<Boolean, Void, Bundle> {
		public List<Clip> moreclipList;
		String tmpOldestId = "";
		String tmpContinueId = "";

		@Override
		protected Bundle doInBackground(Boolean... params) {
			Bundle retBundle = new Bundle();
			if(continueId.endsWith("-1")){
				retBundle.putString("ret", "NO_DATA");
				return retBundle;
			}

			// The request cursor comes from the adapter's continue clip; the continueId field only
			// decides the end check above.
			Clip continueClip   = clipAdapter.getContinueClipUseContinueID();
			tmpContinueId = continueClip.getContinuedId();
			Bundle bundle = NetInterface.getClipsOfAlbum(getApplicationContext(),"d78d22c5030d45329f65357b5b10ed72",tmpContinueId, tmpOldestId, CLIP_NUM);
			String errorMsg = bundle.getString("ErrorMsg");
			
			// A non-empty ErrorMsg means NETWORK_ERROR; a missing ClipStrings list means NO_DATA.
			if (null != errorMsg && (errorMsg.length()!=0)) {
				retBundle.putString("ret", "NETWORK_ERROR");
			} else {
				List<String> jsonStrings = bundle.getStringArrayList("ClipStrings");
				if(jsonStrings==null){
					retBundle.putString("ret", "NO_DATA");
				}else{
				  moreclipList = Json2ObjectUtil.getClipFromJson(jsonStrings);
				  retBundle.putString("ContinueId", bundle.getString("ContinueId"));
				  retBundle.putString("ret", "GET_MORE_SUCCESS");
				}
			}
			return retBundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			Toast toast = Toast.makeText(SelectionsActivity.this, R.string.no_new_jianke,
					Toast.LENGTH_SHORT);
			String ret = result.getString("ret");
			if (ret.endsWith("GET_MORE_SUCCESS")) {
				// Sorted by Clip's natural order before being appended one by one.
				Collections.sort(moreclipList);
				for (Clip clip : moreclipList) {
					clipAdapter.addClip(clip);
				}
				clipList.addAll(moreclipList);
				// Fewer than 25 results tells the adapter there is nothing more. For example, 18
				// returned stops further loading, while 27 or 30 keeps the footer active.
				if (moreclipList.size() < 25) {
					clipAdapter.loadMoreDataChanged(true);
				} else {
					clipAdapter.loadMoreDataChanged(false);
				}
				toast.setText(getResources().getString(R.string.get)
						+ moreclipList.size()
						+ getResources().getString(R.string.newjianbao));
			} else if (ret.endsWith("WRONG_DATA")) {
				toast.setText(getResources().getString(R.string.get_exception));
			} else if (ret.endsWith("NO_DATA")) {
				clipAdapter.loadMoreDataChanged(true);
				toast.setText(getResources().getString(R.string.nodata_exception));
			} else if (ret.endsWith("NETWORK_ERROR")) {
				toast.setText(getResources().getString(R.string.jianke_net_exception));
			} else {
				toast.setText(getResources().getString(R.string.parase_exception));
			}
			// Every outcome ends here, so the guard is released and the adapter leaves its loading
			// state even after errors.
			mLoadMoreTask = true;
			clipAdapter.reloadEnd();
			toast.show();
		}
	}

	/**
	 * Asks for up to 25 clips newer than the adapter's latest continued id; with no adapter yet
	 * the id stays empty.
	 */
	private class RefreshTask extends AsyncTask<Boolean, Void, Bundle> {
		public List<Clip> clipList;
		String tmpOldestId = "";
		String tmpContinueId = "";

		@Override
		protected Bundle doInBackground(Boolean... params) {
			Bundle retBundle = new Bundle();
			Clip oldestClip = clipAdapter == null ? null : clipAdapter.getLatestClipUseContinueID();

			if (oldestClip != null) {
				tmpOldestId = oldestClip.getContinuedId();
			}
			
			Bundle bundle = NetInterface.getClipsOfAlbum(getApplicationContext(),"d78d22c5030d45329f65357b5b10ed72",
					tmpContinueId, tmpOldestId, 25);
			String errorMsg = bundle.getString("ErrorMsg");
			
			if (null != errorMsg && (errorMsg.length()!=0)) {
				retBundle.putString("ret", "NETWORK_ERROR");
			} else {
				List<String> jsonStrings = bundle.getStringArrayList("ClipStrings");
				if(jsonStrings==null){
					retBundle.putString("ret", "NO_DATA");
				}else{
				  clipList = Json2ObjectUtil.getClipFromJson(jsonStrings);
				  retBundle.putString("ContinueId", bundle.getString("ContinueId"));
				  retBundle.putString("ret", "UPDATE_SUCCESS");
				}
			}
			return retBundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			// The progress view is cancelled and the pull header closed for every outcome,
			// including errors.
			cancleProgress();
			Toast toast = Toast.makeText(SelectionsActivity.this, R.string.no_new_jianke,
					Toast.LENGTH_SHORT);
			String ret = result.getString("ret");
			mPullRefreshListView.onRefreshComplete();
			if (ret.endsWith("UPDATE_SUCCESS")) { // 数据更新成功，
				Collections.sort(clipList);
				
				// With no adapter yet, an empty one is created and the cursor is taken from this
				// response.
				if (clipAdapter == null) {
					SelectionsActivity.this.clipList = new ArrayList<Clip>();
					clipAdapter = new ClipAdapter(SelectionsActivity.this,
							SelectionsActivity.this.clipList, lv_main, false);
					lv_main.setAdapter(clipAdapter);
					continueId = result.getString("ContinueId");
				}
				// For example, 10 new clips are prepended to the existing list, but 25 replace it
				// and reset the load-more cursor.
				if (clipList.size() >= 25) { // 如果成功获取到了新的简壳，且大于25个；
												// 则不更新旧数据，重新保存当前获取的简壳；
					clipAdapter.clear();
					continueId = result.getString("ContinueId");
				}
				clipAdapter.insertClipAtFront(clipList);
				clipAdapter.notifyDataSetChanged();
				// Persists the adapter's whole list, which replaces the stored album clips.
				saveClipList(clipAdapter.getClipList());
				
				toast.setText(getResources().getString(R.string.have)
						+ clipList.size()
						+ getResources().getString(R.string.newupdate));
			} else if (ret.endsWith("WRONG_DATA")) {
				toast.setText(getResources().getString(R.string.get_exception));
			} else if (ret.endsWith("NO_DATA")) {
				toast.setText(getResources().getString(R.string.no_new_jianke));
			} else if (ret.endsWith("NETWORK_ERROR")) {
				toast.setText(getResources().getString(R.string.jianke_net_exception));
			} else {
				toast.setText(getResources().getString(R.string.parase_exception));
			}
			toast.show();
		}
	}

	
	/**
	 * First network load of CLIP_NUM clips. doInBackground parses the clips to save them, and
	 * onPostExecute parses the same strings again from the returned Bundle to display them.
	 */
	private class LoadClipListTask extends AsyncTask<Void, Void, Bundle> {
		@Override
		protected Bundle doInBackground(Void... params) {
			Bundle bundle = NetInterface.getClipsOfAlbum(getApplicationContext(),"d78d22c5030d45329f65357b5b10ed72", CLIP_NUM,false);
			String errorMsg = bundle.getString("ErrorMsg");
			
		if (errorMsg == null || (errorMsg.length()==0)) {
					// 表示成功获取到了数据，设置数据。
					continueId = bundle.getString("ContinueId");
					List<String> jsonStrings = bundle.getStringArrayList("ClipStrings");
					if(jsonStrings==null || jsonStrings.size()==0)
						return bundle;
					List<Clip> clipList = Json2ObjectUtil.getClipFromJson(jsonStrings);
					saveClipList(clipList);
				}
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			isBestClip = true;
			String ret = result.getString("ErrorMsg");
			
		if (ret==null || (ret.length()==0)) {
				// 表示成功获取到了数据，设置数据。
				continueId = result.getString("ContinueId");
				List<String> jsonStrings = result.getStringArrayList("ClipStrings");
				// An empty result returns before cancleProgress, so the progress view stays unless
				// the database thread or a refresh cancels it.
				if(jsonStrings==null || jsonStrings.size()==0)
					return;
				clipList = Json2ObjectUtil.getClipFromJson(jsonStrings);
				lv_main = mPullRefreshListView.getRefreshableView();
				// An existing adapter, usually created from the database cache, has its contents
				// replaced by the network list.
				if (clipAdapter != null) {
					clipAdapter.clear();
					clipAdapter.addClips(clipList);
					clipAdapter.notifyDataSetChanged();
				}else{
					clipAdapter = new ClipAdapter(SelectionsActivity.this,clipList, lv_main, false);
					lv_main.setOnItemClickListener(onItemClipListener);
					lv_main.setAdapter(clipAdapter);
				}
				cancleProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isBestClip = false;
		}
	}
	
	/**
	 * Supplies one SelectionTopicFregment per picture clip, built from its image URL; titles are
	 * always empty. The state adapter lets off-screen fragments be destroyed with their state
	 * saved.
	 */
	class TopicPagerAdapter extends FragmentStatePagerAdapter implements
	TitleProvider {
		PicClipList imageurls;
		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

	@Override
	public String getTitle(int position) {
		return "";
	}
	/**
	 * A null list is replaced with a new PicClipList, so imageurls itself is never null.
	 */
	public TopicPagerAdapter(FragmentManager fm, Context context,
			PicClipList imageurls) {
		super(fm);
		if (imageurls != null)
			this.imageurls = imageurls;
		else {
			this.imageurls = new PicClipList();
		}

	}

	/**
	 * Swaps the data in place and notifies the pager.
	 */
	public void setTopic(PicClipList collectList) {
		this.imageurls = collectList;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return imageurls.picClipList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return SelectionTopicFregment.newInstance(imageurls.picClipList.get(position).imageUrl);
	}

}
	/**
	 * A true argument fetches all picture clips through PicClipCenter.getAllPicClip, and false
	 * reads them from the database. Caught exceptions are stored in mThr and error, and the task
	 * returns null.
	 */
	class TopicTask extends AsyncTask<Boolean, Void, PicClipList> {
		Throwable mThr = null;
		String error = null;

		@Override
		protected PicClipList doInBackground(Boolean... params) {
			PicClipCenter collectClipCenter = new PicClipCenter(mContext);
			PicClipList collectClipList = null;

			try {
				if (params[0] == true) {
					collectClipList = collectClipCenter.getAllPicClip(mContext,false);
				} else {
					collectClipList = collectClipCenter.getPicClipFromDB();
				}
			} catch (ZalraBexApiException e) {
				mThr = e;
				error = getResources().getString(R.string.nogetjianbao);
				e.printStackTrace();
			} catch (ZalraBexIOException e) {
				mThr = e;
				error =  getResources().getString(R.string.nogetjianbao);
				e.printStackTrace();
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getResources().getString(R.string.accessneterror);
				e.printStackTrace();
			}

			return collectClipList;
		}

		@Override
		protected void onPostExecute(PicClipList collectList) {
			super.onPostExecute(collectList);
			// A null or empty result keeps whatever the carousel already shows.
			if (collectList == null || collectList.picClipList==null || collectList.picClipList.size()==0)
				return;
			// A fresh adapter is installed rather than calling setTopic, which puts the pager back
			// on page 0; the title and dots are reset to page 0 to match.
			mPagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(),
					SelectionsActivity.this, collectList);
			mCollectList = collectList;
			mTitleTv.setText(mCollectList.picClipList.get(0).title);
			pager.setAdapter(mPagerAdapter);
			initPoint();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
