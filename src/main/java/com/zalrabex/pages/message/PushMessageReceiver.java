/*
 * Turns push-service broadcasts into in-app reactions by checking the intent action against three
 * independent branches. A message broadcast carries a JSON payload. If this app's package is in
 * the foreground, the receiver only swaps the main screen's menu icon. Otherwise a Type 2 message
 * becomes a status-bar notification that opens MessageActivity. A registration result with error
 * code 0 passes appid, user_id and channel_id to GuideUtil.firstBaidu. A notification click starts
 * MessageActivity, forwarding the notification's title and content.
 */
package com.zalrabex.pages.message;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalrabex.android.R;
import com.zalrabex.home.MainActivity;
import com.zalrabex.util.GuideUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	
	/**
	 * Looks only at the single most recent running task: true when its top activity belongs to the
	 * hard-coded package name, false when no task is reported.
	 */
	protected static boolean isTopActivity(Context activity) {
		String packageName = "com.zalrabex.android";
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			return packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
		}
		return false;
	}

	AlertDialog.Builder builder;  
	
	@Override
	 public void onReceive(Context context, Intent intent) {
	
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");		
			
			JSONObject jsonMessage;
			try {
				jsonMessage = new JSONObject(message);
				// The value is discarded, but getString throws JSONException when the key is
				// absent, so a payload without DataId is dropped with no notification.
				jsonMessage.getString("DataId");
				String MessageTitle=jsonMessage.getString("MessageTitle");
				String MessageDescription=jsonMessage.getString("MessageDescription");
				// Only Type 2 reaches the notification branch below; any other value is parsed and
				// then ignored.
				int Type=jsonMessage.getInt("Type");
				 
				int icon = R.drawable.jianke_icon_32;
				CharSequence tickerText = MessageTitle;
				long when = System.currentTimeMillis();
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(icon, tickerText, when);
				// Auto-cancel removes the notification once tapped; DEFAULT_ALL adds the default
				// sound, vibration and lights.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_ALL;
	
				String contentTitle = MessageTitle;
				String contentText =MessageDescription;
				
				// Any exception here, such as the static button not being set yet, is swallowed
				// and the code falls through to posting the notification.
				try {
					// While the app is in the foreground only mark the menu button as having new messages
					if(isTopActivity(context)){
						MainActivity.moreBtn.setImageResource(R.drawable.ic_top_more_message);
						return;
					}
				} catch (Exception e) {
					
				}
				
				Intent notificationIntent;
				switch (Type) {
				case 2:// Message
					notificationIntent = new Intent(context, MessageActivity.class);
					notificationIntent.putExtra("selectTab", 2);
					notificationIntent.putExtra("backStart",true);
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					notification.setLatestEventInfo(context, contentTitle,contentText, contentIntent);
					// The custom layout replaces the standard content view filled in just above,
					// so its title, text and time are what the user sees.
					notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notice_layout);
					notification.contentView.setTextViewText(R.id.noticeContent, contentText);
					notification.contentView.setTextViewText(R.id.noticeTitle, contentTitle);
					notification.contentView.setTextViewText(R.id.noticeTime, df.format(new Date()));
					// Type is the notification id, so every Type 2 message replaces the previous
					// one instead of stacking.
					mNotificationManager.notify(Type, notification);
					break;
				
				default:
					break;
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			
			intent.getStringExtra("method");
			// A missing extra defaults to 0, which counts as success.
			final int errorCode = intent.getIntExtra("error_msg", 0);
			final String content = new String(intent
					.getByteArrayExtra("content"));
			if (errorCode == 0) {		
				try {
					JSONObject contentJson;
					contentJson = new JSONObject(content);
					JSONObject response_params = contentJson.getJSONObject("response_params");
					
					String appid=response_params.getString("appid");
					String channel_id=response_params.getString("channel_id");
					String user_id=response_params.getString("user_id");
					GuideUtil.firstBaidu(context,appid,user_id,channel_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")){
			Log.d(TAG, "intent=" + intent.toUri(0));
			Intent aIntent = new Intent();
			// The flag is needed because a receiver's context is not an activity, so the activity
			// must start in a new task.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, MessageActivity.class);	
			String title=intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content=intent.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			 
			context.startActivity(aIntent);
		}
	}
	 
	 
	/**
	 * 12-hour pattern with no AM/PM marker, so 14:05 shows as 02:05.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("hh:mm");
}
