// Stand-in for Baidu push com.baidu.android.pushservice.PushManager: startWork sends the app the bind-result broadcast, no network.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		// ids stay the same for this app and key, as the service keeps them per device
		String userId = String.valueOf(Math.abs((long) (context.getPackageName() + apiKey).hashCode()));
		String channelId = String.valueOf(Math.abs((long) (apiKey + context.getPackageName()).hashCode()));
		String content = "{\"request_id\":\"" + System.currentTimeMillis() + "\",\"response_params\":{"
				+ "\"appid\":\"" + Math.abs((long) String.valueOf(apiKey).hashCode()) + "\","
				+ "\"channel_id\":\"" + channelId + "\",\"user_id\":\"" + userId + "\"}}";
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
