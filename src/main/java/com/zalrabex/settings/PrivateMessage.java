/*
 * Shows the user's private messages in a ListView. On creation, LoadUserMessage fetches the first
 * page in the background behind a progress toast and installs a PrivateMessageAdapter over the
 * result. Tapping the footer row starts LoadMoreTask, which fetches the next page from the stored
 * ContinueId, appends it through the adapter and decides whether the footer stays. Tapping any
 * other row opens PrivateMessageTopic with the whole list and the tapped position. The mTask and
 * mLoadMoreTask flags are cleared while their task runs.
 */
package com.zalrabex.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.models.MessageList;
import com.zalrabex.net.NetUtils;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;

import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;

public class PrivateMessage extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Cleared in onPreExecute of LoadUserMessage and set again in onPostExecute and onDestroy;
	 * onCreate starts the load only when it is true.
	 */
	private boolean mTask = true;
	private MessageList messageList = null;
	private ListView listView;
	private PrivateMessageAdapter adapter;
	private CustomToast mPgToast;
	/**
	 * Cleared while a LoadMoreTask runs, so repeated footer taps do not start a second page load.
	 */
	private boolean mLoadMoreTask = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatemessage);
		listView = (ListView) findViewById(R.id.privatemessageList);
		listView.setDivider(getResources().getDrawable(R.drawable.line_board));
		listView.setOnItemClickListener(this);
		listView.setSelector(R.color.transparent);
		if (mTask)
			new LoadUserMessage().execute();
	}

	// 获取回复信息
	private class LoadUserMessage extends AsyncTask<Void, Void, MessageList> {

		@Override
		protected MessageList doInBackground(Void... params) {
			MessageList list = null;
			try {
				// An empty continuation id requests the first page. This field and the adapter
				// share this object, so later appends grow messageList too.
				messageList = NetUtils.getMessageList(PrivateMessage.this, "");
				list = messageList;
			} catch (HttpException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(MessageList result) {
			super.onPostExecute(result);
			mTask = true;
			if (mPgToast != null && mPgToast.isShown())
				mPgToast.cancel();
			// An HttpException is swallowed and leaves the result null, which shows the network
			// error toast.
			if (result == null)
				Toast.makeText(PrivateMessage.this, R.string.operate_net_error, Toast.LENGTH_LONG).show();
			else {
				adapter = new PrivateMessageAdapter(PrivateMessage.this, listView, result);
				listView.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(R.string.inload);
			mTask = false;
		}
	}

	// 显示进度框
	private void showProgress(int id) {
		if (mPgToast == null)
			mPgToast = Utils.createProgressCustomToast(id, PrivateMessage.this);
		mPgToast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTask = true;
		if (mPgToast != null && mPgToast.isShown())
			mPgToast.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at index size because the adapter's list and messageList are the same
		// object; for example, with 25 messages the footer is position 25.
		if (position == messageList.messageList.size()) {
			loadMoreList();
		} else {
			Intent intent = new Intent(this, PrivateMessageTopic.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("message", messageList);
			bundle.putInt("currentPosition", position);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void loadMoreList() {
		if (mLoadMoreTask) {
			if (adapter != null)
				adapter.loadMoreBegin();
			try {
				new LoadMoreTask().execute();
			} catch (RejectedExecutionException e) {
				mLoadMoreTask = true;
				adapter.reloadEnd();
			}
		}
	}

	private class LoadMoreTask extends AsyncTask<Boolean, Void, MessageList> {

		@Override
		protected MessageList doInBackground(Boolean... params) {
			MessageList mblist = null;
			try {
				// The ContinueId from the previous page tells the server where the next page
				// starts.
				String continueId = adapter.getMessageList().ContinueId;
				mblist = NetUtils.getMessageList(PrivateMessage.this, continueId);
			} catch (HttpException e) {
			}
			return mblist;
		}

		@Override
		protected void onPostExecute(MessageList result) {
			super.onPostExecute(result);
			Toast toast = Toast.makeText(PrivateMessage.this, R.string.no_more_message, Toast.LENGTH_SHORT);
			if (result != null) {
				for (int i = 0; i < result.messageList.size(); i++) {
					adapter.addMessageItem(result.messageList.get(i));
				}
				String continueId = result.ContinueId;
				// Stored on the shared list so that the next LoadMoreTask continues after this
				// page.
				adapter.getMessageList().ContinueId = continueId;
				// A page shorter than 25 counts as the last one: for example, 10 messages pass
				// true, which removes the footer, while exactly 25 keep it.
				if (result.messageList.size() < 25) {
					adapter.loadMoreDataChanged(true);
				} else {
					adapter.loadMoreDataChanged(false);
				}
				// The toast text joins the get string, the number of new messages and the
				// newmessage string.
				toast.setText(getResources().getString(R.string.get) + result.messageList.size() + getResources().getString(R.string.newmessage));
			} else {
				toast.setText(R.string.operate_net_error);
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
}
