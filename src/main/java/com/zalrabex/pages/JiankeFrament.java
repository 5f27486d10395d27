/*
 * Shows one of two subscription views, chosen by mPosition: 0 gives a pull-to-refresh grid of
 * subscribed albums, 1 gives a pull-to-refresh list of clips from the subscription feed.
 * onCreateView inflates the layout for that mode, and onResume wires it through initGridView or
 * initListView. Those methods start AsyncTasks that build a request URL or parameter list, call
 * the network layer in the background and apply the result on the UI thread. The tasks share
 * fragment fields: GetDataTaskRun and mAlbumLoadMoreTask mark a clip or album task in flight,
 * continueId carries the clip paging cursor between loads, and isActive, cleared in onStop, makes
 * each task's onPostExecute skip its UI work. cancelProgress hides both progress views and stops a
 * top refresh animation only once no matching task is marked running.
 */
package com.zalrabex.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.business.CollectClipCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshGridView;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.MainActivity;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.models.Category;
import com.zalrabex.models.Clip;
import com.zalrabex.models.CollectClipList;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.AlbumComparator;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.Constants;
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

/**
 * Create instances through newInstance so that mPosition is set before onCreateView runs; a
 * position other than 0 or 1 makes onCreateView inflate nothing and return null.
 */
public class JiankeFrament extends Fragment{
	
	
	/**
	 * Used as both the key and the value of an extra on the album page intent, marking that the
	 * page was opened from this subscription grid.
	 */
	public static final String SUBSCRIPTION = "SUBSCRIPTION";
	//获取专辑的消息类型
	public static final String[] FETCH_ALBUM_MSGTYPE={"","GetBoardHome","GetFollowingBoardList","GetCreatedBoardList"};
	//订阅的专辑
	public static final int SUBSCRIBE_ALBUM=2;
	//用户创建的专辑
	public static final int USER_CREATED_ALBUM=3;
	
	/**
	 * Bundle keys under which onSaveInstanceState stores mContent and mPosition, so that
	 * onCreateView can restore the same mode after the fragment is recreated.
	 */
	protected static final String KEY_CONTENT = "TestFragment:Content";
	protected static final String KEY_POSITION = "TestFragment:Position";
	
	protected Context mContext;
	/**
	 * Id given to cateSubs; its value is sent as the ChannelId query parameter of album requests,
	 * for example ChannelId=-100.
	 */
	protected final int FAKE_CATEGORY_ID=-100;
	protected Category cateSubs;
	/**
	 * MaxCount sent with each album request, so one response can hold up to 960 albums.
	 */
	public static final int GET_ALBUM_NUM=960;
	protected PullToRefreshGridView mPullRefreshGridView;
	protected GridView album_gv;
	protected SubscriptionGridViewAdapter albumAdapter;
	/**
	 * Backing list for the grid; a non-empty CollectAlbumTask result replaces it, and
	 * CollectMoreAlbumTask appends to it and re-sorts it.
	 */
	protected List<Album> albumList;
	protected TextView noSubscribeTv;
	
	/**
	 * Paging cursor for clip load-more, taken from the adapter's continue clip or from the
	 * server's ContinueId; a value ending in -1 makes GetDataTask2 stop paging without a request.
	 */
	protected String continueId ="";
	protected PullToRefreshListView mPullRefreshListView;
	/**
	 * Created fresh in LoadMoreTask.onPreExecute, filled in its doInBackground and read in its
	 * onPostExecute.
	 */
	public List<Clip> refreshClipList;
	// Clip-related
	public List<Clip> clipList;
	/**
	 * Clips read from the local database for the first fill of the list; this list becomes
	 * mclipAdapter's initial data.
	 */
	public List<Clip> dbClipList;
	protected ListView listView ;
	/**
	 * clipAdapter is read only by LoadMoreTask; mclipAdapter backs the visible list and is the
	 * adapter that GetDataTask2 and the click listener use.
	 */
	protected ClipAdapter clipAdapter =null;
	protected  ClipAdapter mclipAdapter = null;
	protected ProgressView progressClip=null;
	protected ProgressView progressAlbum=null;
	
	protected int mPosition;
	/**
	 * Set from the USER_LOGIN_INFO preferences in initListView; saveClipList scopes stored clips
	 * by it, so that method relies on initListView having run first.
	 */
	protected String userGuidString = null;
	public static final int BATCH_ALBUM_NUM=35;

	Boolean refreash=false;
	public static final int INIT_LOAD=0; 
	public static final int MORE_LOAD=1;
	public static final int REFRESH_LOAD=2;
	protected String mContent = "";
	public static final int CONTINUE_ID = 12;	
	protected Album clickedAlbum;
	/**
	 * Stores content and position directly on the instance, and onSaveInstanceState carries them
	 * across recreation from then on.
	 */
	public static JiankeFrament newInstance(String content, int position) {
		JiankeFrament fragment = new JiankeFrament();
		fragment.mContent = content;
		fragment.mPosition = position;
		return fragment;
	}
	/**
	 * Only the position is stored, so mContent keeps its empty default.
	 */
	public static JiankeFrament newInstance(int tag, int position) {
		JiankeFrament fragment = new JiankeFrament();
		fragment.mPosition = position;
		return fragment;
	}
	
	/**
	 * True from GetDataTask2.onPreExecute until its onPostExecute; every start of GetDataTask2 in
	 * this class checks it first, so clip requests do not overlap.
	 */
	protected Boolean GetDataTaskRun =false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		mContext = getActivity();
		// Saved state takes precedence over the values set by newInstance, so a recreated fragment
		// keeps its mode.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_POSITION)) {
			mPosition = savedInstanceState.getInt(KEY_POSITION);
		}
		// Only the views are looked up here; listeners and data loading are set up in onResume
		// through initGridView or initListView, which need these fields to be non-null.
		if(mPosition == 0){
			v = inflater.inflate(R.layout.subscription_album_layout, null);
			

			noSubscribeTv = (TextView) v.findViewById(R.id.no_subscribe_tv);
			progressAlbum=(ProgressView) v.findViewById(R.id.subscribe_album_progress);
			
			mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.subscription_album_gv);
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			
			
		}else if (mPosition == 1) {
			v = inflater.inflate(R.layout.subscription_clip_layout, null);
			mPullRefreshListView = ((PullToRefreshListView) v.findViewById(R.id.xinl2));
			progressClip=((ProgressView) v.findViewById(R.id.subscribe_clip_progress));
			
			
		}
		
		return v;
	}
	@Override
	public void onDestroy() {
		// Hides the progress views and stops the top refresh animations unless a task is still
		// marked as running.
		cancelProgress();
		super.onDestroy();
	}
	/**
	 * Runs on each onResume in clip mode: installs the pull listener, fills the list from the
	 * database the first time the adapter is empty, and starts a network refresh when the database
	 * returned nothing or on the app's first start.
	 */
	protected void initListView() {
		mPullRefreshListView.setShowIndicator(false);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener( onItemClipListener );
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
			
				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Pull-down passes (false, true), a refresh that asks only for clips after the
				// newest one shown when the adapter has a clip.
				if(!GetDataTaskRun) 
					new GetDataTask2().execute(false,true);//下拉刷新
			}

			@Override
			public void onPullUpToRefresh() {
				// Pull-up only updates the label; older clips are loaded by tapping the footer
				// row, which calls loadMoreList.
				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

			}
		});
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		// The adapter survives across onResume calls, so a non-empty one is only redrawn rather
		// than reloaded from the database.
		if(mclipAdapter == null || mclipAdapter.getCount() ==0){
			userGuidString = mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE).getString("UserGuid", null);
			//从DB中读取数据
			dbClipList = Utils.getAlbumOfSelectionClipFromDB(25, mContext, userGuidString);
			if(dbClipList==null){
				dbClipList=new ArrayList<Clip>();
			}		

			mclipAdapter = new ClipAdapter(mContext, dbClipList,listView,false);
			listView.setAdapter(mclipAdapter);
	
			if(dbClipList.size()>0){//订阅有数据，取消进度
				cancelProgress();
			}
			else{//开启获取数据task
				// With an empty database the cursor starts at the adapter's continue clip, or at
				// "0" when there is none; then a forced refresh (true, true) fetches the newest
				// page.
				Clip next = mclipAdapter.getContinueClipUseContinueID();
				if(next == null)
					continueId = "0";
				else
					continueId = next.getContinuedId();
				try{
					if(!GetDataTaskRun)
					new GetDataTask2().execute(true,true);//首次刷新
				}catch (RejectedExecutionException e){

				}
			}
		}else{
			//数据有更新
			mclipAdapter.notifyDataSetChanged();
		}
			// execute runs onPreExecute synchronously on this thread, so GetDataTaskRun is already
			// true here if the refresh above was started; this refresh is then skipped and
			// firstStart stays set until a later call can start it.
			if(GlobalCache.firstStart && !GetDataTaskRun ){
			new GetDataTask2().execute(true,true); //首次刷新
			GlobalCache.firstStart = false;
		}
		
	}
	/**
	 * Runs on each onResume in grid mode; albumList is replaced by a new empty list every time,
	 * while an adapter that already holds items is kept.
	 */
	protected void initGridView() {
		album_gv = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		album_gv.setNumColumns(3);
		album_gv.setOnItemClickListener(albumLstener);
		albumList = new ArrayList<Album>();
		if(albumAdapter == null ||albumAdapter.getCount() ==0){
			albumAdapter = new SubscriptionGridViewAdapter(mContext, album_gv, albumList);
			album_gv.setAdapter(albumAdapter);
			}
		// Placeholder category whose id becomes the ChannelId parameter of the album URL.
		cateSubs = new Category(this.FAKE_CATEGORY_ID, "SUBSCRIBE_ALBUM_CATE");

		try
		{
			// mAlbumLoadMoreTask is false while an album task is in flight, so this load starts
			// only when none is; its true argument lets an empty result show noSubscribeTv.
			if(mAlbumLoadMoreTask){
				new CollectAlbumTask().execute(true);//首次加载
				
			}
		}catch (RejectedExecutionException e){

		}
		// 引导用户添加专辑
		new Thread(new Runnable() {
			public void run() {

				// GuideUtil.firstStart runs off the UI thread, and AsyncTask.execute must be
				// called on the UI thread, so the task is started through runOnUiThread.
				boolean guide=GuideUtil.firstStart(getActivity());
				if(guide){
					getActivity().runOnUiThread(new Runnable(){
						public void run() {
							new CollectAlbumTask().execute(false);
						}
					});
				}
			}
		}).start();
		// This load is started on every call, without the guard, so one onResume can start up to
		// three album loads.
		new CollectAlbumTask().execute(false);//初始化获取专辑
	}
	
	/**
	 * Builds the form parameters of a GetFeedHome request with Board set to Private; UserGuid is
	 * read from preferences on each call and is null when no login was stored. LoadMoreTask calls
	 * it with MaxCount 25.
	 */
	protected List<NameValuePair> getParamsList(String ContinuedId,String OldestId,int MaxCount){
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String userGuidString = mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE).getString("UserGuid", null);
		paramsList.add(new BasicNameValuePair("MsgType","GetFeedHome"));
		paramsList.add(new BasicNameValuePair("Board","Private"));
		paramsList.add(new BasicNameValuePair("ContinueId",ContinuedId));
		paramsList.add(new BasicNameValuePair("OldestId", OldestId));
		paramsList.add(new BasicNameValuePair("MaxCount", MaxCount+""));
		paramsList.add(new BasicNameValuePair("Source","2"));
		paramsList.add(new BasicNameValuePair("UserGuid",userGuidString));
		return paramsList;
	}
	/**
	 * Same GetFeedHome request as getParamsList, but with an empty ClipId in place of Board and
	 * MaxCount passed as text; GetDataTask2 sets either OldestId for a refresh or ContinueId for a
	 * load-more and leaves the other empty.
	 */
	protected List<NameValuePair> getParamsList2(String ContinuedId,String OldestId, String MaxCount){
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String userGuidString = mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE).getString("UserGuid", null);
		paramsList.add(new BasicNameValuePair("MsgType","GetFeedHome"));
		paramsList.add(new BasicNameValuePair("ClipId",""));
		paramsList.add(new BasicNameValuePair("ContinueId",ContinuedId));
		paramsList.add(new BasicNameValuePair("OldestId", OldestId));
		paramsList.add(new BasicNameValuePair("MaxCount", MaxCount));
		paramsList.add(new BasicNameValuePair("Source","2"));
		paramsList.add(new BasicNameValuePair("UserGuid",userGuidString));
		return paramsList;
	}
	
	/**
	 * Replaces the user's stored subscription clips with the given list: it deletes them all
	 * first, then inserts each clip tagged as ALBUM_CLIP and owned by userGuidString. A null list
	 * returns before anything is deleted, while an empty list deletes everything and inserts
	 * nothing.
	 */
	protected void saveClipList( List<Clip> clips ){
		if(clips == null)
			return ;
		JianKeDB db = null;
		if(db == null)
			db = JianKeDB.getInstance(mContext);
		//删除所有订阅的
		db.deleteAllSubscriptionClip(1,userGuidString);
		List<Clip> clipList = clips;
		ClipCenter clipCenter = new ClipCenter(mContext);
		if(clipList != null && clipList.size() != 0){
			for(int i=0;i<clipList.size();i++){
				Clip c = clipList.get(i);
				c.setClipType(Clip.ALBUM_CLIP);
				c.setbGuid(userGuidString);
				clipCenter.insertClip(c);
			}
		}
	}
	/**
	 * Removes, in place, each later album whose bguid equals an earlier one and keeps the first;
	 * j-- re-checks the index that the removal shifted. Example: bguids a,b,a,a; with i=0 it
	 * removes index 2, then the new index 2, leaving a,b. Returns the same list, or null for null.
	 */
	protected List<Album> deleteRepeate(List<Album> list){
		if(list == null)
			return null;
		for(int i=0 ;i<list.size();i++){
			for(int j = i+1;j<list.size();j++){
				if(list.get(i).bguid.equals(list.get(j).bguid)){
					list.remove(j);
					j--;
				}
			}
		}
		return list;
	}
	/**
	 * Set in onStart and cleared in onStop; each task's onPostExecute checks it and drops its UI
	 * work while the fragment is stopped.
	 */
	private boolean isActive = true;
	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("stop");
		isActive = false; 
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume rebuilds the listeners and starts loads for the current mode, so returning
		// to the fragment reloads it.
		if(mPosition==0)
			initGridView();
		else if(mPosition==1)
			initListView();
	}
	/**
	 * Lets other code reload the current mode: a non-forced album reload in grid mode, or a forced
	 * clip refresh in list mode when no clip task is running.
	 */
	public void needRefresh(){
		if(mPosition==0)
			new CollectAlbumTask().execute(false);
		else if(mPosition==1){
			if(!GetDataTaskRun)
				new GetDataTask2().execute(true,true);
		}
		
	}
	/**
	 * Passes the album's fields as separate extras plus the clickedAlbum field itself; when called
	 * from albumLstener that field is the same album.
	 */
	protected void startAlbumPage(Album album){
		if (album != null) {
			Intent intent = new Intent(mContext, AlbumPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ALBUM", album.bguid);
			intent.putExtra("album_name", album.name);
			intent.putExtra("album_image_url", album.image_url);
			intent.putExtra("editor_num", album.editor_num);
			intent.putExtra("clip_num", album.clip_num);
			intent.putExtra("clip_view_count", album.clip_view_count);
			intent.putExtra("follower_num",album.flollower_num);
			intent.putExtra("follow_relationship",album.follow_relationship);
			intent.putExtra(SUBSCRIPTION, SUBSCRIPTION);
			intent.putExtra("album",clickedAlbum);
			intent.putExtra("isLoad",true);
			mContext.startActivity(intent);
			
		}
	}
	
	/**
	 * Grid pull listener, installed only after a non-empty album load: pull-down reruns
	 * CollectAlbumTask(false) and pull-up appends the next page through CollectMoreAlbumTask.
	 */
	protected PullToRefreshBase.OnRefreshListener2 mRefreshAlbumListenerBoth=new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			if(mPullRefreshGridView != null){
				String curTime = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);									
				mPullRefreshGridView.setLastUpdatedLabel(mContext.getString(R.string.update_by) + curTime);
			}
			try
			{
				new CollectAlbumTask().execute(false);
			}catch (RejectedExecutionException e){

			}
		}

		@Override
		public void onPullUpToRefresh() {
			if(mPullRefreshGridView != null){
				String curTime = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);									
				mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);										
				mPullRefreshGridView.setLastUpdatedLabel(mContext.getString(R.string.update_by) + curTime);
			}
			try
			{
				new CollectMoreAlbumTask().execute();
			}catch (RejectedExecutionException e){

			}
		}
	};
	/**
	 * Builds the GetFollowingBoardList URL by plain concatenation, without URL encoding. Example:
	 * cateId "-100", continueId 0 and fetchNum 960 give
	 * ?MsgType=GetFollowingBoardList&UserGuid=<guid>&ChannelId=-100&MaxCount=960&ContinueId=0&Source=2.
	 */
	public String getFetchCateAlumUrl(String cateId ,int continueId,int fetchNum){
		String msgType = FETCH_ALBUM_MSGTYPE[SUBSCRIBE_ALBUM];
		String url = "http://www.service.example/VFanRequest.ashx" + "?MsgType="+msgType;

		String userGuidString = mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE).getString("UserGuid", null);
		url = url+"&UserGuid="+userGuidString;
		url = url+"&ChannelId="+cateId;
		url = url+"&MaxCount="+fetchNum;
		url = url+"&ContinueId="+continueId;
		url = url+"&Source="+"2";
		return url;
	}
	
	/**
	 * Same query as getFetchCateAlumUrl but without the ChannelId parameter.
	 */
	public String getFetchMoreAlumUrl(int continueId,int fetchNum){
		String msgType = FETCH_ALBUM_MSGTYPE[SUBSCRIBE_ALBUM];
		String url = "http://www.service.example/VFanRequest.ashx" + "?MsgType="+msgType;

		String userGuidString = mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE).getString("UserGuid", null);
		url = url+"&UserGuid="+userGuidString;
		url = url+"&MaxCount="+fetchNum;
		url = url+"&ContinueId="+continueId;
		url = url+"&Source="+"2";
		return url;
	}
	
	/**
	 * Set false in both album tasks' onPreExecute and true in their onPostExecute; initGridView
	 * reads it to skip its first load, and cancelProgress reads it to keep the album animation
	 * running.
	 */
	protected boolean mAlbumLoadMoreTask=true;
	
	/**
	 * Loads the subscribed albums from offset 0 and replaces the grid's list; the Boolean argument
	 * is passed to getCollectAllAlbum and, when true, lets an empty result show noSubscribeTv.
	 */
	class CollectAlbumTask extends AsyncTask<Boolean, Void, AlbumList> {

		Throwable mThr = null;
		String error = null;
		// Each task keeps the argument it was started with; the next task may run before this one ends.
		Boolean refreash;
		@Override
		protected AlbumList doInBackground(Boolean... params) {
			CollectAlbumCenter center = new CollectAlbumCenter(mContext);
			AlbumList collectAlbumList = null;
			refreash=params[0];
			try {
				
				// ContinueId 0 with MaxCount 960 asks for the full list rather than a page.
				collectAlbumList = center.getCollectAllAlbum(refreash, mContext, getFetchCateAlumUrl(cateSubs.id+"" , 0 ,GET_ALBUM_NUM), true, true);
				
				
			} catch (ZalraBexApiException e) {
				// Failures are recorded for onPostExecute to report; API and IO failures share one
				// message, and parse failures get another.
				mThr = e;
				error = getActivity().getString(R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error = getActivity().getString(R.string.nogetjianbao);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getActivity().getString(R.string.accessneterror);
			}
			return collectAlbumList;
		}
		@Override
		protected void onPostExecute(AlbumList collectAlbumList) {
			super.onPostExecute(collectAlbumList);
			// mAlbumLoadMoreTask goes true before cancelProgress is reached, so the album
			// animation can stop.
			if(isActive){
				mAlbumLoadMoreTask=true;
				mPullRefreshGridView.onRefreshComplete();
				if (mThr != null) {
					cancelProgress();
					Toast.makeText(mContext,error,Toast.LENGTH_SHORT).show();
				}
				if (mThr == null) {
					if (collectAlbumList!= null) {
						// Empty result: the adapter is given the empty list, and noSubscribeTv is
						// shown only for a load started with true.
						if(collectAlbumList == null || collectAlbumList.size()==0){
							
								cancelProgress();
								albumAdapter.setmAlbumList(collectAlbumList);
								albumAdapter.notifyDataSetChanged();
								if(refreash){
									noSubscribeTv.setVisibility(View.VISIBLE);
								}
								
						}else{
							noSubscribeTv.setVisibility(View.GONE);
							albumList = collectAlbumList;
							//用于添加专辑的按钮专辑
							Album addAlbum=new Album();
							// The tile with bguid -1 is the add-album button: albumLstener sends a
							// tap on it to discovery instead of an album page. It is appended
							// after the server's albums.
							addAlbum.bguid="-1";
							addAlbum.image_url="assets://ic_album_add.png";
							addAlbum.name=getActivity().getString(R.string.discovery);
							albumList.add(addAlbum);
							mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							// The refresh listener is attached only once a non-empty list has
							// loaded.
							mPullRefreshGridView.setOnRefreshListener(mRefreshAlbumListenerBoth);
							albumAdapter.setmAlbumList(albumList);
							albumAdapter.notifyDataSetChanged();
							cancelProgress();						
							}
					} else {
						Toast.makeText(mContext,error,Toast.LENGTH_SHORT).show();
						
					}
				}	
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.startRefreashAnimation(MainActivity.Refresh.TYPE_GetAlbum);//开启顶部刷新图标
			mAlbumLoadMoreTask=false;
		}

	}
	/**
	 * Fetches the next album page with the adapter's current count as ContinueId, removes
	 * duplicate bguids within that page, appends the rest to albumList and re-sorts the whole list
	 * with AlbumComparator.
	 */
	class CollectMoreAlbumTask extends AsyncTask<Void, Void, AlbumList> {

		Throwable mThr = null;
		String error = null;
		@Override
		protected AlbumList doInBackground(Void... params) {
			CollectAlbumCenter center = new CollectAlbumCenter(mContext);
			AlbumList collectAlbumList = null;
			try {
				// The offset is the adapter's list size, which includes the add-album tile when
				// present: 10 albums plus the tile gives ContinueId 11.
				int coninuedID=albumAdapter.getAlbumList().size();
				collectAlbumList = center.getCollectAllAlbum(false, mContext, getFetchCateAlumUrl(cateSubs.id+"" , coninuedID ,GET_ALBUM_NUM), true, false);
				
			}catch (ZalraBexApiException e) {
				mThr = e;
				error = getActivity().getString(R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getActivity().getString(R.string.accessneterror);
			}
		
			return collectAlbumList;
		}
		@Override
		protected void onPostExecute(AlbumList collectAlbumList) {
			super.onPostExecute(collectAlbumList);
			if(isActive){
				mPullRefreshGridView.onRefreshComplete();
				mAlbumLoadMoreTask=true;
				if (mThr == null) {
					
					if(collectAlbumList != null && collectAlbumList.size()!=0){
						// Duplicates are removed only within the new page; its albums are not
						// compared with those already in albumList.
						collectAlbumList=(AlbumList) deleteRepeate(collectAlbumList);
						mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						mPullRefreshGridView.setOnRefreshListener(mRefreshAlbumListenerBoth);
						int num = collectAlbumList.size();
						
						if(num > 0){
							for(final Album c : collectAlbumList){
								albumList.add(c);
								
							}
						}
						AlbumComparator comp = new AlbumComparator();
						Collections.sort(albumList,comp);
						albumAdapter.setmAlbumList(albumList);
						albumAdapter.notifyDataSetChanged();
						
					}else{
						mPullRefreshGridView.onRefreshComplete();
					}
				}else {
					mPullRefreshGridView.onRefreshComplete();
				}	
				cancelProgress();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.startRefreashAnimation(MainActivity.Refresh.TYPE_GetAlbum);//开启顶部刷新图标
			mAlbumLoadMoreTask=false;
		}
		
	}
	/**
	 * Each grid cell's tag holds its Album, and the tag, not the position, selects the album.
	 */
	public AdapterView.OnItemClickListener albumLstener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			clickedAlbum = (Album) view.getTag();

			if(clickedAlbum != null){
				if (clickedAlbum.bguid.equals("-1")){
					MainActivity.go2Discovery(Constants.ActivityAnim.none) ;
				}
				else{
					// The album's unread clip count is reset to "0" before its page opens.
					clickedAlbum.uncheckclipcount="0";
					startAlbumPage(clickedAlbum);
				}

			}
		}
	};
	/**
	 * 下一页clip
	 */

	protected void loadMoreList() {
		// Puts the footer into its loading state, then starts a get-more GetDataTask2 (false,
		// false); if the executor rejects the task, reloadEnd restores the footer.
		if(mclipAdapter!=null){
			mclipAdapter.loadMoreBegin();
		}
		try{
			if(!GetDataTaskRun)
			new GetDataTask2().execute(false,false);//更多刷新
		}catch (RejectedExecutionException e){
			mclipAdapter.reloadEnd();
		}
	}
	/**
	 * Requests 25 clips after clipAdapter's continue clip and keeps in refreshClipList only those
	 * that clipAdapter does not already contain, compared with contains and so with Clip.equals;
	 * onPostExecute sorts and appends them. Fewer than 25 kept clips marks the list as fully
	 * loaded.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, CollectClipList> {
		Throwable mThr = null;
		String error = null;
		
		@Override
		protected CollectClipList doInBackground(Void... params) {
			
			CollectClipCenter center = new CollectClipCenter(mContext);
			CollectClipList collectClipList = null;
			try {
				collectClipList = center.getCollectAllClipFromNet(false, mContext, "http://www.service.example/VFanRequest.ashx", true,getParamsList(clipAdapter.getContinueClipUseContinueID().getContinuedId(),"",25));
				List<Clip> clipListInAdapter=clipAdapter.getClipList();
				if (collectClipList != null && collectClipList.collectClipListItems != null) {
					for (int i = 0; i < collectClipList.collectClipListItems.size(); i++) {
						Clip tmpClip = collectClipList.collectClipListItems.get(i);
						if(!clipListInAdapter.contains(tmpClip))
							refreshClipList.add(tmpClip);
					}
				}
			} catch (ZalraBexApiException e) {
				
				mThr = e;
				error = getActivity().getString(R.string.nogetjianbao);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error =  getActivity().getString(R.string.nogetjianbao);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getActivity().getString(R.string.accessneterror);
			}
			return collectClipList;
		}

		@Override
		protected void onPostExecute(CollectClipList clipList) {
			super.onPostExecute(clipList);
			if(isActive){
			Toast toast = Toast.makeText(mContext, getString(R.string.no_new_jianke), Toast.LENGTH_SHORT);

			if (mThr == null) {
				int num = 0;
				Collections.sort(refreshClipList);

				num = refreshClipList.size();
				
				if(num > 0){
					for(final Clip c : refreshClipList){
						clipAdapter.addClip(c);		
					}
					
					if(refreshClipList.size()<25){
						clipAdapter.loadMoreDataChanged(true);//数据已全部加载
					}else{
						clipAdapter.loadMoreDataChanged(false);//数据未全部加载
					}
					
					toast.setText(getActivity().getString(R.string.get)
							+ refreshClipList.size()
							+ getActivity().getString(R.string.newjianbao));
				}else{
					clipAdapter.loadMoreDataChanged(true);//数据已全部加载
					toast.setText(getActivity().getString(R.string.no_new_jianke));					
				}
			} else {
				toast.setText(error);
			}
			toast.show();
			cancelProgress();
			clipAdapter.reloadEnd();	
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.startRefreashAnimation(MainActivity.Refresh.TYPE_GetClip);//开启顶部刷新图标
			refreshClipList = new ArrayList<Clip>();
		}
	}
	/**
	 * Rows map to mclipAdapter's list shifted by one: with 25 clips, positions 1 to 25 open clips
	 * 0 to 24, and position 26, the footer, calls loadMoreList.
	 */
	public AdapterView.OnItemClickListener onItemClipListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View current,
				int position, long id) {
			// position 0 is the list header, so the clip is at position - 1;
			// positions past the clip list are the footer
			
			if (position != 0) {
				// load more Clip if needed
				
				if (position  - 1
						 >= mclipAdapter.getClipList().size()) {
					loadMoreList();
				} else {
					// start activity to continue
					Clip clip = mclipAdapter.getClipList().get(position-1);
					Intent intent = new Intent(mContext,
							ClipContentActivity.class);
					
					if (ConnChangeBcReceiver.refreshNetworkState(mContext) == ConnChangeBcReceiver.OTHER_NETWORK_CONNECTED) {
						ConnChangeBcReceiver.setAutoLoadClipImageNoneWifi(mContext, ConnChangeBcReceiver.getAutoLoadClipImageNoneWifi(mContext));
					}
					
					intent.putExtra("ClipID", clip.getId());
					intent.putExtra("ClipTitle", clip.getTitle());
					intent.putExtra("ClipContentBrief", clip.getContentBrief());
					// The whole visible list is shared through GlobalCache, while the chosen
					// clip's id, title and brief go in the intent.
					GlobalCache.sharedCache().setSelectClips(mclipAdapter.getClipList());
					
					mContext.startActivity(intent);
					
				}
			}
		}
	};
	/**
	 * Arguments are (forceLatest, update): update true refreshes the top of the list, and false
	 * loads the next older page. doInBackground returns a Bundle whose ret string selects the
	 * branch in onPostExecute, and it also writes the clipList and continueId fields that
	 * onPostExecute then reads.
	 */
	protected class GetDataTask2 extends AsyncTask<Boolean, Void, Bundle> {
		public List<Clip> clipsInDB=null;
		public Boolean ifObiviousGetLatest;
		public Boolean ifUpdateOrGetMore;
		@Override
		protected Bundle doInBackground(Boolean... param) {
			Bundle resultBundle = new Bundle();
			List<NameValuePair> paramsList;
			ifObiviousGetLatest=param[0];
			ifUpdateOrGetMore=param[1];//ture为更新数据，false为获取更多
			
			if(ifUpdateOrGetMore){//刷新
				Clip chooseClip= null;
				if(mclipAdapter !=null){
					chooseClip = mclipAdapter.getLatestClipUseContinueID();
				}			
				// A forced refresh, or an adapter with no clips, sends no ids and gets the newest
				// page; otherwise OldestId is the newest clip's continue id.
				if(chooseClip == null || ifObiviousGetLatest)
				{
					paramsList = getParamsList2("", "", "25");//没有Clip、无参数
				}
				else{
					
					paramsList = getParamsList2("", chooseClip.getContinuedId(), "25");//有Clip、OldestId。
				}
			}else{//获取更多数据
				// A cursor ending in -1 ends paging: the task returns NO_DATA without a network
				// call.
				if(continueId.endsWith("-1")){
					resultBundle.putString("ret", "NO_DATA");
					return resultBundle;
				}
				else{
					// mclipAdapter is set in initListView, which runs before the footer that
					// starts a get-more can be tapped.
					Clip next = mclipAdapter.getContinueClipUseContinueID();
					continueId = next == null ? "" : next.getContinuedId();//有Clip、ContinuedId。
				}
				paramsList = getParamsList2(continueId, "", "25");
			}
		
			String url = "http://www.service.example/VFanRequest.ashx";
			Bundle bundle = NetInterface.HttpRequest(mContext, url, true, paramsList);
			
			
			// The network status is checked by suffix, so any ret ending in SUCCESS goes on to
			// parsing.
			if( bundle.getString("ret").endsWith("SUCCESS") ){
				// The field is replaced on the worker thread; onPostExecute reads it after
				// doInBackground has returned.
				clipList = new ArrayList<Clip>();
				String retData = bundle.getString("data");
				try {
					JSONObject jsonObjectRoot = new JSONObject(retData);
					
					// getString throws JSONException when Error is missing, which leads to the
					// JSONEXCEPTION result.
					String tmpError = jsonObjectRoot.getString("Error").toString();
					if( tmpError==null || tmpError.length() ==0  ){
						
						JSONArray jsonArrayItemsMobile = jsonObjectRoot.getJSONArray("ItemsMobile");
						
						if(jsonArrayItemsMobile == null || jsonArrayItemsMobile.length() == 0 )
						{
							resultBundle.putString("ret", "NO_DATA");
						}else{
							for(int i = 0; i < jsonArrayItemsMobile.length(); i ++)
							{
								JSONObject obj = jsonArrayItemsMobile.getJSONObject(i);
								String clipStr = obj.toString();
								Clip c = Json2ObjectUtil.getClipFromJson(clipStr);
								clipList.add(c);
								
								if( clipList.size() == 0){
									resultBundle.putString("ret", "NO_DATA");
									return resultBundle;
								}	
							}
							// Only the get-more path moves the continueId cursor; a refresh puts
							// the server's ContinueId into the bundle instead.
							if(ifUpdateOrGetMore){//更新数据返回，并存入数据库
								resultBundle.putString("ContinueId", jsonObjectRoot.getString("ContinueId").toString());
								resultBundle.putString("ret", "UPDATE_SUCCESS");
							}else{//获取更多返回
								continueId = jsonObjectRoot.getString("ContinueId").toString();
								resultBundle.putString("ret", "GET_MORE_SUCCESS");
							}
			
						}
					}else{
						resultBundle.putString("ret", "WRONG_DATA");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultBundle.putString("ret", "JSONEXCEPTION");
					
				}
				
			}else{
				resultBundle.putString("ret", "NETWORK_ERROR");
			}
			return resultBundle;
			
		}
		
		@Override
		protected void onPostExecute(Bundle resultBundle) {
			// Cleared before the isActive check, so a task that finishes while the fragment is
			// stopped still lets the next one start, and before cancelProgress so the clip
			// animation stops.
			GetDataTaskRun=false;
			if(isActive){
			mPullRefreshListView.onRefreshComplete();

			Toast toast = Toast.makeText(mContext, R.string.no_new_jianke, Toast.LENGTH_SHORT);
			String ret = resultBundle.getString("ret");

			
			// Branches test by suffix and UPDATE_SUCCESS is tested first; GET_MORE_SUCCESS does
			// not end with it. JSONEXCEPTION matches no branch and reaches the final else.
			if( ret.endsWith("UPDATE_SUCCESS") )
			{
				//更新成功
				
				if(clipList.size()>=25 || ifObiviousGetLatest){// no OldestId: the newest page, which replaces the rows
					mclipAdapter.clear();
					// A full page may have older clips behind it, as after a load-more.
					mclipAdapter.loadMoreDataChanged(clipList.size() < 25);
				}
				if(clipList.size() > 0 ){
					toast.setText( getActivity().getString(R.string.get) + clipList.size() + getActivity().getString(R.string.newjianbao));
				}
				mclipAdapter.insertClipAtFront( clipList );
				mclipAdapter.notifyDataSetChanged();
				// The merged rows, so a refresh with only a few new clips keeps the older ones stored.
				saveClipList(mclipAdapter.getClipList());


				GuideUtil.guidPage((Activity) mContext);
				toast.show();
				//加载成功
			}else if ( ret.endsWith("GET_MORE_SUCCESS") ){
				//更多成功
				Collections.sort(clipList);
				// Clips are sorted by Clip's natural order and appended after the existing rows;
				// fewer than 25, for example 12, calls loadMoreDataChanged(true), while a full 25
				// leaves more to load.
				int num = clipList.size();

				if(num > 0){
					for(final Clip c : clipList){
						mclipAdapter.addClip(c);		
					}
					
					if(clipList.size()<25){
						mclipAdapter.loadMoreDataChanged(true);//数据已全部加载
					}else{
						mclipAdapter.loadMoreDataChanged(false);//数据未全部加载
					}
					
					toast.setText(getActivity().getString(R.string.get)
							+ clipList.size()
							+ getActivity().getString(R.string.newjianbao));
				}else{
					mclipAdapter.loadMoreDataChanged(true);//数据已全部加载	
				}
				toast.show();
				
				if(mclipAdapter != null) {
					mclipAdapter.reloadEnd();
				}	
				
			
			}else if ( ret.endsWith("WRONG_DATA") ){
				toast.setText( getActivity().getString(R.string.get_exception) );
				toast.show();
				// Only a get-more put the footer into its loading state through loadMoreList, so
				// only that path calls reloadEnd.
				if(!ifUpdateOrGetMore) mclipAdapter.reloadEnd();
			}else if ( ret.endsWith("NO_DATA") ){
				toast.setText( getActivity().getString(R.string.nodata_exception));
				toast.show();
			}else if ( ret.endsWith("NETWORK_ERROR") ){
			toast.setText( getActivity().getString(R.string.jianke_net_exception) );
			toast.show();
			if(!ifUpdateOrGetMore) mclipAdapter.reloadEnd();
			}else if( ret.endsWith("READ_HISTORY_DATA") ){
				Collections.sort(clipsInDB);
				for(final Clip c : clipsInDB){
					List<Clip> clipListInAdapter=mclipAdapter.getClipList();
					if(!clipListInAdapter.contains(c))
						mclipAdapter.addClip(c);
					mclipAdapter.notifyDataSetChanged();				
				}
				toast.setText( getActivity().getString(R.string.readhistory) );
			}else if( ret.endsWith("NO_MORE_HISTORY_DATA") ){
				toast.setText( getActivity().getString(R.string.nohistory) );
			}
			else{
				toast.setText( getActivity().getString(R.string.parase_exception) );
				toast.show();
				if(!ifUpdateOrGetMore) mclipAdapter.reloadEnd();
			}
			cancelProgress();
			super.onPostExecute(resultBundle);
			}
		}

		@Override
		protected void onPreExecute() {
			GetDataTaskRun=true;
			MainActivity.startRefreashAnimation(MainActivity.Refresh.TYPE_GetClip);//开启顶部刷新图标
			super.onPreExecute();
		}
	}
	
	/**
	 * Saves the mode and content under the keys that onCreateView reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_POSITION, mPosition);
	}
	/**
	 * Both progress views are cancelled on every call; the album animation stops only in grid mode
	 * when mAlbumLoadMoreTask is true, and the clip animation only in list mode when no
	 * GetDataTask2 is marked running.
	 */
	protected void cancelProgress() {
			if(progressAlbum != null){
			progressAlbum.cancelProgress();
			}
			if(progressClip != null){
				progressClip.cancelProgress();
			}
			if(mAlbumLoadMoreTask
					&& progressAlbum != null){
				MainActivity.stopRefreashAnimation(MainActivity.Refresh.TYPE_GetAlbum);//取消或暂停刷新
			} 
			if( progressClip != null
					&& !GetDataTaskRun){
				MainActivity.stopRefreashAnimation(MainActivity.Refresh.TYPE_GetClip);//取消或暂停刷新
			}
		
		}

}
