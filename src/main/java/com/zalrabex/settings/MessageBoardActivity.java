/*
 * Shows a message board, lets a logged-in user post to it, and pages in older messages. onCreate
 * starts LoadUserMessage, which fetches the first page and installs a MessageBoardAdapter. Tapping
 * the position just past the last item starts LoadMoreTask, keyed by that item's RowKey, and its
 * results are appended to the adapter. SendMessageTask posts text using the name and image
 * LoginActivity saved in USER_LOGIN_INFO, then inserts the message locally. mTask and
 * mLoadMoreTask act as busy flags, and mPgToast is the one progress toast shared by the tasks.
 */
package com.zalrabex.settings;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.models.MessageBoardList;
import com.zalrabex.models.MessageBoardListItems;
import com.zalrabex.net.NetUtils;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;

/**
 * 页面：留言板页面
 */
public class MessageBoardActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {
	private  ListView listView;
	private  MessageBoardAdapter adapter;
	/**
	 * True while no initial load is running. It is cleared in onPreExecute and set again in
	 * onPostExecute and onDestroy.
	 */
	private  boolean mTask = true;
	private CustomToast mPgToast;
	/**
	 * Written on the background thread by LoadUserMessage. The same object is handed to the
	 * adapter and read by onItemClick for paging.
	 */
	private  MessageBoardList messageBoardList = null;
	private EditText relypEt;
	private Button 	replyBt;
	private  boolean mLoadMoreTask = true; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board_layout);
		listView = (ListView) findViewById(R.id.privatemessageList);
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_board));
		listView.setOnItemClickListener(this);
		listView.setSelector(R.color.transparent);
		
		
		replyBt = (Button)findViewById(R.id.message_board_reply_bt);
		relypEt = (EditText)findViewById(R.id.message_board_reply_et);
		replyBt.setOnClickListener(replyButtonClickListener );
		
		if(mTask){//异步获取留言板数据
			new LoadUserMessage().execute();
		}
	}

	private  class LoadUserMessage extends AsyncTask<Void, Void, MessageBoardList>{
		protected MessageBoardList doInBackground(Void... params) {
			MessageBoardList list = null ;
			try{
				 messageBoardList = NetUtils
						.getMessageBoardList(MessageBoardActivity.this,"");
			}catch(HttpException e){
				return list ;
			}
			// A non-null error field from the server is treated like a failed request, returning
			// null so onPostExecute shows the network-error toast.
			if(messageBoardList.error != null){
				return list ;
			}
			list = 	 messageBoardList ;
			return list ;
		}
		protected void onPostExecute(MessageBoardList messageList){
			super.onPostExecute(messageList);
			mTask = true;
			if(mPgToast != null && mPgToast.isShown()){
					mPgToast.cancel();
			}
			if(messageList == null){
				Toast.makeText(MessageBoardActivity.this, R.string.operate_net_error, Toast.LENGTH_LONG).show();
			}else{
				//如果数据列表长度大于1,将当前最近消息的RowKey记录到配置文件中
				if(messageList.messageBoardListItems.size() > 1){
					String rowKey = messageList.messageBoardListItems.get(0).RowKey;
					SharedPreferences sp = MessageBoardActivity.this.getSharedPreferences("SETTINGS_NEW_MESSAGE", MODE_PRIVATE);
					SharedPreferences.Editor spEditor = sp.edit();
					spEditor.putString("MESSAGE_BOARD_ROWKEY", rowKey);
					spEditor.commit();
				}
				
				adapter = new MessageBoardAdapter(MessageBoardActivity.this,
						listView,messageBoardList);
				listView.setAdapter(adapter);
			}
		}
		protected void onPreExecute(){
			super.onPreExecute();
			showProgress(R.string.inload);
			mTask = false;
		}
	}
	
	private View.OnClickListener   replyButtonClickListener =new View.OnClickListener() {
		
		public void onClick(View v) {
			// The button is disabled only while this handler runs. The send itself continues
			// asynchronously after the button is re-enabled.
			v.setEnabled(false);
			String content = relypEt.getText().toString();
			SharedPreferences sp = getSharedPreferences(LoginActivity.USER_LOGIN_INFO, MODE_PRIVATE);
			String fromUserImage = sp.getString("UserImage","");
			String formUSerName = sp.getString("UserName", "");
			String appIdStr = Constants.APPID ;
			boolean logged_in = sp.getBoolean("logged_in", false);
			if(logged_in){
				// Empty text sends nothing and shows no message.
				if(content != null && content.equals("")){
					// 内容为空时不发送
				}else{
					try{
						new SendMessageTask().execute(formUSerName,fromUserImage,content, appIdStr);
					}catch(RejectedExecutionException e){
						
					}
				}
			}else{
				Toast toast = Toast.makeText(MessageBoardActivity.this, R.string.login_first,
                        Toast.LENGTH_SHORT);
                toast.show();
			}
			v.setEnabled(true);
		}
	};
	
	private class SendMessageTask extends AsyncTask<String, Void, Bundle>  {
		String senderName ;
		String senderImage ;
		String body ;
		String appIdStr ;
		@Override
		protected Bundle doInBackground(String... params) {
			senderName = params[0];
			senderImage = params[1];
			body = params[2];
			try {
				// The body is URL-encoded for the request and decoded again in onPostExecute for
				// local display. If encoding throws, the raw text is sent.
				body = URLEncoder.encode(body,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			appIdStr =  params[3];
			return NetUtils.messageBoardSendMessage(getApplicationContext(),senderName,senderImage,body);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if(mPgToast != null && mPgToast.isShown()){
				mPgToast.cancel();
			}
			if( result != null && "SUCCESS".equals(result.getString("ret"))){
				result.getString("data");
				
				relypEt.setText("");
				// On success the list is not reloaded. Instead a local item built from the sent
				// values is inserted at index 0 with an empty CreatedTime. This only happens if
				// the initial load created an adapter.
				MessageBoardListItems messageBoardListItem = new MessageBoardListItems();
				messageBoardListItem.FromUserImage = senderImage ;
				messageBoardListItem.Body =  URLDecoder.decode(body);
				messageBoardListItem.CreatedTime = "" ;
				messageBoardListItem.FromUserName = senderName;
				if(adapter != null){
					adapter.messageBoardList.messageBoardListItems.add(0, messageBoardListItem);
					adapter.refresh();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(R.string.send_message);
		}
	}
	
	/**
	 * Any visible progress toast is cancelled first, so only one is on screen at a time.
	 */
	private  void showProgress(int res){
		if(mPgToast != null && mPgToast.isShown()){
			mPgToast.cancel();
		}
		mPgToast = Utils.createProgressCustomToast(res, MessageBoardActivity.this);
		mPgToast.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTask = true; 
		if(mPgToast != null && mPgToast.isShown()){
			mPgToast.cancel();
		}
	}

	/**
	 * Only a tap on the position equal to the item count, one past the last message, triggers
	 * paging, with the last message's RowKey as the continuation key.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(position == messageBoardList.messageBoardListItems.size() ){
			String rowKey  = messageBoardList.messageBoardListItems.get(position - 1).RowKey;
			loadMoreList(rowKey);
    	}
	}


	
	
	private class LoadMoreTask extends AsyncTask<String, Void, MessageBoardList>{
		/**
		 * Separates a failed request from an empty page. The toast reads "no more messages" unless
		 * netError is set or items arrive.
		 */
		private boolean netError = false;
		@Override
		protected MessageBoardList doInBackground(String... params) {
			String rowKey = params[0];
			MessageBoardList subMessageList = null;
			try {
				subMessageList = NetUtils.getMessageBoardList(MessageBoardActivity.this,rowKey);
			} catch (HttpException e) {
				netError = true;
			}
			if(subMessageList != null && subMessageList.error != null){
				netError = true;
				subMessageList = null;
			}
			return subMessageList;
		}
		protected void onPostExecute(MessageBoardList subMessageList){
			super.onPostExecute(subMessageList);
			Toast toast = Toast.makeText(MessageBoardActivity.this,
                    netError ? R.string.operate_net_error : R.string.no_more_message, Toast.LENGTH_SHORT);
			if(subMessageList != null){
				for(int i = 0; i < subMessageList.messageBoardListItems.size() ;i++ ){
					adapter.addMessageItem( subMessageList.messageBoardListItems.get(i));
				}
				// A page of fewer than 19 items, for example 12, calls loadMoreDataChanged(true).
				// A full page of 19 or more calls it with false.
				if(subMessageList.messageBoardListItems.size() < 19){
					adapter.loadMoreDataChanged(true );
				}else{
					adapter.loadMoreDataChanged(false );
				}
				
				toast.setText(getResources().getString(R.string.get) + subMessageList.messageBoardListItems.size()  +
						getResources().getString(R.string.message_board_items));
			}
			mLoadMoreTask  = true ;
			toast.show();
			adapter.reloadEnd();
		}
		protected void onPreExecute(){
			super.onPreExecute();
			mLoadMoreTask  = false ;
		}
	}
	/**
	 * If the executor rejects the task, the busy flag and the adapter's loading state are reset so
	 * paging can be tried again.
	 */
	private void loadMoreList(String continuedID) {
		if (mLoadMoreTask) {
            if (adapter != null) {
                adapter.loadMoreBegin();
            }
            try{
            	new LoadMoreTask().execute(continuedID);
            }catch(RejectedExecutionException e ){
            	mLoadMoreTask = true ;
            	adapter.reloadEnd();
            }
		}
	}
}
