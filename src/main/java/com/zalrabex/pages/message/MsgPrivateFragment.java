/*
 * Shows private messages in a list. onCreateView sets up the list and starts LoadUserMessage,
 * which fetches the first page off the UI thread and installs a PrivateMessageAdapter for it.
 * Tapping the row after the last message runs LoadMoreTask, which appends the next page using the
 * ContinueId kept in the adapter's list. Tapping any other row opens PrivateMessageTopic. The
 * flags mTask and mLoadMoreTask keep a second copy of either task from starting while one runs.
 */
package com.zalrabex.pages.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.models.MessageList;
import com.zalrabex.net.NetUtils;
import com.zalrabex.pulltorefresh.library.PullToRefreshListView;
import com.zalrabex.settings.PrivateMessageAdapter;
import com.zalrabex.settings.PrivateMessageTopic;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.FetchClipAdapter;
import com.zalrabex.util.Utils;
import com.zalrabex.view.EmptyView;
import com.zalrabex.view.ProgressView;

import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;

public class MsgPrivateFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private PrivateMessageAdapter adapter;
	
	public static final int NetDataLoader = 0;
	protected PullToRefreshListView pullListView = null;
	protected static final String SHOW_IMAGE = "SHOW_IMAGE";
	protected boolean refreshDown = true;
	protected ProgressView progress;
	protected FetchClipAdapter fetchClipAdapter = null;
	protected boolean showImage = true;
	protected EmptyView emptyView = null;
	private CustomToast mPgToast;
	/**
	 * True while the first-page load may start; LoadUserMessage clears it in onPreExecute and sets
	 * it again when it finishes.
	 */
	private boolean mTask = true;
	private MessageList messageList = null;
	/**
	 * Same guard for LoadMoreTask, so at most one load-more request runs at a time.
	 */
	private boolean mLoadMoreTask = true;
	
	private ListView listView;
	
	private boolean isResume = false;

	public MsgPrivateFragment() {

	}

	public static MsgPrivateFragment newInstance(String Url) {
		return new MsgPrivateFragment();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_private_message, null);
		
		listView = (ListView) v.findViewById(R.id.privatemessageList);
		
		listView.setDivider(getResources().getDrawable(R.drawable.line_board));
		listView.setOnItemClickListener(this);
		listView.setSelector(R.color.transparent);
		
		if(mTask){
			new LoadUserMessage().execute();
		}
		
		return v;
	}
	
	/**
	 * The toast is built on the first call only, so later calls show it with the first call's text
	 * whatever res they pass.
	 */
	private void showProgress(int res){
		if(mPgToast == null){
			mPgToast = Utils.createProgressCustomToast(res, getActivity());
		}
		mPgToast.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Resetting the flag lets a later onCreateView start a fresh load.
		mTask = true;
		
		if(mPgToast != null && mPgToast.isShown()){
			mPgToast.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The row one past the last message is the load-more row: with 25 messages, rows 0 to 24
		// are messages and row 25 loads more.
		if(position == messageList.messageList.size()){
			//点击底部加载更多
			loadMoreList();	
		}else{
			Intent intent = new Intent(getActivity(), PrivateMessageTopic.class);
			Bundle bundle = new Bundle();
			// The whole list travels as a Serializable extra along with the tapped index, so the
			// topic screen gets every message and knows which one was chosen.
			bundle.putSerializable("message", messageList);
			bundle.putInt("currentPosition",position);
	    	intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	private void loadMoreList(){
		if(mLoadMoreTask){
			if(adapter!=null)
				adapter.loadMoreBegin();
			// execute runs onPreExecute, which clears mLoadMoreTask, before handing the task to
			// the executor. If the executor rejects it, the flag and the adapter's loading state
			// are restored here.
			try{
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
				// The ContinueId of the loaded pages is the cursor for the next page. An
				// HttpException yields null, which onPostExecute reports as a network error.
				subMessageList = NetUtils.getMessageList(getActivity(),adapter.getMessageList().ContinueId);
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
			
			// The toast starts with the "no more" text, or the network error, and is replaced by
			// the count only when a page arrived.
			Toast toast = Toast.makeText(getActivity(), R.string.no_more_message, Toast.LENGTH_SHORT);
			if(netError)
				toast.setText(R.string.operate_net_error);
			if(subMessageList != null){
				
				for(int i = 0; i < subMessageList.messageList.size(); i++){
					adapter.addMessageItem(subMessageList.messageList.get(i));
				}
				// Storing the new page's ContinueId makes the next load-more request continue
				// after it.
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
			
			// Restoring the flag lets another load-more start, and reloadEnd ends the state begun
			// by loadMoreBegin.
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
	 * 加载消息
	 */
	private class LoadUserMessage extends AsyncTask<Void, Void, MessageList>{
		
		@Override
		protected MessageList doInBackground(Void... param) {
			try {
				// The first page is requested with an empty ContinueId. On failure this returns
				// null before assigning, so messageList keeps its earlier value.
				messageList = NetUtils.getMessageList(getActivity(), "");
			} catch (HttpException e) {
				return null;
			}
			return messageList;
		}
		
		@Override
		protected void onPostExecute(MessageList subMessageList) {
			super.onPostExecute(subMessageList);
			
			mTask = true;
			
			// The progress toast is closed before the activity check, so it is cancelled even when
			// the screen has already gone.
			if(mPgToast != null && mPgToast.isShown()){
				mPgToast.cancel();
			}
			
			// Nothing to show once the screen has closed while this loaded.
			if(getActivity() == null)
				return;
			if(subMessageList == null){
				Toast.makeText(getActivity(), R.string.operate_net_error, Toast.LENGTH_LONG).show();
			}else{
				// A new adapter replaces any earlier one; LoadMoreTask later reads its list and
				// ContinueId for paging.
				adapter = new PrivateMessageAdapter(getActivity(), listView,subMessageList);
				listView.setAdapter(adapter);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTask = false;
			showProgress(R.string.inload);
		}
	}
	
}
