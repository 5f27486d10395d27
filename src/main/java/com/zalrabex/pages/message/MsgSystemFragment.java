/*
 * Shows the messages of the type returned by getType, first from a copy saved as JSON under
 * getSaveTag, then from the network. The network fetch also overwrites that saved copy. Subclasses
 * change only getType and getSaveTag to reuse all of this for another message kind. Tapping a row
 * reads a URLType from the message body and opens a matching screen. The row after the last
 * message loads the next page through the adapter's ContinueId, as in the private message list.
 */
package com.zalrabex.pages.message;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageListItem;
import com.zalrabex.net.NetUtils;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.pages.UserInfoActivity;
import com.zalrabex.pulltorefresh.library.PullToRefreshListView;
import com.zalrabex.util.SaveWithJson;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.EmptyView;
import com.zalrabex.view.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSystemFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private MessageAdapter adapter;
	
	protected PullToRefreshListView pullListView = null;
	protected static final String SHOW_IMAGE = "SHOW_IMAGE";
	protected boolean refreshDown = true;
	protected ProgressView progress;
	protected boolean showImage = true;
	protected EmptyView emptyView = null;
	private boolean mTask = true;
	/**
	 * The list currently shown, from the cache or the network; onItemClick indexes into it.
	 */
	private MessageList messageList = null;
	private boolean mLoadMoreTask = true;
	
	private ListView listView;
	
	private boolean isResume = false;

	public MsgSystemFragment() {

	}
	
	public String getType(){
		return "3";
	}
	
	public String getSaveTag(){
		return "MsgSystemTag";
	}
	
	public static Fragment newInstance(){
		return new MsgSystemFragment();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SHOW_IMAGE defaults to true when there are no arguments or no such key.
		Bundle args = getArguments();
		if (args != null)
			showImage = args.getBoolean(SHOW_IMAGE, true);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		isResume = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_system_message, null);
		
		listView = (ListView) v.findViewById(R.id.privatemessageList);
		
		listView.setDivider(getResources().getDrawable(R.drawable.line_board));
		listView.setOnItemClickListener(this);
		
		listView.setSelector(R.color.transparent);
		
		// 先显示本地缓存的消息
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The saved JSON is read off the UI thread. Gson yields null when there is no
				// saved copy, and then nothing is shown from the cache.
				String json = SaveWithJson.getDataWithGson(getActivity(), getSaveTag());
				Gson gson = new Gson();
				final MessageList cached = gson.fromJson(json, new TypeToken<MessageList>(){}.getType());
				// This check skips the UI-thread hop when the network list is already in place;
				// the check inside covers a result that arrives in between.
				if(cached != null && adapter == null)
				{
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The saved copy is shown only while no list is shown yet.
							if(adapter != null)
								return;
							messageList = cached;
							adapter = new MessageAdapter(getActivity(), listView, messageList);
							listView.setAdapter(adapter);
						}
					});
				}
			}
		}).start();
		
		// The network load runs alongside the cache read. Its result always replaces the adapter,
		// so fresh data wins over the saved copy whichever finishes first.
		if(mTask){
			new LoadSystemMessage().execute();
		}
		
		return v;
	}
	
	private void showProgress(){
	}
	
	private void cancelProgress(){
	}
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The row one past the last message is the load-more row; e.g. with 25 messages, position
		// 25 loads more.
		if(messageList != null && position == messageList.messageList.size()){
			//点击底部加载更多
			loadMoreList();	
		}else{
			try {
				MessageListItem mMessageItem = messageList.messageList.get(position);
				JSONObject object = new JSONObject(mMessageItem.Body);
				// The body must be JSON with a URLType key, and the Board, Clip and Other types
				// also need URL. A missing key throws JSONException, which is logged and opens
				// nothing.
				String URLType = object.getString("URLType");

				String imgUrl;
				if(TextUtils.isEmpty(mMessageItem.FromUserImage)){
					imgUrl = mMessageItem.ToUserImage;
				}else{
					imgUrl = mMessageItem.FromUserImage;
				}
				// An empty URLType, or one outside the four handled values, opens nothing.
				if(!"".equals(URLType)){
					if("Board".equals(URLType)){
						String URL = object.getString("URL");
						Intent albumPageIntent = new Intent(getActivity(), AlbumPageActivity.class);
				    	albumPageIntent.putExtra("ALBUM", URL);
				    	albumPageIntent.putExtra("showsub", true);
				    	getActivity().startActivity(albumPageIntent);
					}else if("User".equals(URLType)){
						Intent intent = new Intent(getActivity(), UserInfoActivity.class);
						intent.putExtra("userInfo_name", mMessageItem.FromUserName);
						intent.putExtra("userInfo_portrait", imgUrl);
						intent.putExtra("userInfo_id", mMessageItem.FromUserGuid);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(intent);
					}else if("Clip".equals(URLType)){
						String URL = object.getString("URL");
						Intent intent = new Intent(getActivity(), ClipContentActivity.class);
						intent.putExtra("ClipID", URL);
						// Before the clip screen starts, a one-item list holding a Clip whose
						// bGuid and id are both the URL is put in the global cache.
						List<Clip> list = new ArrayList<Clip>();
						Clip clip = new Clip();
						clip.setbGuid(URL);
						clip.setId(URL);
						list.add(clip);
						GlobalCache.sharedCache().setSelectClips(list);
						getActivity().startActivity(intent);
					}else if("Other".equals(URLType)){
						String URL = object.getString("URL");
						Uri uri = Uri.parse(URL);
						// ACTION_VIEW on the parsed URL lets the system pick an app to handle it.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadMoreList(){
		if(mLoadMoreTask){
			if(adapter!=null)
				adapter.loadMoreBegin();
			try{
				// execute runs onPreExecute, which clears mLoadMoreTask, before the executor can
				// reject the task, so a rejection restores the flag and the adapter's loading
				// state here.
				new LoadMoreTask().execute();
			}catch(RejectedExecutionException e){
				mLoadMoreTask = true;
				adapter.reloadEnd();
			}
		}
	}
	
	/**
	 * 加载更多消息
	 */
	private class LoadMoreTask extends AsyncTask<Boolean, Void, MessageList>{
		
		private boolean netError = false;
		
		@Override
		protected MessageList doInBackground(Boolean... param) {
			MessageList subMessageList = null;
			
			try {
				// The request carries this fragment's message type and the ContinueId stored from
				// the last page.
				subMessageList = NetUtils.getMessageList(getActivity(),getType(),adapter.getMessageList().ContinueId);
			} catch (HttpException e) {
				netError = true;
			}
			return subMessageList;
		}
		
		@Override
		protected void onPostExecute(MessageList subMessageList) {
			super.onPostExecute(subMessageList);
			
			// Nothing to show once the screen has closed while this loaded.
			if(getActivity() == null)
				return;
			Toast toast = Toast.makeText(getActivity(), R.string.no_more_message, Toast.LENGTH_SHORT);
			if(netError)
				toast.setText(R.string.operate_net_error);
			if(subMessageList != null){
				
				for(int i = 0; i < subMessageList.messageList.size(); i++){
					adapter.addMessageItem(subMessageList.messageList.get(i));
				}
				adapter.getMessageList().ContinueId = subMessageList.ContinueId;
				// A page of fewer than 25 items passes true, and 25 or more passes false; e.g. 10
				// new items pass true.
				if(subMessageList.messageList.size() < 25){
					adapter.loadMoreDataChanged(true);
				}else{
					adapter.loadMoreDataChanged(false);
				}
				toast.setText(getResources().getString(R.string.get) + 
						subMessageList.messageList.size() + 
						getResources().getString(R.string.newmessage));
			}
			
			mLoadMoreTask = true;
			toast.show();
			adapter.reloadEnd();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadMoreTask = false;
		}
	}
	
	/**
	 * 加载消息并保存到本地
	 */
	private class LoadSystemMessage extends AsyncTask<Void, Void, MessageList>{
		
		@Override
		protected MessageList doInBackground(Void... param) {
			
			try {
				MessageList fetched = NetUtils.getMessageList(getActivity(),getType(), "");
				// The fetched first page is saved under getSaveTag before returning, so the next
				// onCreateView can show it from the cache. A failed fetch saves nothing.
				SaveWithJson.saveDataWithGson(getActivity(), fetched, getSaveTag());
				return fetched;
			} catch (HttpException e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(MessageList subMessageList) {
			super.onPostExecute(subMessageList);
			
			// Restoring the flag lets a later onCreateView start another load.
			mTask = true;
			
			cancelProgress();
			
			// Nothing to show once the screen has closed while this loaded.
			if(getActivity() == null)
				return;
			if(subMessageList == null){
				Toast.makeText(getActivity(), R.string.operate_net_error, Toast.LENGTH_LONG).show();
			}else{
				// Setting messageList keeps onItemClick indexing the same list the new adapter
				// shows.
				messageList = subMessageList;
				adapter = new MessageAdapter(getActivity(), listView, subMessageList);
				listView.setAdapter(adapter);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTask = false;
			showProgress();
		}
	}
	
}
