/*
 * Shows one private-message conversation chosen from a MessageList passed in the launching Intent,
 * loads its messages page by page over the network, and lets the user send new ones. The
 * conversation partner comes from the From fields of the chosen entry, or from the To fields when
 * From is empty, and that choice is repeated for guid, name and image wherever a request is built.
 * The flags mTask and mSendTask keep a second load or send from starting while one is running:
 * each task clears its flag in onPreExecute and sets it again in onPostExecute. All three tasks
 * share the progress toast mPgToast. Loaded pages live in a PrivateMessageTopicAdapter, and this
 * activity edits the adapter's MessageTopicList directly when it sends, resends or deletes a
 * message.
 */
package com.zalrabex.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageTopicList;
import com.zalrabex.models.MessageTopicListItem;
import com.zalrabex.net.NetInterface;
import com.zalrabex.net.NetUtils;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageTopic extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private Button button;
	private EditText editText;
	private TextView titleTv;
	private MessageList messageList;
	/**
	 * Index into messageList.messageList of the conversation on screen, read from the
	 * "currentPosition" extra.
	 */
	private int position;
	/**
	 * True while no load task is running; both onCreate and startMoreMessage check it before
	 * starting a load.
	 */
	private boolean mTask = true;
	/**
	 * True while no send task is running; onClick ignores taps while it is false.
	 */
	private boolean mSendTask = true;
	/**
	 * Context-menu item ids: TOP resends a failed message and BOTTOM deletes it.
	 */
	private final static int TOP = 1;
	private final static int BOTTOM = 2;
	/**
	 * Index in the adapter's data list of the failed message that was last long-pressed; -1 until
	 * one is chosen.
	 */
	private int currentPosition = -1;
	private PrivateMessageTopicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagetopiclayout);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching Intent must carry a MessageList under "message" and the index under
		// "currentPosition".
		messageList = (MessageList) bundle.getSerializable("message");
		position = bundle.getInt("currentPosition");
		String mode = bundle.getString("mode");
		titleTv = (TextView) findViewById(R.id.topicname);
		button = (Button) findViewById(R.id.topiccommit);
		listView = (ListView) findViewById(R.id.lvTopic);
		editText = (EditText) findViewById(R.id.topicet);
		if ("userinfo".equals(mode)) {
			editText.setHint(R.string.messagewithother);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView adapterView, View v,
					int position, long arg3) {
				adapterView.getSelectedItemPosition();
				// the first row is the "load more" row
				if (position == 0) {
					startMoreMessage();
				}
			}
		});
		if (TextUtils.isEmpty(messageList.messageList.get(position).FromUserName)) {
			titleTv.setText(messageList.messageList.get(position).ToUserName);
		} else {
			titleTv.setText(messageList.messageList.get(position).FromUserName);
		}
		button.setOnClickListener(this);
		if (mTask) {
			try {
				String uid;
				if (TextUtils
						.isEmpty(messageList.messageList.get(position).FromUserGuid)) {
					uid = messageList.messageList.get(position).ToUserGuid;
				} else {
					uid = messageList.messageList.get(position).FromUserGuid;
				}
				// The first page is requested with an empty continue id.
				new LoadMessageTopic().execute(uid);
			} catch (RejectedExecutionException e) {
			}
		}
	}

	private void startMoreMessage() {
		try {
			if (mTask) {
				if (adapter != null) {
					// Puts a spinner into the load-more row before the request starts; reloadEnd
					// removes it when the task finishes.
					adapter.loadMoreBegin();
				}
				// The ContinueId from the last page marks where the next older page begins and is
				// sent along with the partner guid.
				String continueId = adapter.messageTopicList.ContinueId;
				String uid;
				if (TextUtils
						.isEmpty(messageList.messageList.get(position).FromUserGuid)) {
					uid = messageList.messageList.get(position).ToUserGuid;
				} else {
					uid = messageList.messageList.get(position).FromUserGuid;
				}
				new LoadMoreMessageTopic().execute(uid, continueId);
			}
		} catch (RejectedExecutionException e) {
		}
	}

	private class LoadMessageTopic extends
			AsyncTask<String, Void, MessageTopicList> {
		@Override
		protected MessageTopicList doInBackground(String... params) {
			String otherGuid = params[0];
			MessageTopicList messageTopicList = null;
			try {
				messageTopicList = NetUtils.getMessageTpoicList(
						PrivateMessageTopic.this, "", otherGuid);
			} catch (HttpException e) {
			}
			return messageTopicList;
		}

		@Override
		protected void onPostExecute(MessageTopicList result) {
			super.onPostExecute(result);
			mTask = true;
			button.setClickable(true);
			if (mPgToast != null && mPgToast.isShown()) {
				mPgToast.cancel();
			}
			if (result == null) {
				Toast.makeText(PrivateMessageTopic.this, R.string.nomessagelist,
						Toast.LENGTH_LONG).show();
				// Even on failure an empty adapter is installed, so the send and context-menu
				// code, which read adapter.messageTopicList, have a list to work on.
				adapter = new PrivateMessageTopicAdapter(
						PrivateMessageTopic.this, listView,
						new MessageTopicList());
				if (listView != null) {
					listView.setAdapter(adapter);
				}
				return;
			} else {
				adapter = new PrivateMessageTopicAdapter(
						PrivateMessageTopic.this, listView, result);
				if (listView != null && adapter != null) {
					listView.setAdapter(adapter);
					// Stores the first page's continue id in the "SETTINGS_NEW_MESSAGE"
					// preferences under "PIRVATE_LETTER_ROWKEY".
					String continueID = adapter.messageTopicList.ContinueId;
					SharedPreferences sp = getSharedPreferences(
							"SETTINGS_NEW_MESSAGE", Context.MODE_PRIVATE);
					SharedPreferences.Editor spEditor = sp.edit();
					spEditor.putString("PIRVATE_LETTER_ROWKEY",
							continueID);
					spEditor.commit();
					// The long-press handler is attached only after a successful first load.
					listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// only failed messages get the resend/delete menu
							MessageTopicListItem item = (MessageTopicListItem) adapter.getItem(position);
							// Returning false lets the long press go on to the context menu
							// registered just above; returning true consumes it, so rows that are
							// not failed sends get no menu.
							if (item != null && item.isError) {
								registerForContextMenu(listView);
								// Stores the index in the data list rather than the row position,
								// because the row position is shifted by one when the load-more
								// row is shown.
								currentPosition = adapter.messageTopicList.messageTopicList.indexOf(item);
								return false;
							} else {
								return true;
							}
						}
					});
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the send button and shows the spinner; onPostExecute undoes both.
			mTask = false;
			button.setClickable(false);
			showProgress(R.string.inload);
		}
	}

	private CustomToast mPgToast;

	/**
	 * Cancels any visible progress toast before showing a new one, so only one is on screen at a
	 * time.
	 */
	private void showProgress(int id) {
		if (mPgToast != null && mPgToast.isShown()) {
			mPgToast.cancel();
		}
		mPgToast = Utils.createProgressCustomToast(id,
				PrivateMessageTopic.this);
		mPgToast.show();
	}

	private class LoadMoreMessageTopic extends
			AsyncTask<String, Void, MessageTopicList> {
		/**
		 * Set only when the request throws HttpException; it picks the error text for the closing
		 * toast.
		 */
		private boolean netError = false;
		@Override
		protected MessageTopicList doInBackground(String... params) {
			String otherGuid = params[0];
			String continueId = params[1];
			MessageTopicList messageTopicList = null;
			try {
				messageTopicList = NetUtils.getMessageTpoicList(
						PrivateMessageTopic.this, continueId, otherGuid);
			} catch (HttpException e) {
				netError = true;
			}
			return messageTopicList;
		}

		protected void onPostExecute(MessageTopicList result) {
			super.onPostExecute(result);
			// The toast is built first with the error or "no more" text, replaced with a count on
			// success, and shown at the end in both branches.
			Toast toast = Toast.makeText(PrivateMessageTopic.this,
					netError ? R.string.operate_net_error : R.string.no_more_message, Toast.LENGTH_SHORT);
			mTask = true;
			button.setClickable(true);
			if (mPgToast != null && mPgToast.isShown()) {
				mPgToast.cancel();
			}
			if (result != null) {
				adapter.messageTopicList.ContinueId = result.ContinueId;
				if (listView != null) {
					listView.setStackFromBottom(false);
				}
				// Walks the page backwards because addMessageItem inserts at index 0. For example,
				// page [a,b,c] over existing [x] inserts c, then b, then a, which gives [a,b,c,x]
				// and keeps the page's order ahead of the older content.
				for (int i = result.messageTopicList.size() - 1; i >= 0; i--) {
					adapter.addMessageItem(result.messageTopicList.get(i));
				}
				// A page shorter than 25 is taken as the last one, and passing true removes the
				// load-more row. For example, 10 items removes the row, while 25 items keeps it.
				if (result.messageTopicList.size() < 25) {
					adapter.loadMoreDataChanged(true);
				} else {
					adapter.loadMoreDataChanged(false);
				}
				toast.setText(getResources().getString(R.string.get)
						+ result.messageTopicList.size()
						+ getResources().getString(R.string.newmessage));
			} else {
				// On failure a long "no message list" toast appears in addition to the short toast
				// built above.
				Toast.makeText(PrivateMessageTopic.this, R.string.nomessagelist,
						Toast.LENGTH_LONG).show();
				if (adapter == null) {
					adapter = new PrivateMessageTopicAdapter(
							PrivateMessageTopic.this, listView,
							new MessageTopicList());
					if (listView != null) {
						listView.setAdapter(adapter);
					}
				}
			}
			toast.show();
			// Takes the spinner out of the load-more row whether or not the load succeeded.
			adapter.reloadEnd();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mTask = false;
			button.setClickable(false);
			showProgress(R.string.inload);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTask = true;
		if (mPgToast != null && mPgToast.isShown()) {
			mPgToast.cancel();
		}
		// Once listView is null, a task that finishes later skips the setAdapter calls guarded by
		// listView != null.
		listView = null;
	}

	@Override
	public void onClick(View arg0) {
		// Records an analytics event for each tap on send, including empty ones.
		MobclickAgent.onEvent(PrivateMessageTopic.this, "0014");
		String content = editText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(PrivateMessageTopic.this, R.string.input_commit,
					Toast.LENGTH_LONG).show();
		} else {
			// Reads the sender's identity from the login preferences, with each value defaulting
			// to an empty string.
			SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO",
					Context.MODE_PRIVATE);
			String fromUserImage = sp.getString("UserImage", "");
			String fromUserGuid = sp.getString("UserGuid", "");
			String formUSerName = sp.getString("UserName", "");
			String senduid;
			if (TextUtils
					.isEmpty(messageList.messageList.get(position).FromUserGuid)) {
				senduid = messageList.messageList.get(position).ToUserGuid;
			} else {
				senduid = messageList.messageList.get(position).FromUserGuid;
			}
			String sendname;
			if (TextUtils
					.isEmpty(messageList.messageList.get(position).FromUserName)) {
				sendname = messageList.messageList.get(position).ToUserName;
			} else {
				sendname = messageList.messageList.get(position).FromUserName;
			}
			String sendImage;
			if (TextUtils
					.isEmpty(messageList.messageList.get(position).FromUserImage)) {
				sendImage = messageList.messageList.get(position).ToUserImage;
			} else {
				sendImage = messageList.messageList.get(position).FromUserImage;
			}
			try {
				if (mSendTask) {
					// The argument order must match the indexes read in
					// SendMessageTask.doInBackground: 0 sender name, 1 sender image, 2 body, 3
					// recipient guid, 4 recipient name, 5 recipient image, 6 sender guid.
					new SendMessageTask().execute(formUSerName, fromUserImage,
							content, senduid, sendname, sendImage, fromUserGuid);
				}
			} catch (RejectedExecutionException e) {
			}
		}
	}

	/**
	 * Keeps the sender fields and the encoded body as fields, so onPostExecute can build the local
	 * copy of the sent message from them.
	 */
	private class SendMessageTask extends AsyncTask<String, Void, Bundle> {
		String body;
		String senderGuid;
		String senderImage;
		String senderName;

		@Override
		protected Bundle doInBackground(String... params) {
			senderName = params[0];
			senderImage = params[1];
			body = params[2];
			try {
				// The body is URL-encoded here and appended as is below, while the other values go
				// through encodeParam. The field keeps the encoded form, and onPostExecute decodes
				// it back for display.
				body = URLEncoder.encode(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String sendTo = params[3];
			String toName = params[4];
			String toImage = params[5];
			senderGuid = params[6];
			// The sender guid is not part of the request; it is used only for the local message
			// item.
			StringBuffer url = new StringBuffer("http://www.app-host.example/VFanRequest.ashx")
					.append("?MsgType=SendInternalMessage").append("&")
					.append("SenderName=").append(encodeParam(senderName)).append("&")
					.append("SenderImage=").append(encodeParam(senderImage)).append("&")
					.append("Body=").append(body).append("&")
					.append("SendTo=").append(encodeParam(sendTo)).append("&")
					.append("ToName=").append(encodeParam(toName)).append("&")
					.append("ToImage=").append(encodeParam(toImage)).append("&")
					.append("Source=2");
			// The returned Bundle is read in onPostExecute through its "ret" and "data" keys.
			return NetInterface.HttpRequest(PrivateMessageTopic.this,
					url.toString(), true, null);
		}

		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if (mPgToast != null && mPgToast.isShown()) {
				mPgToast.cancel();
			}
			mSendTask = true;
			// With a null result no item is added and no toast is shown; only the spinner closes
			// and mSendTask resets.
			if (result != null) {
				if ("SUCCESS".equals(result.getString("ret"))) {
					String json = result.getString("data");
					adapter.sendUpdate();
					try {
						JSONObject jsonObject = new JSONObject(json);
						// Only Status "CODE00" counts as delivered: the message is appended with
						// isError false and the input is cleared. Any other status, or unparseable
						// JSON, appends it with isError true and keeps the text in the input box,
						// which gives the row the resend/delete menu on long press.
						if ("CODE00".equals(jsonObject
								.getString("Status"))) {
							MessageTopicListItem messageTopicListItem = new MessageTopicListItem();
							messageTopicListItem.ToUserImage = senderImage;
							messageTopicListItem.ToUserGuid = senderGuid;
							messageTopicListItem.Body = URLDecoder
									.decode(body);
							messageTopicListItem.CreatedTime = "";
							messageTopicListItem.isError = false;
							// Adding at size() appends, so new sends appear at the bottom, after
							// the loaded history.
							adapter.messageTopicList.messageTopicList.add(
									adapter.messageTopicList.messageTopicList
											.size(), messageTopicListItem);
							adapter.refresh();
							editText.setText("");
						} else {
							MessageTopicListItem messageTopicListItem = new MessageTopicListItem();
							messageTopicListItem.ToUserImage = senderImage;
							messageTopicListItem.ToUserGuid = senderGuid;
							messageTopicListItem.Body = URLDecoder.decode(body);
							messageTopicListItem.CreatedTime = "";
							messageTopicListItem.isError = true;
							adapter.messageTopicList.messageTopicList.add(
									adapter.messageTopicList.messageTopicList
											.size(), messageTopicListItem);
							adapter.refresh();
						}
					} catch (JSONException e) {
						MessageTopicListItem messageTopicListItem = new MessageTopicListItem();
						messageTopicListItem.ToUserImage = senderImage;
						messageTopicListItem.ToUserGuid = senderGuid;
						messageTopicListItem.Body = URLDecoder.decode(body);
						messageTopicListItem.CreatedTime = "";
						messageTopicListItem.isError = true;
						adapter.messageTopicList.messageTopicList.add(
								adapter.messageTopicList.messageTopicList
										.size(), messageTopicListItem);
						adapter.refresh();
						Toast.makeText(PrivateMessageTopic.this,
								R.string.operate_net_error, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(PrivateMessageTopic.this,
							R.string.operate_net_error, Toast.LENGTH_LONG)
							.show();
					result.getString("data");
					MessageTopicListItem messageTopicListItem = new MessageTopicListItem();
					messageTopicListItem.ToUserImage = senderImage;
					messageTopicListItem.ToUserGuid = senderGuid;
					messageTopicListItem.Body = URLDecoder.decode(body);
					messageTopicListItem.CreatedTime = "";
					messageTopicListItem.isError = true;
					adapter.messageTopicList.messageTopicList.add(
							adapter.messageTopicList.messageTopicList.size(),
							messageTopicListItem);
					adapter.refresh();
				}
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(R.string.send_message);
			// Only the flag blocks new sends here; the button stays clickable, but taps are
			// ignored until onPostExecute.
			mSendTask = false;
		}
	}

	/**
	 * URL-encodes one query value as UTF-8. String.valueOf turns a null into the text "null"
	 * before encoding, and if the encoding fails the text is returned unencoded.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, TOP, 0, getString(R.string.chongfa));
		menu.add(0, BOTTOM, 0, getString(R.string.cancel_delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both actions rely on currentPosition, which is set by the long-press handler. Resend
		// copies the failed message's body back into the input box and removes the row so the user
		// can send it again; delete only removes the row.
		switch (item.getItemId()) {
		case TOP:
			if (currentPosition != -1) {
				editText.setText(adapter.messageTopicList.messageTopicList.get(
						currentPosition).Body);
			}
			adapter.messageTopicList.messageTopicList.remove(currentPosition);
			adapter.refresh();
			break;
		case BOTTOM:
			adapter.messageTopicList.messageTopicList.remove(currentPosition);
			adapter.refresh();
			break;
		}
		return super.onContextItemSelected(item);
	}
}
